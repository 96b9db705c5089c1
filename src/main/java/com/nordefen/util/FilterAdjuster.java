package com.nordefen.util;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * Sets the strength of a GPUImage filter from a percentage. Filters without a strength (such as
 * the grayscale one) and other types are left as they are.
 */
public class FilterAdjuster {

	private final GPUImageFilter mFilter;

	public FilterAdjuster(GPUImageFilter filter) {
		mFilter = filter;
	}

	/**
	 * 0..100 over the filter's range. Where the range has a neutral value it sits at 50: contrast
	 * 1.0 and a white balance of 5000 K.
	 */
	public void adjust(int percentage) {
		if (mFilter instanceof GPUImageColorMatrixFilter) {
			// Sepia and the other colour matrix filters: 0 is the original, 100 the full matrix.
			((GPUImageColorMatrixFilter) mFilter).setIntensity(range(percentage, 0.0f, 1.0f));
		} else if (mFilter instanceof GPUImageContrastFilter) {
			((GPUImageContrastFilter) mFilter).setContrast(range(percentage, 0.0f, 2.0f));
		} else if (mFilter instanceof GPUImageWhiteBalanceFilter) {
			((GPUImageWhiteBalanceFilter) mFilter).setTemperature(range(percentage, 2000.0f, 8000.0f));
		}
	}

	private float range(int percentage, float start, float end) {
		return (end - start) * percentage / 100.0f + start;
	}
}
