/*
 * Holds one image adjustment: its type, the float value applied, and the int progress of the
 * control that set it.
 */
package com.nordefen.model;

import com.nordefen.util.RSFilterUtil;

/**
 * clone builds a new instance through the constructor with all three fields, instead of calling
 * Object.clone.
 */
public class ImageAdjust implements Cloneable{
	private RSFilterUtil.AdjustType mAdjust;
	private float mValue;
	private int progress;

	public ImageAdjust(RSFilterUtil.AdjustType adj, float value, int progress) {
		this.mAdjust = adj;
		this.mValue = value;
		this.progress = progress;
	}
	public RSFilterUtil.AdjustType getmAdjust() {
		return mAdjust;
	}
	public void setmAdjust(RSFilterUtil.AdjustType mAdjust) {
		this.mAdjust = mAdjust;
	}
	public float getmValue() {
		return mValue;
	}
	public void setmValue(float mValue) {
		this.mValue = mValue;
	}
	
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress){
		this.progress = progress;
	}
	@Override
	public ImageAdjust clone() {
		ImageAdjust clone = new ImageAdjust(mAdjust, mValue, progress);
		clone.setProgress(progress);
		return clone;
	}
}
