/*
 * Lets the user crop one image to a chosen fixed aspect ratio and returns the saved crop to the
 * caller. onCreate reads the rotation and flip extras, shows a progress dialog and starts
 * LoadBitmapTask. That task decodes the image from the intent's data URI and applies the flips and
 * rotation off the UI thread, then hands the bitmap to the crop view. A horizontal list of seven
 * ratio tabs, backed by tabbarList and tabbarAdapter, changes the crop view's ratio and records
 * the chosen index in ratioPosition. Accept crops the image and writes a JPEG on a background
 * thread, sets the result with the file URI, and finishes.
 */
package com.nordefen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.nordefen.SharedConstants;
import com.nordefen.model.Feature;
import com.nordefen.util.Logger;
import com.nordefen.util.Util;
import com.localytics.LocalyticsModel;
import com.munkee.nordefen.R;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CropActivity extends BaseActivity {

	private CropImageView cropImageView;
	private ImageButton btnCropAccept;
	private ImageButton btnCropCancel;
	/**
	 * Index of the selected ratio tab. The default 0 is "three_two", which matches the 3:2 or 2:3
	 * ratio set after loading. Index 3 is "one_one", the case the accept path marks with the
	 * "is11" extra.
	 */
	private int ratioPosition = 0;
	/**
	 * Read once from the intent extras in onCreate and used by LoadBitmapTask and the ratio tabs.
	 * An angle that is a multiple of 180 keeps each ratio in name order, and any other angle swaps
	 * it.
	 */
	int ROTATION_ANGLE;
	boolean FLIP_VERTICAL;
	boolean FLIP_HORIZONTAL;
	private Bitmap bitmapCropped;
	/**
	 * Decoded and transformed image, set by LoadBitmapTask in the background and read on the UI
	 * thread once it finishes.
	 */
	private Bitmap bitmap;
	private ArrayList<Feature> tabbarList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.i();

		setContentView(R.layout.activity_crop);

		if (isNewDevice()) {
			overridePendingTransition(R.anim.activity_open_translate,
					R.anim.activity_close_scale);
		}

		ROTATION_ANGLE = getIntent()
				.getIntExtra("rotationAngle", 0);
		FLIP_VERTICAL = getIntent().getBooleanExtra("isFlipVertical",
				false);
		FLIP_HORIZONTAL = getIntent().getBooleanExtra(
				"isFlipHorizontal", false);

		btnCropAccept = (ImageButton) findViewById(R.id.btnCropAccept);
		btnCropCancel = (ImageButton) findViewById(R.id.btnCropCancel);

		cropImageView = (CropImageView) findViewById(R.id.CropImageView);
		// The crop box keeps whatever ratio the tabs pick, and the view starts as a square as wide
		// as the screen.
		cropImageView.setFixedAspectRatio(true);
		cropImageView.setLayoutParams(new LinearLayout.LayoutParams(
				SharedConstants.SCREEN_WIDTH, SharedConstants.SCREEN_WIDTH));

		// Dismissed by LoadBitmapTask.onPostExecute, either after the view is sized or at once
		// when loading failed.
		getProgressDialog().show();

		new LoadBitmapTask().execute(true);

		loadTabbarHlist();

		btnCropAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getProgressDialog().show();
					}
				});

				// Cropping, compressing and writing the file run off the UI thread, and UI work
				// goes back through runOnUiThread.
				new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							// Any exception leaves bitmapCropped null, which takes the error
							// branch below.
							bitmapCropped = cropImageView.getCroppedImage();
						} catch (Exception e) {
							Logger.e(e);
						}

						if (bitmapCropped != null) {

							LocalyticsModel
									.increaseCropCount(getApplicationContext());

							File myDir = new File(
									Util.getSaveFolderPath(Util.SaveFileType.Crop));

							myDir.mkdirs();

							File dest = new File(myDir,
									Util.getSaveFileName(Util.SaveFileType.Crop));

							// An older file with the same name is removed so the new JPEG replaces
							// it.
							if (dest.exists()) {
								dest.delete();
							}

							FileOutputStream out = null;
							boolean saved = false;
							try {
								out = new FileOutputStream(dest);
								// JPEG at quality 100. A write failure gives the error and no
								// result, as a failed crop does.
								saved = bitmapCropped.compress(Bitmap.CompressFormat.JPEG,
										100, out);
								out.flush();
							} catch (Exception e) {
								Logger.e(e);
							} finally {
								// The stream is closed even when compress or flush throws, and a
								// failure while closing is only logged.
								if (out != null) {
									try {
										out.close();
									} catch (IOException e) {
										Logger.e(e);
									}
								}
							}

							Uri fileUri = Uri.fromFile(dest);

							Intent sendData = new Intent();
							sendData.setData(fileUri);
							// When the file was not saved no result is set, so the caller gets the
							// activity's default canceled result.
							if (saved) {
								setResult(RESULT_OK, sendData);
							} else {
								showExportError();
							}
							if (ratioPosition == 3) { 
								sendData.putExtra("is11", true);
							}
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (getProgressDialog().isShowing()) {
										getProgressDialog().dismiss();
									}
								}
							});
						} else {
							showExportError();
						}

						// Reached on success and on both failure paths, so every accept ends the
						// activity once the thread has run.
						finish();

					}
				}, "Save Image to SD").start();
			}
		});

		btnCropCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (isNewDevice()) {
			overridePendingTransition(R.anim.activity_open_scale,
					R.anim.activity_close_translate);
		}
	}

	/**
	 * Does the decode and transform described above, and its Boolean result tells onPostExecute
	 * whether bitmap is ready.
	 */
	class LoadBitmapTask extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Boolean... params) {

			Thread.currentThread().setName("Crop LoadBitmapTask");

			try {

				Matrix matrix = new Matrix();
				// The flips are prescaled before the rotation is appended, so the image is
				// mirrored first and then rotated by ROTATION_ANGLE degrees.
				if (FLIP_VERTICAL) {
					matrix.preScale(1.0f, -1.0f);
				}
				if (FLIP_HORIZONTAL) {
					matrix.preScale(-1.0f, 1.0f);
				}

				Uri imageUri = getIntent().getData();

				// SCREEN_WIDTH is passed as the size argument. Any exception here or in
				// createBitmap makes the task return false.
				bitmap = Util.getBitmapFromUri(CropActivity.this, imageUri,
						SharedConstants.SCREEN_WIDTH);

				if (FLIP_HORIZONTAL || FLIP_VERTICAL) {
					matrix.postRotate(ROTATION_ANGLE);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, false);
				} else {
					matrix.postRotate(ROTATION_ANGLE);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, false);
				}

			} catch (Exception e) {
				Logger.e(e);
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// The view stays invisible while the image is set and resized, and the delayed
				// runnable shows it again.
				cropImageView.setVisibility(View.INVISIBLE);
				cropImageView.setImageBitmap(bitmap);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Starts at 3:2 for an unrotated or half-turned image and at 2:3 for a
						// quarter turn. For example, 90 % 180 = 90 gives 2:3.
						if (CropActivity.this.ROTATION_ANGLE % 180 == 0) {
							cropImageView.setAspectRatio(3, 2);
						} else {
							cropImageView.setAspectRatio(2, 3);
						}

						// A square image shrinks the view to 80% of the screen width, with top and
						// left margins of one eighth of that size. On a 1080 px screen that is 864
						// px with 108 px margins.
						if (bitmap.getWidth() == bitmap.getHeight()) {
							int newSize = (int) (SharedConstants.SCREEN_WIDTH * 0.80);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									newSize, newSize);

							layoutParams.setMargins(newSize / 8, newSize / 8, 0, 0);

							cropImageView.setLayoutParams(layoutParams);
						}
						cropImageView.setVisibility(View.VISIBLE);
						
						if (getProgressDialog().isShowing()) {
							getProgressDialog().dismiss();
						}
					}
				}, 250);

			} else {
				// On failure the dialog is closed and the crop view stays without an image.
				if (getProgressDialog().isShowing()) {
					getProgressDialog().dismiss();
				}
			}
		}
	}

	/**
	 * Posts the toast to the UI thread because the save thread calls this method.
	 */
	private void showExportError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CropActivity.this,
						getString(R.string.export_error),
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Builds the seven ratio tabs in display order and makes each tap set a new crop ratio.
	 */
	private void loadTabbarHlist() {

		HListView hListView = (HListView) findViewById(R.id.hlvCrop);
		tabbarList = new ArrayList<Feature>();

		tabbarList.add(new Feature("three_two", getString(R.string.three_two),
				getString(R.string.three_two), R.drawable.crop_scale_3_2));
		tabbarList.add(new Feature("four_three", getString(R.string.four_three),
				getString(R.string.four_three), R.drawable.crop_scale_4_3));
		tabbarList.add(new Feature("five_four", getString(R.string.five_four),
				getString(R.string.five_four), R.drawable.crop_scale_5_4));
		tabbarList.add(new Feature("one_one", getString(R.string.one_one),
				getString(R.string.one_one), R.drawable.crop_scale_1_1));
		tabbarList.add(new Feature("four_five", getString(R.string.four_five),
				getString(R.string.four_five), R.drawable.crop_scale_4_5));
		tabbarList.add(new Feature("three_four", getString(R.string.three_four),
				getString(R.string.three_four), R.drawable.crop_scale_3_4));
		tabbarList.add(new Feature("two_three", getString(R.string.two_three),
				getString(R.string.two_three), R.drawable.crop_scale_2_3));

		hListView.setAdapter(tabbarAdapter);
		tabbarAdapter.notifyDataSetChanged();

		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The tab's name, not its position, picks the ratio pair.
				Feature feature = tabbarList.get(position);

				int wRatio = 1;
				int hRatio = 1;

				if (feature.name.equals("two_three")) {
					wRatio = 3;
					hRatio = 2;
				} else if (feature.name.equals("three_two")) {
					wRatio = 2;
					hRatio = 3;
				} else if (feature.name.equals("three_four")) {
					wRatio = 4;
					hRatio = 3;
				} else if (feature.name.equals("four_three")) {
					wRatio = 3;
					hRatio = 4;
				} else if (feature.name.equals("four_five")) {
					wRatio = 5;
					hRatio = 4;
					if (CropActivity.this.ROTATION_ANGLE % 180 == 0) {
						cropImageView.setAspectRatio(5, 4);
					} else {
						cropImageView.setAspectRatio(4, 5);
					}
				} else if (feature.name.equals("five_four")) {
					wRatio = 4;
					hRatio = 5;
				}

				// setAspectRatio gets the ratio in name order when unrotated and swapped when rotated.
				// For "two_three" that is setAspectRatio(2, 3) at 0° and setAspectRatio(3, 2) at 90°.
				if (CropActivity.this.ROTATION_ANGLE % 180 == 0) {
					cropImageView.setAspectRatio(hRatio, wRatio);
				} else {
					cropImageView.setAspectRatio(wRatio, hRatio);
				}
				// Stored before the redraw so that getView dims every tab except this one.
				ratioPosition = position;
				tabbarAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Draws each tab from tabbarList. getItem and getItemId carry no data, so the click listener
	 * reads tabbarList by position.
	 */
	private BaseAdapter tabbarAdapter = new BaseAdapter() {

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {

			ViewHolderItem viewHolder;

			// A recycled view reuses the holder stored in its tag instead of looking up its
			// children again.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater
						.from(CropActivity.this);
				view = inflater.inflate(R.layout.item_common_hlist, null);
				viewHolder = new ViewHolderItem();
				viewHolder.imgvIcon = (ImageView) view
						.findViewById(R.id.imageViewIcon);
				viewHolder.tvLabel = (TextView) view
						.findViewById(R.id.textViewLabel);
				view.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolderItem) view.getTag();
			}

			viewHolder.imgvIcon.setImageResource(tabbarList.get(position).iconId);
			viewHolder.imgvIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			viewHolder.tvLabel.setText(tabbarList.get(position).title);
			viewHolder.tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources()
							.getDimension(R.dimen.crop_listview_textsize));

			// list item focus
			if (ratioPosition == position) {
				view.setAlpha(SharedConstants.NOSHADE);

			} else {
				view.setAlpha(SharedConstants.SHADE);
			}

			// Each tab gets an equal share of the screen width by integer division, for example
			// 1080 / 7 = 154 px. A fresh view gets new params and a recycled one has its width
			// reset.
			AbsHListView.LayoutParams params = (AbsHListView.LayoutParams) view
					.getLayoutParams();

			if (params == null) {
				view.setLayoutParams(new AbsHListView.LayoutParams(
						SharedConstants.SCREEN_WIDTH / tabbarList.size(),
						ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				params.width = SharedConstants.SCREEN_WIDTH / tabbarList.size();
				view.setLayoutParams(params);
			}

			return view;

		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return tabbarList.size();
		}
	};

	/**
	 * Holds a tab's icon and label so getView can fill a recycled view without calling
	 * findViewById.
	 */
	public class ViewHolderItem {
		ImageView imgvIcon;
		TextView tvLabel;
	}
}
