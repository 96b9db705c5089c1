/*
 * Shows an image given by URI and lets the user rotate it and switch between a white and a black
 * background. On share, it pads the image into a square PNG in external storage and sends it to
 * Instagram with the saved hashtag. onCreate decodes a downsampled copy into selectedImage, which
 * both the rotate and share buttons read. isWhite drives both the screen background (through
 * setSlider) and the padding colour. When the stored flag is false, an interstitial is loaded on
 * each resume; share shows it if it has loaded, then launches the share after a four-second wait
 * on a background thread.
 */
package com.quavotec.instasizelegacy;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quavotec.instasizelegacy.activity.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class PictureActivity extends AdActivity {
	
	private ImageButton cancelButton;
	private ImageButton instaButton;
	private ImageButton sliderButton;
	private ImageButton rotateButton;
	
	private ImageView pictureHolder;
	
	private InterstitialAd interstitial;
	
	private Uri uri;
	
	private Bitmap selectedImage;
	
	private RelativeLayout parentLayout;
	
	/**
	 * True means white. It sets both the on-screen background and the fill of the saved square.
	 */
	private boolean isWhite = true;
	
	/**
	 * Read only by the share button, to skip the interstitial and the delay. It is a separate
	 * field from MainActivity.FULL_VERSION and from the preference that isFullVersion reads.
	 */
	public static boolean FULL_VERSION = false;
	
	/**
	 * When true, the displayed copy and the saved square each get one extra 90-degree turn that
	 * selectedImage itself does not have.
	 */
	private boolean wasCamera = false;
	
	private boolean isReady = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		
		// Must follow setContentView, because it looks up the ad views in this layout.
		setUpAmazonAd();
		
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		
		// The launching intent supplies the image URI as a string, plus a "camera" flag that reads
		// false when absent.
		uri = Uri.parse(getIntent().getExtras().getString("uri"));
		wasCamera = getIntent().getExtras().getBoolean("camera");
		
		parentLayout = (RelativeLayout) findViewById(R.id.pictureLayout);
		
		cancelButton = (ImageButton) findViewById(R.id.pictureCancelbutton);
		instaButton = (ImageButton) findViewById(R.id.pictureInstaButton);
		sliderButton = (ImageButton) findViewById(R.id.pictureSlider);
		rotateButton = (ImageButton) findViewById(R.id.pictureRotateButton);
		
		pictureHolder = (ImageView) findViewById(R.id.picturePictureImage);
		
		try {
			// first pass reads only the bounds to pick a sample size, second pass decodes
			InputStream inputStream = getContentResolver().openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			// Both targets are 512, so an image no larger than 512 on either side is decoded at
			// full size.
			options.inSampleSize = calculateSampleSize(options, 512, 512);
			options.inJustDecodeBounds = false;
			inputStream = getContentResolver().openInputStream(uri);
			selectedImage = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			if (wasCamera) {
				// Only the view shows the rotated copy; selectedImage keeps its decoded
				// orientation.
				pictureHolder.setImageBitmap(rotateBitmap(selectedImage));
			}
			else {
				pictureHolder.setImageBitmap(selectedImage);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// Null means the stream could not be opened or decoded. finish does not end onCreate, so
		// the listeners below are still attached.
		if (selectedImage == null) {
			Toast.makeText(this, R.string.error_loading_image, Toast.LENGTH_LONG).show();
			finish();
		}
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		instaButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The square's side is the longer edge; for example, 800x600 gives an 800x800
				// canvas.
				int max = Math.max(selectedImage.getHeight(), selectedImage.getWidth());
				
				Bitmap bitmap = Bitmap.createBitmap(max, max, selectedImage.getConfig());
				
				Canvas canvas = new Canvas(bitmap);
				
				if (isWhite) {
					canvas.drawColor(getResources().getColor(android.R.color.white));
				}
				else {
					canvas.drawColor(getResources().getColor(android.R.color.black));
				}
				
				// Integer halves centre the image: for 800x600, top = 400 - 300 = 100 and left =
				// 400 - 400 = 0, leaving 100-pixel bands above and below.
				float top = (max / 2) - (selectedImage.getHeight() / 2) ;
				float left = (max / 2) - (selectedImage.getWidth() / 2) ;
				
				canvas.drawBitmap(selectedImage, left, top, null);
				
				String path = Environment.getExternalStorageDirectory().toString();
				OutputStream fOut = null;
				// The file name is fixed, so each share overwrites the previous output.
				final File file = new File(path, "InstaSize.png");                // the file to save
				try {
					fOut = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(PictureActivity.this, R.string.storage_error, Toast.LENGTH_LONG).show();
					return;
				}

			    // PNG is lossless, so the quality argument 85 has no effect on either branch.
			    if (wasCamera) {
			      bitmap = rotateBitmap(bitmap);
			      bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
			    }
			    else {
			    	bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
			    }
			    
				try {
					fOut.flush();
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}// do not forget to close the stream
				
				if (FULL_VERSION) {
					launchInstagram(file);
				}
				else {
					
					if (isReady) {
						showAd();
					}
					// launchInstagram runs on this new thread after 4000 ms, whether or not the
					// interstitial was shown or dismissed.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								Thread.sleep(4000);
								launchInstagram(file);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		});
		
		rotateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The view's bitmap and selectedImage are rotated separately, so for camera images
				// the view stays one turn ahead of selectedImage.
				Drawable drawable = pictureHolder.getDrawable();
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				pictureHolder.setImageBitmap(rotateBitmap(bitmap));
				
				selectedImage = rotateBitmap(selectedImage);
			}
		});
		
		sliderButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isWhite = !isWhite;
				
				setSlider();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reapplies the background and slider image for the current isWhite value.
		setSlider();
		
		if (!isFullVersion()) {
			try {
					loadInterAd();
				
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result delivered to this activity closes it, whatever the request or result code.
		finish();
	}
	
	
	/**
	 * Goes through every activity that answers ACTION_MAIN and returns a send intent bound to the
	 * first package that starts with the Instagram package name. It returns null when no package
	 * matches.
	 */
	private Intent findInstagram() {
		String instagramPackageName = "com.instagram.android";

		Intent intent = new Intent(Intent.ACTION_SEND);
		PackageManager pm = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);
		for (ResolveInfo resolveInfo : resolveInfos) {
		    String packageName = resolveInfo.activityInfo.packageName;
		    System.out.println("Packge : " + packageName);
		    if (packageName != null && packageName.startsWith(instagramPackageName)) {
		        intent.setPackage(packageName);
		        return intent;
		    }
		}
		
		return null;
	}
	
	private void setSlider () {
		if (isWhite) {
			// white
			parentLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
			sliderButton.setImageDrawable(getResources().getDrawable(R.drawable.white_slider));
		}
		else {
			// black
			parentLayout.setBackgroundColor(getResources().getColor(android.R.color.black));
			sliderButton.setImageDrawable(getResources().getDrawable(R.drawable.black_slider));
		}
	}
	
	/**
	 * Sends the PNG as a file URI stream, with the hashtag as text, and closes this screen. When
	 * findInstagram returns null, nothing is sent and the activity stays open.
	 */
	private void launchInstagram (File file) {
		Intent i = findInstagram();
		if (i != null) {
			i.setType("image/png");
			i.setComponent(ComponentName.unflattenFromString("com.instagram.android"));
			i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
			i.putExtra(Intent.EXTRA_TEXT, MainActivity.HASH_TAG);
			startActivity(i);
			finish();
		}
	}
	
	/**
	 * Returns a new bitmap turned 90 degrees clockwise with filtering, so width and height swap;
	 * 800x600 becomes 600x800.
	 */
	private Bitmap rotateBitmap (Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	/**
	 * Returns 1 when both sides fit within the request. Otherwise it divides the shorter side by
	 * its target and rounds. For 2000x1500 the width is larger, giving round(1500/512) = 3. For
	 * 1000x1000 the else branch gives round(1000/512) = 2. For 600x400, round(400/512) = 1, so no
	 * reduction.
	 */
	private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float)height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float)width / (float) reqWidth);
			}
		}

		return inSampleSize;
	}
	
	/**
	 * Plain request with no test devices; onResume calls it on every resume while the stored flag
	 * is false.
	 */
	private void loadInterAd() {
		AdRequest adRequest = new AdRequest.Builder()
	    .build();
		
		interstitial.loadAd(adRequest);
	}
	
	/**
	 * Shows the interstitial only if the last load has finished; otherwise the share goes ahead
	 * with no ad.
	 */
	private void showAd() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
}
