package com.quavotec.instasizelegacy.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amazon.device.ads.AdRegistration;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;
import com.flurry.android.ads.FlurryAdNative;
import com.nordevio.FlurryModel;
import com.nordefen.MyResultReceiver;
import com.nordefen.activity.BaseActivity;
import com.nordefen.activity.CropActivity;
import com.nordefen.activity.DownloadService;
import com.nordefen.activity.MainActivityBase;
import com.nordefen.fragment.BaseFragment;
import com.nordefen.fragment.FiltersFragment;
import com.nordefen.fragment.SplashDialogFragment;
import com.nordefen.model.Feature;
import com.nordefen.ui.StitchLayout;
import com.nordefen.ui.TextViewProximaNovaSemibold;
import com.nordefen.ui.ZoomableView;
import com.nordefen.util.Logger;
import com.nordefen.util.RSFilterUtil;
import com.nordefen.util.Util;
import com.quavotec.instasizelegacy.R;
import com.quavotec.instasizelegacy.SharedConstantsSalt;
import com.quavotec.instasizelegacy.nordevio.FlurryLegacy;
import com.quavotec.instasizelegacy.fragment.AdjustFragment;
import com.quavotec.instasizelegacy.purchases.GooglePurchasesSalt;
import com.localytics.LocalyticsModel;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.taltaria.BasePurchase;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main Screen containing and managing all aspects of our UI
 *
 */
public class MainActivity extends MainActivityBase implements View.OnClickListener, MoPubInterstitial.InterstitialAdListener, FlurryAdListener, MyResultReceiver.Receiver {
	private static boolean isCollage = false;
	// Read and written by the older screens (Settings, Picture, Purchase, Ad).
	public static String HASH_TAG = SharedConstantsSalt.HASHTAG_DEFAULT;
	public static boolean FULL_VERSION = false;
	//Safeguard - Actual load time results
	private static final long LOAD_TIME_THRESHOLD = 15_000_000_000L;
	private DownloadService myService;
	private FlurryLegacy flurryModel;
	private Intent shareIntent;
	private StitchLayout mStitchLayout;
	private FrameLayout mContainer;

	private boolean onBitmapLoading; //flag to indicate loading image to Stitch Layout is in progress

	private BasePurchase adFreePurchases;

	private MoPubInterstitial mMoPubInterstitial;

	private boolean isStitchLayoutReady;
	private ImageView imgvInstaSize;
	private LinearLayout mLinearLayoutTabbar;
	private TextViewProximaNovaSemibold textViewTitle;

	private HListView tabbarListView;
	private ArrayList<Feature> tabbarList;

	private TextViewProximaNovaSemibold mActionExit;
	private TextViewProximaNovaSemibold mActionShare;
	private int bestStitchHeight;
	private SplashDialogFragment splashDialogFragment;
	/**
	 * Our own readiness flag, required together with MoPubInterstitial.isReady() before showing
	 * the interstitial.
	 */
	private boolean isMopubReady;
	/**
	 * Chooses whether the share screen opens before the interstitial (true) or after it is
	 * dismissed (false).
	 */
	private boolean isHtmlAds;
	private int selectedItemHlv = 0;
	private Feature cropButton; //this is to keep track of the crop so that it can be toggled
	private final float ZOOM_LIM_LOW = 0.8f, ZOOM_LIM_HIGH = 1f;
	/**
	 * Preview rendering quality
	 */
	private int previewQuality = 0;
	private boolean isSmallSize; //small screen size settings
	private SharedPreferences pref;
	private LocalyticsModel.PurchaseType purchaseType;
	private long adLoadStart = 0L; //used for tracking how long ads took to load
	private Uri returnUri;
	private MyResultReceiver receiver;
	private Intent intent;
	/**
	 * Current display mode: full, white square or black square
	 */
	private SizeMode sizeMode;
	private ServiceConnection myConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// DownloadService is bound in-process, so the binder is its local binder and the
			// service instance can be taken directly.
			DownloadService.MyLocalBinder binder = (DownloadService.MyLocalBinder) service;
			MainActivity.this.myService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i();

		// Mode 0 is Context.MODE_PRIVATE. The "version" file also holds the "full" ad-free flag
		// and the "import" flag.
		pref = getSharedPreferences("version", MODE_PRIVATE);

		// This must run before the findViewById calls below, since it inflates the layout, and
		// before bestStitchHeight is passed to the StitchLayout.
		setupLayout();

		//set immutable references to views
		mContainer = (FrameLayout) findViewById(R.id.flContainer);

		//set process invariant settings
		mStitchLayout = (StitchLayout) findViewById(R.id.stitch);

		sizeMode = SizeMode.Full;
		// Stitch Settings
		mStitchLayout.setIsSquare(false);
		mStitchLayout.setBestStitchHeight(bestStitchHeight);
		// dont't allow to drag photos
		mStitchLayout.setAllowDragPhotos(false);
		// don't allow to zoom photos
		mStitchLayout.setAllowZoomPhotos(false);
		// low zoom limit
		mStitchLayout.setLowZoomLim(ZOOM_LIM_LOW);
		// hight zoom limit
		mStitchLayout.setHighZoomLim(ZOOM_LIM_HIGH);
		// setup double tap allowed
		mStitchLayout.setDoubleTapAllowed(false);
		// setup instasized setting
		mStitchLayout.setInstaSized(false);

