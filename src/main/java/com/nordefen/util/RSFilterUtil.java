package com.nordefen.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nordefen.model.FilterManager;
import com.nordefen.model.ImageAdjust;

import java.util.Collection;
import java.util.List;
import java.util.Random;

/**
 * The image processing of the editor, in plain pixel work: the LUT filters of filters.json, the
 * blur of blurred borders and the adjustments.
 */
public class RSFilterUtil {

	/**
	 * The adjustments and the range of their values. The slider's 0..10 is mapped onto
	 * low..high; GRAIN and VIGNETTE start at 0 on the slider, their low limit -1 is no change,
	 * the others centre the slider on 5, their 0.
	 */
	public enum AdjustType {
		BRIGHTNESS, CONTRAST, EXPOSURE, GRAIN, HIGHLIGHT, SATURATION, SHADOWS, SHARPNESS, TINT, VIGNETTE, TEMPERATURE;

		public float getLowLimit() {
			return -1f;
		}

		public float getHighLimit() {
			return 1f;
		}

		/**
		 * The value that changes nothing.
		 */
		public float getNeutral() {
			return this == GRAIN || this == VIGNETTE ? getLowLimit() : 0f;
		}
	}

	public static final int BLUR = 99;

	/**
	 * LUT images: 512x512, 8x8 tiles of 64x64. Blue index b picks tile column b%8 and row b/8,
	 * red is x and green is y within the tile.
	 */
	private static final int LUT_SIZE = 512;
	private static final int LUT_TILE = 64;

	public static volatile boolean isLoaded = false;
	/**
	 * Pixels of each filter's LUT, in FilterManager's order; null for a LUT that failed to load.
	 */
	private static volatile int[][] luts = new int[0][];

	/**
	 * Loads the LUTs of FilterManager's filters once; later calls return at once.
	 */
	public static synchronized void createInstance(Context context) {
		if (isLoaded)
			return;
		List<com.nordefen.model.Filter> filters = FilterManager.getData();
		int[][] loaded = new int[filters.size()][];
		for (int i = 0; i < loaded.length; i++) {
			Bitmap lut = Util.getBitmapFromAsset(context, filters.get(i).getLUTFileName());
			if (lut == null || lut.getWidth() != LUT_SIZE || lut.getHeight() != LUT_SIZE) {
				Logger.e(new Exception("LUT not loaded: " + filters.get(i).getLUTFileName()));
				continue;
			}
			loaded[i] = new int[LUT_SIZE * LUT_SIZE];
			lut.getPixels(loaded[i], 0, LUT_SIZE, 0, 0, LUT_SIZE, LUT_SIZE);
			lut.recycle();
		}
		luts = loaded;
		isLoaded = true;
	}

