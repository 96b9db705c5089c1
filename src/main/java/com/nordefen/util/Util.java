package com.nordefen.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.nordefen.BaseApp;
import com.nordefen.SharedConstants;
import com.nordefen.model.FilterManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen constants, save folders and bitmap loading, saving and thumbnails.
 */
public class Util {

	/**
	 * Folders for the files the app writes. Working folders lie under the app's external files
	 * dir; the export folder is a folder of the public Pictures dir.
	 */
	public enum SaveFileType {
		Crop("Crop", "crop"),
		Thumb("Thumb", "thumb"),
		Filter("Filter", "filter"),
		Camera("Camera", "IMG"),
		Export("Export", "export");

		private String folderName;
		private String fileTag;

		SaveFileType(String folderName, String fileTag) {
			this.folderName = folderName;
			this.fileTag = fileTag;
		}

		public void setFolderName(String folderName) {
			this.folderName = folderName;
		}

		public void setFileTag(String fileTag) {
			this.fileTag = fileTag;
		}
	}

	/**
	 * The folder of the exported pictures; the gallery names it after the app.
	 */
	public static final SaveFileType PARENT_DIR = SaveFileType.Export;

	/**
	 * Screen size in pixels and density; the export size is the short side of the screen.
	 */
	public static void setImageQuality(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		SharedConstants.SCREEN_WIDTH = metrics.widthPixels;
		SharedConstants.SCREEN_HEIGHT = metrics.heightPixels;
		SharedConstants.SCREEN_RESOLUTION = metrics.densityDpi;
		SharedConstants.IMAGE_QUALITY_DIM = Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * The navigation bar is what the full display has beyond the app's area; its height goes to
	 * SYS_BAR_HEIGHT (0 without one).
	 */
	public static boolean isNavigationBarPresent(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics real = new DisplayMetrics();
		DisplayMetrics usable = new DisplayMetrics();
		display.getRealMetrics(real);
		display.getMetrics(usable);
		SharedConstants.SYS_BAR_HEIGHT = Math.max(0, real.heightPixels - usable.heightPixels);
		return SharedConstants.SYS_BAR_HEIGHT > 0;
	}

	public static int dptopx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * The folder's path, created when missing.
	 */
	public static String getSaveFolderPath(SaveFileType type) {
		File dir;
		if (type == PARENT_DIR) {
			dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), type.folderName);
		} else {
			File base = BaseApp.getInstance().getExternalFilesDir(null);
			if (base == null)
				base = BaseApp.getInstance().getFilesDir();
			dir = new File(base, type.folderName);
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * A new name from the type's tag and the time, e.g. "crop_20240101_120000_123.jpg".
	 */
	public static String getSaveFileName(SaveFileType type) {
		return type.fileTag + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
	}

	/**
	 * Deletes the files in the type's folder; sub folders (the packs' thumbnails) stay.
	 */
	public static void deleteUsedFiles(SaveFileType type) {
		File[] files = new File(getSaveFolderPath(type)).listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isFile())
				file.delete();
		}
	}

	/**
	 * Deletes the crops of earlier editing. The filter strip and photo thumbnails are renewed by
	 * the gallery for each photo, and camera photos and exports are the user's pictures.
	 */
	public static void deleteAllUsedFiles() {
		deleteUsedFiles(SaveFileType.Crop);
	}

	/**
	 * The newest file in the type's folder, or null when it is empty.
	 */
	public static Uri getLastModifiedFileUri(SaveFileType type) {
		File[] files = new File(getSaveFolderPath(type)).listFiles();
		File last = null;
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && (last == null || file.lastModified() > last.lastModified()))
					last = file;
			}
		}
		return last == null ? null : Uri.fromFile(last);
	}

	/**
	 * A new file in the Camera folder for the camera to write its photo to.
	 */
	public static Uri getOutputMediaFileUri() {
		return Uri.fromFile(new File(getSaveFolderPath(SaveFileType.Camera), getSaveFileName(SaveFileType.Camera)));
	}

	/**
	 * Content and file Uris; the longer side is brought down to size.
	 */
	public static Bitmap getBitmapFromUri(Context context, Uri uri, int size) throws FileNotFoundException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return decode(readAll(in), size);
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
	}

	public static Bitmap getBitmapFromAsset(Context context, String name) {
		return getBitmapFromAsset(context, name, 0);
	}

	/**
	 * Null when the asset is missing; size 0 keeps the full size.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String name, int size) {
		try {
			return decode(readAll(context.getAssets().open(name)), size);
		} catch (IOException e) {
			return null;
		}
	}

	public static Bitmap getBitmapFromData(Context context, String name) {
		return getBitmapFromData(context, name, 0);
	}

	/**
	 * A file under the app's files dir (downloaded packs), null when absent.
	 */
	public static Bitmap getBitmapFromData(Context context, String name, int size) {
		return getBitmapFromPath(context, new File(context.getFilesDir(), name).getAbsolutePath(), size);
	}

	public static Bitmap getBitmapFromPath(Context context, String path, int size) {
		try {
			return decode(readAll(new FileInputStream(path)), size);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Draws top over base, stretched to base's size, into a new bitmap.
	 */
	public static Bitmap overlay(Bitmap base, Bitmap top) {
		Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), SharedConstants.DEFAULT_COLOR_RGB);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(base, 0, 0, paint);
		if (top != null)
			canvas.drawBitmap(top, null, new Rect(0, 0, base.getWidth(), base.getHeight()), paint);
		return result;
	}

	/**
	 * Thumbnail of a pack image file into the Thumb folder under dir (group/pack), same name.
	 */
	public static void generateThumb(Context context, String path, String name, String dir) {
		generateThumb(getBitmapFromPath(context, path, thumbSize()), name, dir);
	}

	public static void generateThumb(Context context, Uri uri, String name, String dir) {
		try {
			generateThumb(getBitmapFromUri(context, uri, thumbSize()), name, dir);
		} catch (FileNotFoundException e) {
			Logger.e(e);
		}
	}

	public static void generateThumb(Bitmap bitmap, String name, String dir) {
		File folder = new File(getSaveFolderPath(SaveFileType.Thumb), dir);
		folder.mkdirs();
		saveBitmap(bitmap, new File(folder, name));
	}

	/**
	 * The photo's small copy (BORDER_LIB_THUMB in the Thumb folder), which the filter strip shows
	 * until its own thumbnails are made.
	 */
	public static void generatePhotoThumbnails(Context context, Uri uri) {
		try {
			saveBitmap(getBitmapFromUri(context, uri, thumbSize()),
					new File(getSaveFolderPath(SaveFileType.Thumb), SharedConstants.BORDER_LIB_THUMB));
		} catch (FileNotFoundException e) {
			Logger.e(e);
		}
	}

	/**
	 * The filter strip: filter0.jpg is the photo, filterN.jpg the photo through filter N.
	 */
	public static void generateLiveFilterThumbnails(Context context, Uri uri) {
		Bitmap thumb;
		try {
			thumb = getBitmapFromUri(context, uri, thumbSize());
		} catch (FileNotFoundException e) {
			Logger.e(e);
			return;
		}
		if (thumb == null)
			return;
		RSFilterUtil.createInstance(context);
		String folder = getSaveFolderPath(SaveFileType.Filter);
		for (int i = 0; i <= FilterManager.getData().size(); i++) {
			saveBitmap(RSFilterUtil.process(thumb, i), new File(folder, "filter" + i + ".jpg"));
		}
	}

	/**
	 * Whether the Uri can be opened, i.e. its file is still there.
	 */
	public static boolean checkFileExists(Context context, Uri uri) {
		try {
			context.getContentResolver().openInputStream(uri).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isConnectedToInternet(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	private static int thumbSize() {
		return SharedConstants.SCREEN_WIDTH / 5;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[16384];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Decodes with the largest power of two sampling that keeps the longer side at least size,
	 * then scales the longer side down to size (size 0 or a smaller image: as decoded).
	 */
	private static Bitmap decode(byte[] data, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (size > 0 && longSide / (options.inSampleSize * 2) >= size)
			options.inSampleSize *= 2;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null || size <= 0)
			return bitmap;
		longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longSide <= size)
			return bitmap;
		float scale = (float) size / longSide;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/**
	 * PNG for a ".png" name, JPEG otherwise; failures are logged.
	 */
	private static void saveBitmap(Bitmap bitmap, File file) {
		if (bitmap == null)
			return;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Logger.e(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Logger.e(e);
				}
			}
		}
	}
}
