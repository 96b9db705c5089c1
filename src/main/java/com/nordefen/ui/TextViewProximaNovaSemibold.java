package com.nordefen.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in Fonts/Proxima Nova Semibold.otf. The typeface is read from the assets once.
 */
public class TextViewProximaNovaSemibold extends TextView {

	private static Typeface sTypeface;

	public TextViewProximaNovaSemibold(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (sTypeface == null) {
			sTypeface = Typeface.createFromAsset(context.getAssets(), "Fonts/Proxima Nova Semibold.otf");
		}
		setTypeface(sTypeface);
	}
}
