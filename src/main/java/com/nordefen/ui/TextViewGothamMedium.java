package com.nordefen.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in Fonts/Gotham-Medium.otf. The typeface is read from the assets once.
 */
public class TextViewGothamMedium extends TextView {

	private static Typeface sTypeface;

	public TextViewGothamMedium(Context context) {
		super(context);
		init(context);
	}

	public TextViewGothamMedium(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TextViewGothamMedium(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		if (sTypeface == null) {
			sTypeface = Typeface.createFromAsset(context.getAssets(), "Fonts/Gotham-Medium.otf");
		}
		setTypeface(sTypeface);
	}
}
