package com.nordefen.model;

import android.content.Context;
import android.graphics.Typeface;

/**
 * One entry of fonts.json: a title and the asset path of the font file.
 */
public class Font {
	private String mTitle;
	private String mFilename;
	private Typeface mTypeface;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setFilename(String filename) {
		this.mFilename = filename;
	}

	/**
	 * Read from the assets on first use and kept.
	 */
	public Typeface getTypeface(Context context) {
		if (mTypeface == null) {
			mTypeface = Typeface.createFromAsset(context.getAssets(), mFilename);
		}
		return mTypeface;
	}
}
