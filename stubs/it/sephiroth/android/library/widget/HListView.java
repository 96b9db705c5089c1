// Stand-in for the horizontal list library's HListView: a horizontally scrolling row of list items (see AdapterView).
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HListView extends AbsHListView {

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
