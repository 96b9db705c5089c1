/*
 * Shows downloadable borders, stickers and overlays as three pages of a ViewPager, with one
 * DownloadFragment per group. onCreate binds to DownloadService and passes it the files directory
 * path and a result receiver. The pages are built only in onServiceConnected, because each
 * fragment is given the bound service. The service signals the receiver on download events, and
 * onReceiveResult tells each existing page to refresh. onDestroy unbinds, stops the downloads and
 * stops the service.
 */
package com.nordefen.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.nordefen.MyResultReceiver;
import com.nordefen.fragment.DownloadFragment;
import com.nordefen.model.BorderManager;
import com.nordefen.model.OverlayManager;
import com.nordefen.model.StickerManager;
import com.nordefen.ui.TextViewGothamMedium;
import com.nordefen.util.Logger;
import com.localytics.LocalyticsModel;
import com.munkee.nordefen.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseActivity implements
		MyResultReceiver.Receiver {

	private ViewPager downloadViewPager;
	private TextViewGothamMedium textViewPurchases;
	/**
	 * The three pages in the order Borders, Stickers, Overlays, indexed by page position in
	 * onPageSelected.
	 */
	private List<DownloadFragment> fList;
	private DownloadPageAdapter pageAdapter;
	private LocalyticsModel localyticsModel = new LocalyticsModel();
	private DownloadService myService;
	/**
	 * Kept separately so onReceiveResult can refresh each page. They stay null until the service
	 * connects.
	 */
	private DownloadFragment borderFragment, stickerFragment, overlayFragment;
	private MyResultReceiver receiver;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i();
		setContentView(R.layout.activity_downloads);

		// The Handler is created on the main thread here, so onReceiveResult is delivered on that
		// thread.
		receiver = new MyResultReceiver(new Handler());
		receiver.setReceiver(this);

		intent = new Intent(this, DownloadService.class);
		// Passed by the service to DownloadableContentUtil on its first bind. The trailing slash
		// ends the path.
		intent.putExtra("path", getApplicationContext().getFilesDir()
				.getAbsolutePath() + "/");
		intent.putExtra("receiver", receiver);
		bindService(intent, myConnection, Context.BIND_AUTO_CREATE);

		downloadViewPager = (ViewPager) findViewById(R.id.downloadViewPager);
		textViewPurchases = (TextViewGothamMedium) findViewById(R.id.textViewPurchases);
		ImageButton imgButtonBack = (ImageButton) findViewById(R.id.imgButtonBack);

		imgButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				addTransitionAnimation(AnimationType.PushDown);
			}
		});

		textViewPurchases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Analytics starts with the Borders dimension, and later page changes send the dimension
		// of the selected group.
		localyticsModel.sendCustomDimensions(
				LocalyticsModel.Dimensions.Border,
				LocalyticsModel.Actions.Viewed);
	}

	private void createDownloadPage() {

		List<DownloadFragment> fragmentList = getFragments();

		pageAdapter = new DownloadPageAdapter(getSupportFragmentManager(),
				fragmentList);
		downloadViewPager.setAdapter(pageAdapter);

		final CirclePageIndicator pagerIndicator = (CirclePageIndicator) findViewById(R.id.titles);
		pagerIndicator.setFillColor(Color.WHITE);
		pagerIndicator.setStrokeColor(Color.LTGRAY);
		pagerIndicator.setRadius(9);
		pagerIndicator.setViewPager(downloadViewPager);

		pagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				// The group string decides the analytics dimension. A group matching none of the
				// three sends nothing but still sets the title, for example "Stickers" becomes
				// "STICKERS".
				if (fList.get(position).getGroup().equals("Borders")) {
					localyticsModel.sendCustomDimensions(
							LocalyticsModel.Dimensions.Border,
							LocalyticsModel.Actions.Viewed);
				} else if (fList.get(position).getGroup().equals("Stickers")) {
					localyticsModel.sendCustomDimensions(
							LocalyticsModel.Dimensions.Sticker,
							LocalyticsModel.Actions.Viewed);
				} else if (fList.get(position).getGroup().equals("Overlays")) {
					localyticsModel.sendCustomDimensions(
							LocalyticsModel.Dimensions.Overlay,
							LocalyticsModel.Actions.Viewed);
				}
				textViewPurchases.setText(fList.get(position).getGroup()
						.toUpperCase());

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		textViewPurchases.setText(fList.get(downloadViewPager.getCurrentItem())
				.getGroup().toUpperCase());

		// The "page" extra picks the opening page, defaulting to 0, and the same index is set
		// again 100 ms later.
		final int page = getIntent().getIntExtra("page", 0);
		downloadViewPager.setCurrentItem(page);

		downloadViewPager.postDelayed(new Runnable() {

			@Override
			public void run() {
				downloadViewPager.setCurrentItem(page);
			}
		}, 100);
	}

	private List<DownloadFragment> getFragments() {

		fList = new ArrayList<DownloadFragment>();

		// Each page is a restored fragment when one exists, otherwise a new one for its group and
		// DLC data. The boolean argument is false only for stickers.
		borderFragment = restored(0, DownloadFragment.newInstance("Borders",
				BorderManager.getDLCData(), myService, true));
		stickerFragment = restored(1, DownloadFragment.newInstance("Stickers",
				StickerManager.getDLCData(), myService, false));
		overlayFragment = restored(2, DownloadFragment.newInstance("Overlays",
				OverlayManager.getDLCData(), myService, true));

		fList.add(borderFragment);
		fList.add(stickerFragment);
		fList.add(overlayFragment);

		return fList;
	}

	/**
	 * After recreation the pager shows the pages the activity restored under their tags and never
	 * asks getItem for them, so a restored page that kept its fields is taken instead of the fresh
	 * one.
	 */
	private DownloadFragment restored(int position, DownloadFragment fresh) {
		DownloadFragment page = (DownloadFragment) getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.downloadViewPager + ":" + position);
		return page != null && page.getGroup() != null ? page : fresh;
	}

	private ServiceConnection myConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder myLocalBinder) {
			DownloadService.MyLocalBinder binder = (DownloadService.MyLocalBinder) myLocalBinder;
			myService = binder.getService();
			// The pages need myService, so they are built only now. If the service never connects,
			// the pager gets no adapter.
			createDownloadPage();
		}

		public void onServiceDisconnected(ComponentName arg0) {

		}
	};

	/**
	 * Serves the prebuilt fragment list by position. FragmentPagerAdapter files the fragments it
	 * adds under its own tags, which restored() looks up.
	 */
	class DownloadPageAdapter extends FragmentPagerAdapter {

		private List<DownloadFragment> fragments;

		public DownloadPageAdapter(FragmentManager fm,
				List<DownloadFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public DownloadFragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		if (borderFragment != null)
			borderFragment.notifyDataChanged();
		if (stickerFragment != null)
			stickerFragment.notifyDataChanged();
		if (overlayFragment != null)
			overlayFragment.notifyDataChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An exception in any of these steps is logged, and the steps after it are skipped.
		try {
			unbindService(myConnection);
			myService.destroy();
			stopService(intent);
		} catch (Exception e) {
			Logger.e(e);
		}
	}
}