	/**
	 * A new bitmap: index 0 is an unfiltered copy, n the photo through filter n-1 of
	 * filters.json, 99 the blur. An index without a loaded LUT gives a copy.
	 */
	public static Bitmap process(Bitmap src, int lutIndex) {
		if (lutIndex == BLUR)
			return blur(src);
		int[][] tables = luts;
		if (lutIndex < 1 || lutIndex > tables.length || tables[lutIndex - 1] == null)
			return src.copy(Bitmap.Config.ARGB_8888, true);
		int[] lut = tables[lutIndex - 1];
		int w = src.getWidth();
		int h = src.getHeight();
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			int x = (((c >> 16) & 0xff) * (LUT_TILE - 1) + 127) / 255;
			int y = (((c >> 8) & 0xff) * (LUT_TILE - 1) + 127) / 255;
			float blue = (c & 0xff) * (LUT_TILE - 1) / 255f;
			int b0 = (int) blue;
			int b1 = Math.min(LUT_TILE - 1, b0 + 1);
			float t = blue - b0;
			int p0 = lut[((b0 / 8) * LUT_TILE + y) * LUT_SIZE + (b0 % 8) * LUT_TILE + x];
			int p1 = lut[((b1 / 8) * LUT_TILE + y) * LUT_SIZE + (b1 % 8) * LUT_TILE + x];
			px[i] = (c & 0xff000000) | (mix(p0 >> 16, p1 >> 16, t) << 16) | (mix(p0 >> 8, p1 >> 8, t) << 8) | mix(p0, p1, t);
		}
		return toBitmap(px, w, h);
	}

	/**
	 * A new bitmap with every adjustment applied; values are taken within their type's limits,
	 * and a neutral value changes nothing.
	 */
	public static Bitmap applyAdjustments(Bitmap src, Collection<ImageAdjust> adjusts) {
		float[] v = new float[AdjustType.values().length];
		boolean changed = false;
		for (AdjustType type : AdjustType.values())
			v[type.ordinal()] = type.getNeutral();
		for (ImageAdjust adjust : adjusts) {
			AdjustType type = adjust.getmAdjust();
			v[type.ordinal()] = Math.max(type.getLowLimit(), Math.min(type.getHighLimit(), adjust.getmValue()));
			changed |= v[type.ordinal()] != type.getNeutral();
		}
		if (!changed)
			return src.copy(Bitmap.Config.ARGB_8888, true);

		int w = src.getWidth();
		int h = src.getHeight();
		int[] px = new int[w * h];
		src.getPixels(px, 0, w, 0, 0, w, h);

		// Sharpness: unsharp mask against a 3x3 box blur; below 0 it moves towards the blur.
		float sharpness = v[AdjustType.SHARPNESS.ordinal()];
		if (sharpness != 0) {
			float amount = sharpness > 0 ? sharpness * 2 : sharpness;
			int[] blurred = boxBlur(px, w, h, 1);
			for (int i = 0; i < px.length; i++) {
				int c = px[i];
				int b = blurred[i];
				px[i] = (c & 0xff000000)
						| (clamp(((c >> 16) & 0xff) + amount * (((c >> 16) & 0xff) - ((b >> 16) & 0xff))) << 16)
						| (clamp(((c >> 8) & 0xff) + amount * (((c >> 8) & 0xff) - ((b >> 8) & 0xff))) << 8)
						| clamp((c & 0xff) + amount * ((c & 0xff) - (b & 0xff)));
			}
		}

		float exposure = (float) Math.pow(2, v[AdjustType.EXPOSURE.ordinal()]);
		float brightness = v[AdjustType.BRIGHTNESS.ordinal()] * 64;
		float contrast = 1 + v[AdjustType.CONTRAST.ordinal()] * 0.6f;
		float highlight = v[AdjustType.HIGHLIGHT.ordinal()] * 80;
		float shadows = v[AdjustType.SHADOWS.ordinal()] * 80;
		float saturation = 1 + v[AdjustType.SATURATION.ordinal()];
		float temperature = v[AdjustType.TEMPERATURE.ordinal()] * 40;
		float tint = v[AdjustType.TINT.ordinal()] * 40;
		float vignette = (v[AdjustType.VIGNETTE.ordinal()] + 1) / 2 * 0.8f;
		float grain = (v[AdjustType.GRAIN.ordinal()] + 1) / 2 * 50;
		Random random = new Random(w * 31L + h);
		float cx = w / 2f;
		float cy = h / 2f;

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				int c = px[i];
				float r = ((c >> 16) & 0xff) * exposure + brightness;
				float g = ((c >> 8) & 0xff) * exposure + brightness;
				float b = (c & 0xff) * exposure + brightness;
				r = (r - 128) * contrast + 128;
				g = (g - 128) * contrast + 128;
				b = (b - 128) * contrast + 128;
				float lum = Math.max(0, Math.min(1, (0.299f * r + 0.587f * g + 0.114f * b) / 255));
				float tone = highlight * lum * lum + shadows * (1 - lum) * (1 - lum);
				r += tone;
				g += tone;
				b += tone;
				float grey = 0.299f * r + 0.587f * g + 0.114f * b;
				r = grey + (r - grey) * saturation + temperature;
				g = grey + (g - grey) * saturation - tint;
				b = grey + (b - grey) * saturation - temperature;
				if (vignette > 0) {
					float dx = (x - cx) / cx;
					float dy = (y - cy) / cy;
					float dark = 1 - vignette * (dx * dx + dy * dy) / 2;
					r *= dark;
					g *= dark;
					b *= dark;
				}
				if (grain > 0) {
					float noise = (random.nextFloat() - 0.5f) * 2 * grain;
					r += noise;
					g += noise;
					b += noise;
				}
				px[i] = (c & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
			}
		}
		return toBitmap(px, w, h);
	}

	/**
	 * Strong blur: box blurs on an eighth of the size, scaled back up.
	 */
	private static Bitmap blur(Bitmap src) {
		int w = Math.max(1, src.getWidth() / 8);
		int h = Math.max(1, src.getHeight() / 8);
		Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
		int[] px = new int[w * h];
		small.getPixels(px, 0, w, 0, 0, w, h);
		px = boxBlur(boxBlur(px, w, h, 2), w, h, 2);
		return Bitmap.createScaledBitmap(toBitmap(px, w, h), src.getWidth(), src.getHeight(), true);
	}

	/**
	 * Box blur of the given radius, across rows then columns; edges repeat the border pixel.
	 */
	private static int[] boxBlur(int[] px, int w, int h, int radius) {
		int[] rows = new int[px.length];
		blurLines(px, rows, h, w, w, 1, radius);
		int[] out = new int[px.length];
		blurLines(rows, out, w, h, 1, w, radius);
		return out;
	}

	/**
	 * Blurs count lines of length pixels; line k starts at k*lineStep, pixels step by pixelStep.
	 */
	private static void blurLines(int[] in, int[] out, int count, int length, int lineStep, int pixelStep, int radius) {
		int window = 2 * radius + 1;
		for (int line = 0; line < count; line++) {
			int start = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			for (int k = -radius; k <= radius; k++) {
				int c = in[start + Math.max(0, Math.min(length - 1, k)) * pixelStep];
				a += c >>> 24;
				r += (c >> 16) & 0xff;
				g += (c >> 8) & 0xff;
				b += c & 0xff;
			}
			for (int k = 0; k < length; k++) {
				out[start + k * pixelStep] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
				int leaving = in[start + Math.max(0, k - radius) * pixelStep];
				int entering = in[start + Math.min(length - 1, k + radius + 1) * pixelStep];
				a += (entering >>> 24) - (leaving >>> 24);
				r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
				g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
				b += (entering & 0xff) - (leaving & 0xff);
			}
		}
	}

	private static Bitmap toBitmap(int[] px, int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(px, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private static int mix(int from, int to, float t) {
		from &= 0xff;
		to &= 0xff;
		return Math.round(from + (to - from) * t);
	}

	private static int clamp(float value) {
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}
