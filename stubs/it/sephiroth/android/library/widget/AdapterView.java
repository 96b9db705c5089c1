// Stand-in for the horizontal list library's AdapterView: a horizontally scrolling row of the adapter's views, rebuilt on data changes, reporting item clicks.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	/**
	 * Holds one child per adapter position, in order.
	 */
	private final LinearLayout row;
	private T adapter;
	private OnItemClickListener onItemClickListener;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	private final View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = row.indexOfChild(view);
			if (position >= 0) {
				performItemClick(view, position, adapter.getItemId(position));
			}
		}
	};

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public T getAdapter() {
		return adapter;
	}

	public void setAdapter(T newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		row.removeAllViews();
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		rebuild();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/**
	 * Reports a click on the item view at position to the listener; false when there is none.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (onItemClickListener == null) {
			return false;
		}
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	public int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	/**
	 * Asks the adapter for every position again, handing back the view shown there before for
	 * reuse, and drops the views past the end.
	 */
	private void rebuild() {
		int count = getCount();
		for (int position = 0; position < count; position++) {
			View old = position < row.getChildCount() ? row.getChildAt(position) : null;
			View view = adapter.getView(position, old, row);
			if (view != old) {
				if (old != null) {
					row.removeViewAt(position);
				}
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				row.addView(view, position, itemLayoutParams(view.getLayoutParams()));
			} else if (!(view.getLayoutParams() instanceof AbsHListView.LayoutParams)) {
				view.setLayoutParams(itemLayoutParams(view.getLayoutParams()));
			}
			view.setOnClickListener(itemClickListener);
		}
		while (row.getChildCount() > count) {
			row.removeViewAt(count);
		}
	}

	/**
	 * Items keep the width the adapter gave them and fill the row's height unless given one.
	 */
	private static AbsHListView.LayoutParams itemLayoutParams(ViewGroup.LayoutParams params) {
		if (params instanceof AbsHListView.LayoutParams) {
			return (AbsHListView.LayoutParams) params;
		}
		if (params == null) {
			return new AbsHListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		return new AbsHListView.LayoutParams(params.width, params.height);
	}
}