		//setup view components
		textViewTitle = (TextViewProximaNovaSemibold) findViewById(R.id.tvTitle);
		tabbarListView = (HListView) findViewById(R.id.hlvTabbar);
		imgvInstaSize = (ImageView) findViewById(R.id.btnInstaSize);
		imgvInstaSize.setImageResource(R.drawable.goto_squarewhite);
		imgvInstaSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button cycles Full → SquareWhite → SquareBlack → Full. Its icon always shows
				// the next mode.
				if (sizeMode == SizeMode.SquareBlack) {
					sizeMode = SizeMode.Full;
					doActionFull();
				} else if (sizeMode == SizeMode.Full) {
					sizeMode = SizeMode.SquareWhite;
					doActionInstaSize(false);
				} else {
					sizeMode = SizeMode.SquareBlack;
					doActionInstaSize(true);
				}
				mStitchLayout.requestLayout();
				mStitchLayout.invalidate();
			}
		});
		mActionExit = (TextViewProximaNovaSemibold) findViewById(R.id.tvActionExit);
		mActionExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performLeftAction();
			}
		});

		mActionShare = (TextViewProximaNovaSemibold) findViewById(R.id.tvActionShare);
		mActionShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performRightAction();
			}
		});
		mLinearLayoutTabbar = (LinearLayout) findViewById(R.id.linearLayoutTabbar);

		//setup listener for Download Service to determine when it has completed
		receiver = new MyResultReceiver(new Handler());
		receiver.setReceiver(this);
		//setup the download service for initiating blur border tasks in the background
		intent = new Intent(this, DownloadService.class);
		intent.putExtra("path", getApplicationContext().getFilesDir()
				.getAbsolutePath() + "/");
		intent.putExtra("receiver", receiver);

		bindService(intent, myConnection, Context.BIND_AUTO_CREATE);

		final SharedPreferences.Editor editor = pref.edit();
		final String action = getIntent().getAction();

		if (Intent.ACTION_SEND.equals(action)) {
			editor.putBoolean("import", true);
		} else {
			editor.putBoolean("import", false);
		}
		// commit writes synchronously, so hideSplashScreen reads the flag from the same
		// preferences file afterwards.
		editor.commit();

		//load up for Flurry and MoPub ads
		setupAds();

		//grey page while loading
		showSplashScreen();
		//background task to continue loading props and functions while we are rendering our UI
		Thread loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.d("Start Image Processing load");
				long startTime = System.nanoTime();
				//set up the image processing functions and properties
				RSFilterUtil.createInstance(getApplicationContext());
				long endTime = System.nanoTime();
				long useTime = endTime - startTime;
				// 15_000_000_000 ns is 15 s of nanoTime difference. Only loads slower than that
				// are reported as errors; faster loads are logged as debug.
				if (useTime > LOAD_TIME_THRESHOLD) {
					Logger.e(new Exception(String.format(">5s Image Processing load time: %s", useTime)));
				} else {
					Logger.d(String.format("Image Processing load time: %s", useTime));
				}
				// Dismissal must run on the UI thread. The dialog may still be up from loadBitmap,
				// because LoadBitmapTask leaves it open while RSFilterUtil is not yet loaded.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (getProgressDialog().isShowing()) {
							getProgressDialog().dismiss();
						}
					}
				});
				Util.deleteAllUsedFiles();
			}
		}, "Load RSFilterUtil");

		//start the background task
		loadThread.start();

		setUpStitchLayout();

		//setup the HListView on the bottom of the screen with our filter, adjust and crop buttons
		loadTabbarHlist();
	}

	private void setupAds() {
		// Ads and billing are set up only when ads are enabled and the app is not in ad-free mode.
		// Otherwise flurryModel, adFreePurchases and mMoPubInterstitial stay null.
		if (SharedConstantsSalt.DISPLAY_ADS && !pref.getBoolean("full", false)) {
			purchaseType = LocalyticsModel.PurchaseType.Google;
			adFreePurchases = new GooglePurchasesSalt();
			adFreePurchases.setup(this);
			// Purchase complete listener
			adFreePurchases.setCustomObjectListener(new BasePurchase.PurchaseListener() {
				@Override
				public void onPurchaseComplete(BasePurchase.PurchaseStatus status, boolean showToast) {
					LocalyticsModel localyticsModel = new LocalyticsModel();
					/**
					 * Update ad mode solely when the purchase was successful or a duplicate.
					 * If cancelled or some other event has occurred, just display the error message and do nothing
					 */
					if (status == BasePurchase.PurchaseStatus.Success || status == BasePurchase.PurchaseStatus.Duplicate) {
						// A duplicate purchase also unlocks ad-free mode, because the user already
						// owns it.
						BasePurchase.setAppMode(pref, true);
						hideMopubBanner();
						/**
						 * Ensure dialog was intended to be removed
						 */
						if (flurryModel != null && flurryModel.dialogFlurryAdNative != null
								&& flurryModel.dialogFlurryAdNative.isShowing()) {
							flurryModel.dialogFlurryAdNative.dismiss();
							flurryModel.startNextActivity();
						}
					}
					if (showToast) {
						Toast.makeText(getApplicationContext(), status.getMessage(), Toast.LENGTH_SHORT).show();
					}
					//use native ad for location when it occurred since this purchase was trigerred by it unlike Settings
					localyticsModel.setRemoveAdsEvent(purchaseType, LocalyticsModel.PurchaseLocation.NativeAd, status);
				}
			});

			flurryModel = new FlurryLegacy(getApplicationContext(), FlurryModel.AdMode.FullScreen);
			// MoPub Setup - Interstitial
			mMoPubInterstitial = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
			mMoPubInterstitial.setInterstitialAdListener(this);
			mMoPubInterstitial.load();
			adLoadStart = System.nanoTime();

			//Amazon mediation
			try {
				// If registering the app key throws, the method returns before the banner and its
				// callbacks are set up. The interstitial above is already loading.
				AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");
			} catch (Exception e) {
				Logger.e(e);
				return;
			}
			// MoPub Setup - Banner
			setUpStandardBannerAds("YOUR_MOPUB_BANNER_AD_UNIT_ID");
			setUpAdCallbacks();
		}

	}

	/**
	 * Peform initial width and height calculations for views, particularly StitchLayout.
	 */
	private void setupLayout() {
		//set up image quality variable
		Util.setImageQuality(getApplicationContext());

		final int topbarHeight = (int) getResources().getDimension(R.dimen.topbar_height);
		final int stitchHeight = SharedConstantsSalt.SCREEN_WIDTH;
		//depending on screen height the gap may be different to properly distribute heights of views below StitchLayout in layout file activity_main
		final int stitchTrayGap = (int) getResources().getDimension(R.dimen.stitch_tray_gap);
		final int trayHeight = (int) getResources().getDimension(R.dimen.tray_height);
		final int tabbarHeight = (int) getResources().getDimension(R.dimen.tabbar_height);
		int adHeight = 0;
		Util.isNavigationBarPresent(getApplicationContext());
		//reserve space for the banner unless the app is ad free
		if (!pref.getBoolean("full", false)) {
			adHeight = (int) getResources().getDimension(R.dimen.banner_ads_height);
		}

		// The stitch area gets whatever height the bars, tray, gap and banner leave. For example,
		// a 1920 screen with a topbar of 144, tray 300, tabbar 150, ad 150, system bar 75 and gap
		// 20 leaves 1920 - 839 = 1081.
		bestStitchHeight = SharedConstantsSalt.SCREEN_HEIGHT - (topbarHeight + trayHeight + tabbarHeight + adHeight + SharedConstantsSalt.SYS_BAR_HEIGHT + stitchTrayGap);
		//logs for calculated values
		Logger.d("topbarHeight: " + topbarHeight);
		Logger.d("stitchHeight: " + stitchHeight);
		Logger.d("trayHeight: " + trayHeight);
		Logger.d("tabbarHeight: " + tabbarHeight);
		Logger.d("adHeight: " + adHeight);
		Logger.d("systembar_height: " + SharedConstantsSalt.SYS_BAR_HEIGHT);
		Logger.d("bestStitchHeight: " + bestStitchHeight);
		//inflate the layout
		setContentView(R.layout.activity_main);
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
	}

	private void setUpAdCallbacks() {
		moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {

			@Override
			public void onBannerLoaded(MoPubView banner) {
			}

			@Override
			public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
				Logger.e(new Exception("Banner Ad No Fill: " + errorCode.toString()));
			}

			@Override
			public void onBannerClicked(MoPubView banner) {
			}

			@Override
			public void onBannerExpanded(MoPubView banner) {
			}

			@Override
			public void onBannerCollapsed(MoPubView banner) {
			}
		});
	}

	/**
	 * Provide a seamless transition from the initial grey dialog Fragment, to
	 * the regular display of the StitchLayout by calling in 3 different ways
	 */
	private void hideSplashScreen() {
		try {
			// This runs only after onCreatedAllCells has marked the layout ready. Setting
			// splashDialogFragment to null in each of the first two branches makes any later call
			// a no-op.
			if (splashDialogFragment != null && isStitchLayoutReady) {
				final SharedPreferences pref = this.getSharedPreferences("version", MODE_PRIVATE);
				//this flag has been set to true when share intent is used as a launch for our app
				final boolean isImport = pref.getBoolean("import", false);
				// The import flag was written in onCreate for an ACTION_SEND launch. It is cleared
				// before use so a later start does not import the same share again.
				if (isImport) {
					final SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("import", false);
					editor.commit();
					//handle constants
					Util.setImageQuality(getApplicationContext());
					//instantly destroy the splash screen
					FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
					tr.remove(splashDialogFragment);
					splashDialogFragment = null;
					// Allowing state loss lets the splash be removed even if this callback arrives
					// after the activity state was saved.
					tr.commitAllowingStateLoss();

					handleShareIntent(this.getIntent());

				} else if ((RECENT_REQUEST_CODE == 0)) {
					//destroy the splash screen
					FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
					tr.remove(splashDialogFragment);
					splashDialogFragment = null;
					tr.commitAllowingStateLoss();

					//initial standard startup
					Logger.i("Initial Gallery Pick");
					Uri uri = this.getIntent().getData();
					doActionFilters(uri);

					//here we begin the thread to perform underlying operations
					loadBitmap(uri, false);

					setActiveActionPanel(true);
				}
				//otherwise open the gallery
				else {
					RECENT_REQUEST_CODE = GALLERY;
					Logger.i("Gallery Start From hideSplashScreen");
					final Intent i = new Intent(this, GalleryActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					i.putExtra("firstStart", true);
					startGallery(i);
				}
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Handle an image shared from another app while this activity is already running
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		handleShareIntent(intent);
	}

	private void handleShareIntent(Intent intent) {
		final String action = intent.getAction();
		final String type = intent.getType();

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				final String clipMsg;
				// ClipData exists only from API 16 and is used just for the log line.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					final ClipData clipD = intent.getClipData();
					if (clipD != null) {
						clipMsg = clipD.toString();
					} else {
						clipMsg = "Unknown";
					}
				} else {
					clipMsg = "OS below 16";
				}
				Logger.i("Attempting to import from another app :" + clipMsg);
				LocalyticsModel.setImageOrigin(getApplicationContext(), LocalyticsModel.ImageOrigins.share);
				final Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (uri == null) {
					Toast.makeText(this, R.string.error_loading_image, Toast.LENGTH_LONG).show();
					return;
				}
				//to ensure we have get()s for image content loading
				Util.generatePhotoThumbnails(getApplicationContext(), uri);

				// An already shown FiltersFragment is kept by loadFragment, so it is told about
				// the new Uri here rather than through the instance doActionFilters creates.
				final FiltersFragment filterFragment = getFilterFragment();
				if (filterFragment != null) {
					filterFragment.resetImage(uri);
				}
				//here we begin the thread to perform underlying operations
				doActionFilters(uri);
				loadBitmap(uri, false);
				setActiveActionPanel(true);
			}
		}
	}

	private void setUpStitchLayout() {
		try {
			/* set up event listener for stitch layout */
			mStitchLayout.setOnActionHandler(new StitchLayout.LayoutEventListener() {
				/* Click on a photo item */
				@Override
				public void onClickSlot(ZoomableView v) {
					Intent galleryIntent = new Intent(MainActivity.this, GalleryActivity.class);
					galleryIntent.putExtra("allow_back", true);
					startGallery(galleryIntent);

				}

				/* Changed active slot */
				@Override
				public void onChangedActiveSlot() {
					if (getCurrentFragment() instanceof AdjustFragment) {
						AdjustFragment currentAdjustFragment = (AdjustFragment) getCurrentFragment();
						currentAdjustFragment.loadAdjust();
					}
				}

				@Override
				public void onCreatedAllCells() {
					// The ready flag must be set before hideSplashScreen, which does nothing while
					// it is false.
					isStitchLayoutReady = true;
					hideSplashScreen();
					mStitchLayout.makeInstaSize();
				}

			});
			mStitchLayout.setBackgroundColor(getResources().getColor(R.color.theme_black));
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Show or hide the exit and share buttons
	 */
	private void setActiveActionPanel(boolean flag) {
		if (flag) {
			mActionExit.setVisibility(View.GONE);
		}
		mActionExit.setVisibility(flag ? View.VISIBLE : View.GONE);
		mActionShare.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	/**
	 * Show a dialog to edit the text of the active text item on the
	 * StitchLayout text overlay
	 *
	 * @param str the current text of the item
	 */
	public void editIconTapped(String str) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.CustomAlertDialogStyle);

		alert.setTitle("InstaSize");

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		input.setHint(getResources().getString(R.string.enter_text_here));

		// The placeholder prompt is not put into the field, so the user starts from an empty box.
		if (!str.contains(getString(R.string.double_tap_to_edit_text))) {
			input.setText(str);
		}
		input.setTypeface(mStitchLayout.getTextOverlay().getTextItemActive().paint.getTypeface());
		input.setBackgroundColor(getResources().getColor(R.color.transparent));
		alert.setView(input);
		alert.setNegativeButton(getResources().getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.setPositiveButton(getResources().getString(R.string.done).toUpperCase(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				input.getText().toString();
				// An empty entry leaves the current text unchanged.
				if (input.getText().toString().length() > 0) {
					mStitchLayout.getTextOverlay().getTextItemActive().updateWithNewString(input.getText().toString());
				}
			}
		});

		AlertDialog alertDialog = alert.create();
		alertDialog.show();

	}

	@Override
	public void onBackPressed() {
		if (mStitchLayout.hasFocus() || mLinearLayoutTabbar.getVisibility() == View.GONE) {
			mStitchLayout.clearFocus();
		}
		performLeftAction();
	}

	/**
	 * Check if the InstaSize collage has more than one slot, if so, hide the Crop button
	 */
	private void checkCropButtonVisibility() {
		// Two or more slots make a collage, which cannot be cropped, so the crop entry is removed.
		// The adapter is refreshed either way.
		if (mStitchLayout.getChildCount() >= 2 && tabbarList != null && tabbarList.contains(cropButton)) {
			tabbarList.remove(cropButton);
		} else if (mStitchLayout.getChildCount() < 2 && tabbarList != null && !tabbarList.contains(cropButton)) {
			// The crop entry is inserted before the current last entry, so the list must already
			// hold at least one item. Otherwise the index is -1 and add throws.
			tabbarList.add(tabbarList.size() - 1, cropButton);
		}
		tabbarAdapter.notifyDataSetChanged();
	}

	/**
	 * Cancel an active detail fragment, or after confirmation wipe out the contents and return to the gallery
	 */
	private void doClose() {
		Fragment currentFragment = getCurrentFragment();
		// The tagged fragment must be a BaseFragment or null; any other type fails this cast.
		BaseFragment baseFragment = ((BaseFragment) currentFragment);
		//Check for active detail drawing fragments that need to be canceled before an overall exit from the app is undertaken
		if (baseFragment != null) {
			// While a package or seekbar sub-panel is open, Back and Exit only cancel that panel.
			// The close dialog appears only at the top level.
			if (baseFragment.viewMode == BaseFragment.ViewMode.Package || baseFragment.viewMode == BaseFragment.ViewMode.Seekbar) {
				baseFragment.cancel();
				return;
			}
		}
		Logger.i("close image button");
		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.CustomAlertDialogStyle);
		alert.setTitle(getResources().getString(R.string.app_name));
		alert.setMessage(getString(R.string.popup_close));
		alert.setNegativeButton(getResources().getString(R.string.no).toUpperCase(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.setPositiveButton(getResources().getString(R.string.yes).toUpperCase(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setActiveActionPanel(true);
				// Yes clears the layout and adjustments, sets CLEAN_ADJUST so the next image
				// starts from default filters, then returns to the gallery.
				mStitchLayout.reset();
				clearAdjust();
				//flash filters back to default on new image for subsequent usage of camera
				SharedConstantsSalt.CLEAN_ADJUST = true;
				//call gallery screen
				startGallery(null);
				Util.deleteAllUsedFiles();
				LocalyticsModel.reset(getApplicationContext());
			}
		});
		alert.show();

	}

	/**
	 * Ensure that the collage has images in all cells and works off of
	 * StitchLayout.hasBitmapsInAllSlots()
	 */
	private void doShare() {
		if (mStitchLayout.hasBitmapsInAllSlots()) {
			Logger.i("share image");
			exportImage();
		} else {
			Logger.i("User tried to export before filling collage");
			AlertDialog.Builder alert = new AlertDialog.Builder(this,
					R.style.CustomAlertDialogStyle);
			alert.setTitle(R.string.missing_image);
			alert.setMessage(getString(R.string.stitch_no_fill));

			alert.setNegativeButton(getResources().getString(R.string.ok).toUpperCase(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			alert.show();
		}
	}

	/**
	 * Perform InstaSize on image, with a black or white background
	 */
	private void doActionInstaSize(boolean isBlack) {
		Logger.i("instasize image");
		if (isBlack) {
			//FIXME old inline border
			if (mStitchLayout.getChildAt(0) != null) {
				mStitchLayout.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.black));
				mStitchLayout.setBorder(Util.getBitmapFromAsset(this, "Borders/Color/Color_Pack_2.png"));
				mStitchLayout.invalidate();
			}
			imgvInstaSize.setImageResource(R.drawable.goto_full);
		} else {
			// White is reached only from Full, which already removed the border, so no border is
			// cleared here.
			if (mStitchLayout.getChildAt(0) != null) {
				mStitchLayout.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.white));
			}
			imgvInstaSize.setImageResource(R.drawable.goto_squareblack);
		}
		mStitchLayout.setIsSquare(true);
		mStitchLayout.setInstaSized(true);
		mStitchLayout.makeInstaSize();
	}

	private void doActionFull() {
		Logger.i("full image");
		if (mStitchLayout.getChildAt(0) != null) {
			//FIXME old inline border
			mStitchLayout.setBorder(null);
			mStitchLayout.invalidate();
			mStitchLayout.getChildAt(0).setBackgroundColor(getResources().getColor(R.color.transparent));
		}
		imgvInstaSize.setImageResource(R.drawable.goto_squarewhite);
		mStitchLayout.setIsSquare(false);
		mStitchLayout.setInstaSized(false);
		mStitchLayout.makeInstaSize();
	}

	/**
	 * Perform Adjust on image
	 */
	private void doActionAdjust() {
		Logger.i("open adjust");
		AdjustFragment adjustFragmentNew = new AdjustFragment();
		adjustFragmentNew.isSmallSize = this.isSmallSize;
		loadFragment(adjustFragmentNew);
	}

	/**
	 * Perform Filters on image, when no Uri
	 */
	private void doActionFilters() {
		Logger.i("open filters");
		selectedItemHlv = 0; //set our buttons on the HListView at the bottom of the screen
		// setup title
		setTitle(getString(R.string.filters_title));
		tabbarAdapter.notifyDataSetChanged();
		FiltersFragment filtersFragment = new FiltersFragment();
		loadFragment(filtersFragment);
		// setup top right buttons
		setActionbarButtonsVisible();
	}

	/**
	 * Perform Filters on image, when Uri
	 */
	private void doActionFilters(Uri imageUri) {
		Logger.i("open filters with uri");
		selectedItemHlv = 0; //set our buttons on the HListView at the bottom of the screen
		// setup title
		setTitle(getString(R.string.filters_title));
		tabbarAdapter.notifyDataSetChanged();
		FiltersFragment filtersFragment = FiltersFragment.newInstance(imageUri);
		loadFragment(filtersFragment);
		// setup top right buttons
		setActionbarButtonsVisible();
	}

	/**
	 * Perform Crop on image
	 */
	private void doCrop(Uri uri) {
        Logger.i("open crop");
		final Intent intent = new Intent(MainActivity.this, CropActivity.class);
		// The filter is passed only when one is applied (greater than 0). Rotation and flips come
		// from the active slot, so that slot must exist.
		if (mStitchLayout.getRSFilter() > 0) {
			intent.putExtra("filter", mStitchLayout.getRSFilter());
		}
		intent.putExtra("rotationAngle", mStitchLayout.getActiveSlot().getRotationAngle());
		intent.putExtra("isFlipHorizontal", mStitchLayout.getActiveSlot().isFlipHorizontal);
		intent.putExtra("isFlipVertical", mStitchLayout.getActiveSlot().isFlipVertical);
		intent.setData(uri);
		// 3 is both the request code checked in onActivityResult and the marker onResume uses to
		// reopen the filters screen.
		RECENT_REQUEST_CODE = CROP_IMAGE;
		startActivityForResult(intent, CROP_IMAGE);
		addTransitionAnimation(BaseActivity.AnimationType.PushUp);
	}

	/**
	 * Perform crop side actions on image
	 */
	private void doActionCrop() {
		Logger.i("perform crop");
		// Crop opens only when the active slot already holds a bitmap; otherwise the tap does
		// nothing.
		if (mStitchLayout != null && mStitchLayout.getActiveSlot() != null && mStitchLayout.getActiveSlot().getImgBitmap() != null) {
			Uri uri = mStitchLayout.getActiveSlot().getUriBitmap();
			doCrop(uri);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// A view click refreshes the interstitial if none is ready. Errors are only logged.
			if (!mMoPubInterstitial.isReady()){
				mMoPubInterstitial.forceRefresh();
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Remove the active text item, or else the active sticker item
	 */
	private void performDeleteActiveItem() {
		// Text takes precedence: when both a text and a sticker are active, only the text is
		// removed on this call.
		if (mStitchLayout.getTextOverlay().getTextItemActive() != null) {
			mStitchLayout.getTextOverlay().removeText(mStitchLayout.getTextOverlay().getTextItemActive());
			mStitchLayout.getTextOverlay().invalidate();
			mStitchLayout.getTextOverlay().setTextItemActive(null);
		} else if (mStitchLayout.getStickerOverlay().getStickerItemActive() != null) {
			mStitchLayout.getStickerOverlay().removeSticker(mStitchLayout.getStickerOverlay().getStickerItemActive());
			mStitchLayout.getStickerOverlay().invalidate();
			mStitchLayout.getStickerOverlay().setStickerItemActive(null);
		}
	}

	/**
	 * Exit button functionality
	 */
	private void performLeftAction() {
		doClose();
	}

	/**
	 * Share button functionality
	 */
	private void performRightAction() {
		doShare();
	}

	/**
	 * Determine whether the fragment container is visible
	 */
	private boolean isFragmentActive() {
		return (mContainer.getVisibility() == View.VISIBLE);
	}

	/**
	 * Replace contents of the lower toolbar, essential for triggering view changes associated with HListView of Filters/Adjust/Crop
	 */
	private void loadFragment(Fragment fragment) {
		// A new transaction is committed only when there is no tagged fragment, the tagged one is
		// of another class, or the container is hidden. Otherwise the fragment passed in is
		// dropped and the existing instance keeps its own arguments.
		Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("fragmentTag");

		// Check touch event handler: ActiveCell/AllCells
		if (fragment instanceof AdjustFragment || fragment instanceof FiltersFragment) {
			mStitchLayout.setShowActiveCell(true);
		} else {
			mStitchLayout.setShowActiveCell(false);
		}
		mStitchLayout.setApplyAllCells(true);

		// just replace again if class is different
		if ((currentFragment == null) ||
				(currentFragment.getClass() != fragment.getClass()) ||
				(!isFragmentActive())) {
			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.setCustomAnimations(R.anim.fragment_show, R.anim.fragment_hide);
			tr.replace(R.id.flContainer, fragment, "fragmentTag");
			tr.commit();
		}
		mContainer.setVisibility(View.VISIBLE);
		System.gc();
	}

	/**
	 * Thread out the load of the Stitch View Bitmap so that no embedded thread blocks while processing it - this therad will be passed to initiatilizeBitmap
	 *
	 * @param bmUri
	 */
	private void loadBitmap(Uri bmUri, boolean modeOneOne) {
		// The Uri must not be null, because its path is logged below. The progress dialog opened
		// here is closed by LoadBitmapTask or the RSFilterUtil load thread.
		onBitmapLoading = true;
		getProgressDialog().show();
		final BitmapWithUri param = new BitmapWithUri(bmUri);
		param.modeOneOne = modeOneOne;
		//check the initial state of the Crop button
		checkCropButtonVisibility();
		Logger.i("Loading Image: " + bmUri.getPath());
		//run the initialization on a separate thread
		LoadBitmapTask task = new LoadBitmapTask();
		task.execute(param);
	}

	private void clearAdjust() {
		if (getStitchLayout().getActiveSlot() != null)
			getStitchLayout().getActiveSlot().clearAdjust();
	}


	/**
	 * Deciding where we will route results from other Activities
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isCallSuper = true;
		if (adFreePurchases != null && adFreePurchases instanceof GooglePurchasesSalt && ((GooglePurchasesSalt)adFreePurchases).getmHelper() != null) {
			// The billing helper gets the result first. When it consumes the result, super is
			// skipped and the default branch below does nothing.
			isCallSuper = !((GooglePurchasesSalt)adFreePurchases).getmHelper().handleActivityResult(requestCode, resultCode, data);
		}

		if (isCallSuper) {
			super.onActivityResult(requestCode, resultCode, data);
		}

		if (resultCode == RESULT_OK) {

			try {
				Uri bmUri;
				switch (requestCode) {

					//photo selected
					case PHOTO_PICKER_ID:
						bmUri = data.getData();

						if (bmUri == null) {
							bmUri = (Uri)data.getExtras().get(Intent.EXTRA_STREAM);
						}

						if (bmUri == null) {
							break;
						}

						loadBitmap(bmUri, false);

						break;

					//when we return from the Crop View
					case CROP_IMAGE:
						bmUri = data.getData();
						boolean modeOneOne = false;
						// The crop screen reports a 1:1 result through "is11". LoadBitmapTask
						// honours it only when the layout has exactly one slot.
						if (data.getBooleanExtra("is11", false)) {
							modeOneOne = true;
						}
						//begin with preview quality set to use app screen width as Crop View has reduced filters applied
						loadBitmap(bmUri, modeOneOne);
						doActionFilters();
						break;

					//border selected
					case PHOTO_PICKER_ID_BORDER:
						Uri selectedImage = data.getData();

						if (selectedImage == null) {
							selectedImage = (Uri) data.getExtras().get(Intent.EXTRA_STREAM);
						}
						getStitchLayout().setBorder(Util.getBitmapFromUri(getApplicationContext(),selectedImage,SharedConstantsSalt.SCREEN_WIDTH));
						getStitchLayout().setBorderUri(selectedImage);
						getStitchLayout().invalidate();
						getStitchLayout().setBorderPosition(0);
						break;

					//blur border selected
					case PHOTO_PICKER_ID_BLUR_BORDER:
						Uri blurBorderUri = data.getData();
						if (blurBorderUri == null) {
							blurBorderUri = (Uri)data.getExtras().get(Intent.EXTRA_STREAM);
						}
						getProgressDialog().show();
						BlurBorderTask blurTask = new BlurBorderTask(blurBorderUri);
						blurTask.execute();
						break;

					//Send to Gallery from anywhere via Plus Button
					case GALLERY:
						//check if the current project is a Collage (StitchLayout children >= 2)
						isCollage = mStitchLayout.getChildCount() >= 2;
						if (isCollage) {
							//if so, we clear Adjust settings, as changing an image won't currently maintain any Adjust properties
							clearAdjust();
						}
						bmUri = data.getData();

						if (bmUri == null) {
							bmUri = (Uri)data.getExtras().get(Intent.EXTRA_STREAM);
						}
						//this is most likely a single image now that we are no longer free form in Stitch View
						if (mStitchLayout.getChildCount() == 1) {
							clearAdjust();
							mStitchLayout.getActiveSlot().setOverlay(null);
							mStitchLayout.resetLayer();
						}

						// Without a Uri nothing is loaded, but the filters fragment is still reset
						// and the filters screen reopened.
						if (bmUri != null) {
							loadBitmap(bmUri, false);
							if (mStitchLayout.getActiveSlot() != null) {
								mStitchLayout.getActiveSlot().resetTools();
							}
						}
						final FiltersFragment filterFragment = getFilterFragment();
						if (filterFragment != null) {
							filterFragment.resetImage(bmUri);
						}

						//check the initial state of the Crop button
						loadTabbarHlist();
						doActionFilters(bmUri);
						break;
					default:
						if (!isCallSuper) {
							break;
						}
						if (RECENT_REQUEST_CODE == GALLERY) {
							returnUri = (Uri) data.getExtras().get(Intent.EXTRA_STREAM);
						}
						// returnUri is a field and persists between results. When the last request
						// was not 6, the previous Uri is loaded again; only a null value falls
						// back to the newest camera file.
						if (returnUri == null) {
							returnUri = Util.getLastModifiedFileUri(Util.SaveFileType.Camera);
						}
						loadBitmap(returnUri, false);
				}
			} catch (IOException e) {
				Toast.makeText(MainActivity.this, R.string.error_loading_image, Toast.LENGTH_LONG).show();
				Logger.e(e);
			}
		}
	}

	public FiltersFragment getFilterFragment() {
		FiltersFragment frg = null;
		// The fragment list may contain null entries for removed fragments, so those are skipped.
		// The first FiltersFragment found is returned, or null.
		List<Fragment> frgs = getSupportFragmentManager().getFragments();
		if (frgs != null && !frgs.isEmpty()) {
			for (Fragment fragment : frgs) {
				if (fragment != null) {
					if (fragment instanceof FiltersFragment) {
						frg = (FiltersFragment) fragment;
						break;
					}
				}
			}
		}
		return frg;
	}

	@Override
	public StitchLayout getStitchLayout() {
		return mStitchLayout;
	}

	/**
	 * Switch the first tab to the InstaSize feature
	 */
	@Override
	public void switchToInstasizeMode() {

		Logger.i("Swtching to InstasizeMode");
		// This edits the first entry in place. loadTabbarHlist rebuilds the list from scratch and
		// restores "filters".
		tabbarList.get(0).name = "instasize";
		tabbarList.get(0).label = getResources().getString(R.string.instasize);
		tabbarList.get(0).iconId = R.drawable.tabbar_icon_instasize;
		tabbarAdapter.notifyDataSetChanged();
	}

	/**
	 * if inter ads ready, show ads else continue to Share screen
	 */
	private void startInterads() {
		if (!SharedConstantsSalt.DISPLAY_ADS || pref.getBoolean("full", false)) {
			startActivity(shareIntent);
			addTransitionAnimation(BaseActivity.AnimationType.PushUp);
			return;
		}
		
	    boolean startShareActivity = true; //assume we will go to the final Share Screen in the end, can change due to certain condition are met. ex: Flurry Native Ad available
		/* check if ads is ready or not */
		if (flurryModel != null) {
			FlurryAdNative flurryAdNative = flurryModel.getAvailableAd();
			if (flurryAdNative != null) {
				startShareActivity = false; //ensures we don't go to the final Share Screen
				flurryModel.showNativeAd(flurryAdNative, shareIntent, adFreePurchases, this);
			}
		}

		if (startShareActivity) {
			// The interstitial is shown only when MoPub reports it ready and our own isMopubReady
			// flag agrees. The flag is set by onInterstitialLoaded or onResume and cleared on
			// failure or reload.
			if (mMoPubInterstitial != null && mMoPubInterstitial.isReady() && isMopubReady) {
				/**
				 * For HTML ads the share screen is started first and the interstitial shown shortly after.
				 */
				if (isHtmlAds) {
					startActivity(shareIntent);
					addTransitionAnimation(BaseActivity.AnimationType.PushUp);
					Timer timer = new Timer();
					TimerTask timeTask = new TimerTask() {
						@Override
						public void run() {
							mMoPubInterstitial.show();
						}
					};
					timer.schedule(timeTask, 300);
				} else {
					// With other ads the share screen is not started here; onInterstitialDismissed
					// starts it once the ad closes.
					this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMoPubInterstitial.show();
						}
					});
				}
			} else {
				// The buckets use nanoseconds since the last interstitial load: 5,000,000,000 ns
				// is 5 s and 10,000,000,000 ns is 10 s. For example, a share 7 s after load is
				// logged as "between 5 and 10 seconds".
				if (System.nanoTime() - adLoadStart < 5000000000L) {
					Logger.e(new Exception("Interstitial Ads Not Ready - Less than 5 seconds"));
				} else if (System.nanoTime() - adLoadStart < 10000000000L) {
					Logger.e(new Exception("Interstitial Ads Not Ready - between 5 and 10 seconds"));
				} else {
					Logger.e(new Exception("Interstitial Ads Not Ready - More than 10 seconds"));
				}
				mMoPubInterstitial.forceRefresh();
				startActivity(shareIntent);
				addTransitionAnimation(BaseActivity.AnimationType.PushUp);
			}
		}
	}

	/**
	 * Export action while using StitchLayout.
	 */
	private void exportImage() {
		getProgressDialog().show();
		Util.setImageQuality(getApplicationContext());
		//the Localytics model is initialized from the MainActivity screen which has a complete StitchLayout
		final LocalyticsModel locModel = new LocalyticsModel(mStitchLayout, getApplicationContext());
		//produce a HashMap that contains the export fields
		final HashMap<String, String> exportMap = locModel.getExportMap();
		mStitchLayout.exportImage(new StitchLayout.ExportPhotoListener() {
			@Override
			public void onSucess(final String filePath) {
				if (getProgressDialog().isShowing()) {
					getProgressDialog().dismiss();
				}
				shareIntent = new Intent(MainActivity.this, ShareActivity.class);
				shareIntent.putExtra("file", filePath);
				shareIntent.putExtra(LocalyticsModel.Events.Export.name(), exportMap);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startInterads();
					}
				});
				System.gc();
			}

			@Override
			public void onFail(Exception ex) {
				//hide the dialog
				if (getProgressDialog().isShowing()) {
					getProgressDialog().dismiss();
				}
				//notify the user of failure
				if (ex instanceof FileNotFoundException) {
					displayErrorToast(R.string.storage_error);
				} else {
					displayErrorToast(R.string.export_error);
				}
				Logger.i("Storage onFail: " + ex.toString());
			}
		});
	}

	/**
	 * Show an error toast on the UI thread
	 */
	private void displayErrorToast(final int errorMsgId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, errorMsgId, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Refresh ads, open the gallery when no image is loaded and update the tab bar visibility
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Show Ads when Resume
		if (flurryModel != null) {
			flurryModel.prefetchAds(this);
		}

		// Code 3 is set by doCrop. Android delivers the crop result to onActivityResult before
		// onResume, so the new bitmap load is already queued here. The -10 matches none of the
		// codes tested below, so tab bar visibility then depends only on FragViewMode, and the
		// code is reset to 0.
		if (RECENT_REQUEST_CODE == CROP_IMAGE) {
			doActionFilters();
			RECENT_REQUEST_CODE = DEFAULT;
		}

		// MoPub interstitial
		if (!pref.getBoolean("full", false)) {
			try {
				if (!mMoPubInterstitial.isReady()) {
					isMopubReady = false;
					mMoPubInterstitial.load();
					adLoadStart = System.nanoTime();
				} else {
					isMopubReady = true;
				}
			} catch (Exception e) {
				Logger.e(e);
			}
		}


		ZoomableView activeSlot = mStitchLayout.getFirstSlot();
		if (activeSlot != null && activeSlot.getImgBitmap() == null) {
			// onBitmapLoading stops the gallery from being reopened while LoadBitmapTask is still
			// filling the first slot. The flag is cleared only on a successful load or by
			// BlurBorderTask.
			if (!onBitmapLoading) {
				startGallery(null);
			}
		}

		if (RECENT_REQUEST_CODE != BACK_PRESSED) {
			if (activeSlot != null && (RECENT_REQUEST_CODE == PHOTO_PICKER_ID_BLUR_BORDER || RECENT_REQUEST_CODE == PHOTO_PICKER_ID_BORDER || (FragViewMode != BaseFragment.ViewMode.Cover && RECENT_REQUEST_CODE != GALLERY))) {
				tabbarListView.setVisibility(View.GONE);
				RECENT_REQUEST_CODE = 0;
			} else {
				tabbarListView.setVisibility(View.VISIBLE);
				RECENT_REQUEST_CODE = 0;
			}
		}
	}

	private void startGallery(Intent i) {
		RECENT_REQUEST_CODE = GALLERY;
		BaseActivity.AnimationType type = BaseActivity.AnimationType.PushUp;
		// With no intent given, a fresh gallery opens with a fade. A caller's intent opens with a
		// push-up. Both record code 6.
		if (i == null) {
			i = new Intent(this, GalleryActivity.class);
			type = BaseActivity.AnimationType.Fade;
		}
		i.putExtra("firstStart", false);
		startActivityForResult(i, GALLERY);
		addTransitionAnimation(type);
	}

	@Override
	protected void onDestroy() {
		// MoPub
		if (moPubView != null) {
			moPubView.destroy();
		}
		if (mMoPubInterstitial != null) {
			mMoPubInterstitial.destroy();
		}
		mStitchLayout = null;
		super.onDestroy();
		if (flurryModel != null) {
			flurryModel.destroyAllAds();
		}
		try {
			unbindService(myConnection);

			myService.destroy();
			stopService(intent);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
	}

	/**
	 * After the interstitial is dismissed, start the share activity
	 */
	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		//for html ads the share activity has already been started
		if (!isHtmlAds) {
			// shareIntent was built in exportImage before startInterads ran, so it is set whenever
			// an interstitial can be dismissed.
			startActivity(shareIntent);
			addTransitionAnimation(BaseActivity.AnimationType.PushUp);
		}
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial,
	                                 MoPubErrorCode errorCode) {
		Logger.e(new Exception("Interstitial Ad No Fill: " + errorCode.toString()));
		isMopubReady = false;
	}

	/**
	 * Important - use isReady() to determine whether an interstitial is already
	 * loaded when you call load() - if an interstitial is already loaded, the
	 * new load() will be ignored.
	 */
	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		// This marks the interstitial usable for startInterads.
		isMopubReady = true;
		Logger.e(new Exception("Interstitial Loaded"));
	}

	/**
	 * Initial grey dialog until our photo-ready canvas appears, utilized in a couple different places for different settings e.g. import from another app vs Gallery launch
	 */
	private void showSplashScreen() {
		try {
			// The existing splash instance is reused if one is still held. hideSplashScreen clears
			// the field when it removes the splash.
			if (splashDialogFragment == null) {
				splashDialogFragment = SplashDialogFragment.newInstance();
			}
			FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
			tr.add(splashDialogFragment, "progress_dialog");
			tr.commitAllowingStateLoss();
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
	}

	@Override
	public void onAdClicked(String arg0) {
	}

	@Override
	public void onAdClosed(String arg0) {
		// When a Flurry native ad was shown, startInterads did not open the share screen, so it is
		// opened here when the ad closes.
		startActivity(shareIntent);
		addTransitionAnimation(BaseActivity.AnimationType.PushUp);
	}

	@Override
	public void onAdOpened(String arg0) {
	}

	@Override
	public void onApplicationExit(String arg0) {
	}

	@Override
	public void onRenderFailed(String arg0) {
	}

	@Override
	public void onRendered(String arg0) {
	}

	@Override
	public void onVideoCompleted(String arg0) {
	}

	@Override
	public boolean shouldDisplayAd(String arg0, FlurryAdType arg1) {
		return true;
	}

	@Override
	public void spaceDidFailToReceiveAd(String arg0) {
	}

	@Override
	public void spaceDidReceiveAd(String arg0) {
	}

	private void clearFragment() {
		Fragment recentFragment = getCurrentFragment();
		if (recentFragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.remove(recentFragment);
			transaction.commit();
		}
	}

	public Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentByTag("fragmentTag");
	}

	private void loadTabbarHlist() {
		tabbarListView = (HListView) findViewById(R.id.hlvTabbar);

		if (isSmallSize) {
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) tabbarListView.getLayoutParams();
			params.height = (int) getResources().getDimension(R.dimen.tabbar_height_small);
			tabbarListView.setLayoutParams(params);
		}
		// The list and cropButton are recreated on every call, so checkCropButtonVisibility always
		// compares against the current crop entry.
		tabbarList = new ArrayList<Feature>();
		tabbarList.add(new Feature("filters", getString(R.string.filters_title),
				getString(R.string.filters),
				R.drawable.tabbar_icon_filters));
		tabbarList.add(new Feature("adjust", getString(R.string.adjust_title),
				getString(R.string.adjust),
				R.drawable.tabbar_icon_adjusts));
		cropButton = new Feature("crop", getString(R.string.crop_title),
				getString(R.string.crop),
				R.drawable.tabbar_icon_crop);
		tabbarList.add(cropButton);
		tabbarListView.setAdapter(tabbarAdapter);
		tabbarAdapter.notifyDataSetChanged();
		tabbarListView.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
				// The selection is stored before notifyDataSetChanged so the redraw highlights the
				// tapped tab.
				selectedItemHlv = position;
				tabbarAdapter.notifyDataSetChanged();
				final Feature feature = tabbarList.get(position);
				if (feature.name.equals("filters")) {
					doActionFilters();
					setTitle(feature.title);
				} else if (feature.name.equals("adjust")) {
					doActionAdjust();
					setTitle(feature.title);
				} else if (feature.name.equals("crop")) {
					doActionCrop();
				}
			}
		});
	}

	public final BaseAdapter tabbarAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_tabbar, null);
			}
			ImageView icon = (ImageView) view.findViewById(R.id.imageViewIcon);
			TextViewProximaNovaSemibold textViewLabel = (TextViewProximaNovaSemibold) view.findViewById(R.id.textViewLabel);
			textViewLabel.setText(tabbarList.get(position).label);
			// Only the tab at selectedItemHlv shows its icon and white label; all others are dim
			// gray with the icon hidden.
			if (position == selectedItemHlv) {
				textViewLabel.setTextColor(getResources().getColor(R.color.white));
				icon.setVisibility(View.VISIBLE);
			} else {
				textViewLabel.setTextColor(getResources().getColor(R.color.dim_gray));
				icon.setVisibility(View.INVISIBLE);
			}

			final AbsHListView.LayoutParams layoutParams = (AbsHListView.LayoutParams) view.getLayoutParams();
			if (layoutParams == null) {
				// Each tab is a fixed fraction of the screen width. For example, a width of 1080
				// and an ITEM_RATIO of 4.5 give 240 px per tab.
				view.setLayoutParams(new AbsHListView.LayoutParams((int) (SharedConstantsSalt.SCREEN_WIDTH / SharedConstantsSalt.ITEM_RATIO), ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				layoutParams.width = (int) (SharedConstantsSalt.SCREEN_WIDTH / SharedConstantsSalt.ITEM_RATIO);
				view.setLayoutParams(layoutParams);
			}

			return view;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId carry no data; the click listener reads tabbarList directly by
			// position.
			return null;
		}

		@Override
		public int getCount() {
			return tabbarList.size();
		}
	};

	public ArrayList<Feature> getTabbarList() {
		return tabbarList;
	}

	public void setTitle(String title) {
		textViewTitle.setText(title);
	}

	public void setActionbarButtonsVisible() {
		mActionShare.setVisibility(View.VISIBLE);
		mActionExit.setVisibility(View.VISIBLE);
	}

	public class EmptyAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (Thread.currentThread() != null) {
				Logger.i("EmptyAsyncTask onPreExecute Thread: " + Thread.currentThread().getId());
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (Thread.currentThread() != null) {
				Logger.i("EmptyAsyncTask doInBackground Thread: " + Thread.currentThread().getId());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (Thread.currentThread() != null) {
				Logger.i("EmptyAsyncTask onPostExecute Thread: " + Thread.currentThread().getId());
			}
		}
	}

	private enum SizeMode {
		Full, SquareWhite, SquareBlack
	}

	//For getting a Uri along to the task that the bitmap loads from in LoadBitmapTask
	class BitmapWithUri {
		public Uri uri;
		public boolean modeOneOne;

		public BitmapWithUri(Uri uri) {
			this.uri = uri;
		}
	}

	/**
	 * Perform bitmap load task on background thread and apply functions after
	 */
	private class LoadBitmapTask extends AsyncTask<BitmapWithUri, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (Thread.currentThread() != null) {
				Logger.i("LoadBitmapTask onPreExecute Thread: " + Thread.currentThread().getId());
			}
		}

		@Override
		protected Boolean doInBackground(BitmapWithUri... params) {
			if (Thread.currentThread() != null) {
				Logger.i("LoadBitmapTask doInBackground Thread: " + Thread.currentThread().getId());
			}
			Thread.currentThread().setName("LoadBitmapTask");

			//re-acquire the StitchLayout if it is missing or has no active slot
			if (mStitchLayout == null || (mStitchLayout != null && mStitchLayout.getActiveSlot() == null)) {
				mStitchLayout = (StitchLayout) findViewById(R.id.stitch);
				setUpStitchLayout();
				if (mStitchLayout == null || mStitchLayout.getActiveSlot() == null) {
					Logger.e(new Exception("NO slot to load image into"));
					return false;
				}
			}

			try {
				// For a 1:1 crop in a single slot, the preview uses the larger of the slot's
				// height and width.
				if (params[0].modeOneOne && mStitchLayout.getChildCount() == 1) {
					mStitchLayout.getActiveSlot().isOneOne = true;
					// Largest dimension for previewQuality
					previewQuality = Math.max(mStitchLayout.getActiveSlot().getHeight(),
							mStitchLayout.getActiveSlot().getWidth());
				} else {
					if (mStitchLayout.getActiveSlot() != null) {
						mStitchLayout.getActiveSlot().isOneOne = false;
					}
				}

				// 0 means no 1:1 size was taken, and values above 4000 are treated as too large.
				// Both fall back to the screen width. For example, a 1080x1080 one-to-one slot
				// keeps 1080.
				if (previewQuality == 0 || previewQuality > 4000) {
					previewQuality = SharedConstantsSalt.SCREEN_WIDTH;
				}

				Logger.i("Cell: " + mStitchLayout.getChildCount() + " - Preview Quality: " + previewQuality);

				Bitmap bmap = Util.getBitmapFromUri(MainActivity.this, params[0].uri, previewQuality);
				mStitchLayout.getActiveSlot().setBitmap(bmap, params[0].uri, previewQuality);
			} catch (FileNotFoundException e) {
				Logger.e(e);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean v) {
			if (Thread.currentThread() != null) {
				Logger.i("LoadBitmapTask onPostExecute Thread: " + Thread.currentThread().getId());
			}
			// Only a successful load repaints the slot and clears onBitmapLoading.
			if (v) {
				mStitchLayout.getActiveSlot().invalidate();
				onBitmapLoading = false;
			}
			// The progress dialog is closed here only once RSFilterUtil has finished loading. If
			// the bitmap wins that race, the load thread started in onCreate closes the dialog
			// instead.
			if (getProgressDialog().isShowing() && RSFilterUtil.isLoaded) {
				getProgressDialog().dismiss();
			}
		}
	}

	/**
	 * Perform blur border on background thread and apply
	 */
	public class BlurBorderTask extends AsyncTask<Void, Void, Bitmap> {
		Uri imageUri;
		public BlurBorderTask(Uri _imageUri) {
			imageUri = _imageUri;
		}

		protected Bitmap doInBackground(Void... params) {
			Thread.currentThread().setName("BlurBorderTask");
			Bitmap image;
			try {
				image = RSFilterUtil.process(Util.getBitmapFromUri(getApplicationContext(),imageUri,SharedConstantsSalt.SCREEN_WIDTH), RSFilterUtil.BLUR);
				image = RSFilterUtil.process(image, RSFilterUtil.BLUR);
			} catch (FileNotFoundException e) {
				Logger.e(e);
				image = null;
			}
			return image;
		}

		/**
		 * Apply the blurred border bitmap to the StitchLayout on the
		 * UI thread
		 *
		 * @param v
		 */
		protected void onPostExecute(Bitmap v) {
				// A failed read yields null, the same value doActionFull uses to remove the
				// border.
				getStitchLayout().setBorder(v);
				getStitchLayout().setBorderUri(imageUri);
				getStitchLayout().invalidate();
				// Blur borders use position 1; borders picked in case 4 use 0.
				getStitchLayout().setBorderPosition(1);
			// The blur task shares onBitmapLoading and the progress dialog with LoadBitmapTask and
			// clears both when done.
			onBitmapLoading = false;
				if (getProgressDialog() != null && getProgressDialog().isShowing()) {
					getProgressDialog().dismiss();
				}
		}
	}
}
