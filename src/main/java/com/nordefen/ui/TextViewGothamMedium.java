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

	public TextViewGothamMedium(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (sTypeface == null) {
			sTypeface = Typeface.createFromAsset(context.getAssets(), "Fonts/Gotham-Medium.otf");
		}
		setTypeface(sTypeface);
	}
}
