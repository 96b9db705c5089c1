/*
 * Holds a list of text items over an Android view, draws them, and lets the user pick one by touch
 * to drag, rotate, resize, edit or delete it. addText builds each item with a text size found by
 * binary search, while onTouchEvent hit-tests items from the last added backwards after undoing
 * each item's rotation, picks an action on ACTION_DOWN and applies it on later ACTION_MOVE events
 * until ACTION_UP or ACTION_CANCEL. mTextItemActive is shared state: onDraw gives it the active
 * drawing path, and a timer repaints while it is set. Repaints go to the StitchLayout when one is
 * set, and a touch that hits no item calls into it, so setStitchLayout must come before such a
 * touch.
 */
package com.nordefen.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import com.nordefen.SharedConstants;
import com.nordefen.model.BaseItem;
import com.nordefen.model.TextItem;
import com.nordefen.util.Logger;
import com.nordefen.util.Util;
import com.munkee.nordefen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TextOverlay extends ItemOverlay {

	/**
	 * Period in milliseconds of the repaint timer, and also the minimum time since
	 * mTimestampLastChange before the timer task asks for a repaint.
	 */
	private static final int TIME_CURSOR_UPDATE = 300;
	
	/**
	 * Which gesture the current touch sequence is applying; TEXT is set on a double tap and null
	 * means no gesture.
	 */
	private enum TapAction { CLOSE, MOVE, ROTATE, TEXT, ZOOM, EDIT }
	
	private Action mActionListener;
	private InputMethodManager mInputManager;
	private StitchLayout mStitchLayout;
	private long mTimestampLastChange;
	// position and size
	private float mCoordX = -1;
	private float mCoordY = -1;
	/**
	 * Captured at ACTION_DOWN on the resize icon; resizing scales from these values rather than
	 * from the current size, so the scale is not compounded on each move.
	 */
	private int mInitialHeight = -1;
	private int mInitialWidth = -1;	
	private final int mLineWidth = Util.dptopx(3);
	private Paint mLinePaint;
	/**
	 * Both matrices are reused for every hit test and reset before each use.
	 */
	private Matrix mMatrixBlank = new Matrix();
	private Matrix mMatrixRotate = new Matrix();
	private TapAction mAction;
	/**
	 * True from an ACTION_DOWN that hits an item until that gesture ends; it decides whether
	 * onTouchEvent handles the later events.
	 */
	private boolean mFound;
	/**
	 * Uptime of the last ACTION_UP on an item, compared against the double-tap timeout.
	 */
	private long mPreviousTapUpTime;
	private List<TextItem> mTexts;
	private TextItem mTextItemActive;
	
	
	private Timer mTimer;
	/**
	 * Runs on the Timer's thread, not the UI thread, which is why it calls postInvalidate instead
	 * of invalidate.
	 */
	private final TimerTask mRunnableInvalidate = new TimerTask() {
		@Override public void run() {
						
			if(mTextItemActive != null && mTimestampLastChange + TIME_CURSOR_UPDATE <= System.currentTimeMillis()) postInvalidate();			
		}		
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		// Back key while the soft keyboard is attached to the stitch layout: the listener is told,
		// and false leaves the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && mInputManager != null && mStitchLayout != null
				&& mInputManager.isActive(mStitchLayout)) {
			mActionListener.onKeyboardHide();
			return false;
		} else
			return super.onKeyUp(keyCode, msg);
	}

	public TextOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public List<TextItem> getTextsList() {
		return mTexts;
	}
	

	public void setTextsList(List<TextItem> mTexts) {
		this.mTexts = mTexts;
	}

	public void addText(Typeface tf) {
		// Default placement from screen width only; with a width of 1080 px the item lands at
		// x=162, y=216 and is 756 px wide.
		addText(tf, (int)(SharedConstants.SCREEN_WIDTH * 0.15), (int)(SharedConstants.SCREEN_WIDTH * 0.2));
	}

	public void addText(Typeface tf, int x, int y) {
		TextItem text = new TextItem();
		
		text.x = x;
		text.y = y;
		// 70% of screen width, so with the default x of 15% the box spans 15% to 85% of the
		// screen.
		text.width = (int)(SharedConstants.SCREEN_WIDTH * 0.7);
		text.paint = new TextPaint();
		text.paint.setColor(Color.WHITE);
		Context context = getContext();
		Resources r = getResources();
		float widthPx = text.width;
		float high = Util.dptopx(100);
		float low = 0;
		if (context != null) {
			r = context.getResources();
		}
		text.paint.setTypeface(tf);
		// The size is fitted so the placeholder prompt fills widthPx, searching from 0 up to 100
		// dp in pixels.
		text.paint.setTextSize(getTextSize(text.paint, r, getResources().getString(R.string.double_tap_to_edit_text),
				widthPx, low, high));		
		text.iconEdit = getResources().getDrawable(R.drawable.icon_color);
		text.iconEdit.setBounds(0, 0, text.iconEdit.getIntrinsicWidth(), text.iconEdit.getIntrinsicHeight());		
		text.iconClose = getResources().getDrawable(R.drawable.icon_delete);
		text.iconClose.setBounds(0, 0, text.iconClose.getIntrinsicWidth(), text.iconClose.getIntrinsicHeight());
		text.iconRotate = getResources().getDrawable(R.drawable.icon_rotate);
		text.iconRotate.setBounds(0, 0, text.iconRotate.getIntrinsicWidth(), text.iconRotate.getIntrinsicHeight());
		text.iconZoom = getResources().getDrawable(R.drawable.icon_resize);
		text.iconZoom.setBounds(0, 0, text.iconZoom.getIntrinsicWidth(), text.iconZoom.getIntrinsicHeight());		
		// Paddings are half the resize icon's size and are assigned before contentWidth() is read
		// for the layout.
		text.paddingLeft = text.paddingRight = text.iconZoom.getBounds().width() / 2;
		text.paddingTop = text.paddingBottom = text.iconZoom.getBounds().height() / 2;
		text.layout = new DynamicLayout(getResources().getString(R.string.double_tap_to_edit_text), text.paint,
				text.contentWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
		
		// Item height is the laid-out text height plus one close icon's height.
		text.height = text.layout.getHeight() + text.iconClose.getIntrinsicHeight();
		// The new item becomes the active one, so it is drawn with its controls, and the listener
		// gets onTap.
		mTextItemActive = text;
		mTexts.add(text);
		if(mActionListener != null) mActionListener.onTap();
	}
	
	/**
	 * Rebuilds icons, paddings, layout and height for a new x and width, laying out the item's own
	 * text; y, angle and the paint's text size are kept as they are.
	 */
	public void changeTextProp(TextItem text, int x, int w) {
		text.x = x;
		text.width = w;
		
		text.iconEdit = getResources().getDrawable(R.drawable.icon_color);
		text.iconEdit.setBounds(0, 0, text.iconEdit.getIntrinsicWidth(), text.iconEdit.getIntrinsicHeight());
		
		text.iconClose = getResources().getDrawable(R.drawable.icon_delete);
		text.iconClose.setBounds(0, 0, text.iconClose.getIntrinsicWidth(), text.iconClose.getIntrinsicHeight());
		text.iconRotate = getResources().getDrawable(R.drawable.icon_rotate);
		text.iconRotate.setBounds(0, 0, text.iconRotate.getIntrinsicWidth(), text.iconRotate.getIntrinsicHeight());
		text.iconZoom = getResources().getDrawable(R.drawable.icon_resize);
		text.iconZoom.setBounds(0, 0, text.iconZoom.getIntrinsicWidth(), text.iconZoom.getIntrinsicHeight());
		text.paddingLeft = text.paddingRight = text.iconZoom.getBounds().width() / 2;
		text.paddingTop = text.paddingBottom = text.iconZoom.getBounds().height() / 2;
		text.layout = new DynamicLayout(text.text().toString(), text.paint,
				text.contentWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
		
		text.height = text.layout.getHeight() + text.iconClose.getIntrinsicHeight();
	}

	public void clearData() {
		mTexts.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Items are drawn in list order, so later items sit on top; the hit test in onTouchEvent
		// walks the list in reverse to match.
		for (int i = 0; i < mTexts.size(); i++) {			
			boolean isActive = mTexts.get(i) == mTextItemActive ? true : false;
			if (isActive) onDrawItem(canvas, mTexts.get(i));
			else onDrawItemInActive(canvas, mTexts.get(i));
		}
	}

	public List<TextItem> getTexts() {
		return mTexts;
	}

	/**
	 * Export draws every item through the inactive path, scaled by ratio, whether or not it is the
	 * active item.
	 */
	public void exportDraw(Canvas canvas, float ratio) {		
		for (int i = 0; i < mTexts.size(); i++) {			
			onDrawItemInActive(canvas, mTexts.get(i), ratio);
		}
	}

	/**
	 * Export variant that offsets items by shiftDistance, with the orientation passed on to the
	 * base class.
	 */
	public void exportDraw(Canvas canvas, float shiftDistance, boolean isLandscape) {
		
		for (int i = 0; i < mTexts.size(); i++) {			
			onDrawItemInActive(canvas, mTexts.get(i), shiftDistance, isLandscape);
		}
	}

	public Action getActionListener() {
		return mActionListener;
	}

	public StitchLayout getStitchLayout() {
		return mStitchLayout;
	}
	public TextItem getTextItemActive() {
		return mTextItemActive;
	}

	/**
	 * Returns null when the list is empty.
	 */
	public TextItem getTextItemLast() {
		return mTexts.size() > 0 ? mTexts.get(mTexts.size() - 1) : null;
	}
	
	public void setAction(TapAction action) { mAction = action; }
	public TapAction getAction() { return mAction; }

	// Binary search for the text size whose measured width fits the target width
	private float getTextSize(Paint p, Resources resources, String text, float targetWidth, float low, float high) {
		// Each call sets the paint to mid, measures the text with 10% added, and recurses into the
		// lower half if too wide or the upper half if too narrow. For a range of 0 to 300 it takes
		// about ten calls to get under 0.5 px. The paint is left at the last size tried, so
		// callers apply the returned size afterwards.
		float mid = (low + high) / 2;
		Logger.d("Text sizelow: " + low + "- high: " + high + " mid: " + mid);
		p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid,
				resources.getDisplayMetrics()));
		float textWidth = (float)(p.measureText(text)* 1.1);
		// low is only ever raised to a size whose padded width was below the target (or stays at
		// 0), so returning it keeps the text within the width.
		if (high - low < 0.5) {
			mid = low;
		} else if (textWidth > targetWidth) {
			mid = getTextSize(p, resources, text, targetWidth, low, mid);
		} else if (textWidth < targetWidth) {
			mid = getTextSize(p, resources, text, targetWidth, mid, high);
		}
		return mid;
	}

	public boolean hasTextItemActive() {
		return mTextItemActive != null;
	}

	public void hideKeyboard() {
		// Hides the keyboard only when the input method is active for the stitch layout.
		if (mInputManager != null && mStitchLayout != null && mInputManager.isActive(mStitchLayout)) {
			mInputManager.hideSoftInputFromWindow(mStitchLayout.getWindowToken(), 0);
		}
	}

	@Override
	public void init() {
		
		// Called from the constructor; focusability lets this view receive key events such as the
		// back key in onKeyUp.
		mTexts = new ArrayList<TextItem>();
		setFocusable(true);
		setFocusableInTouchMode(true);		
		mLinePaint = new Paint();
		mLinePaint.setColor(Color.WHITE);
		mLinePaint.setStrokeWidth(mLineWidth);
		mInputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// The timer starts here and is cancelled on detach; a cancelled java.util.Timer cannot be
		// rescheduled, so the repaint does not resume if the view is attached again.
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(mRunnableInvalidate, TIME_CURSOR_UPDATE, TIME_CURSOR_UPDATE);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTimer.cancel();
	}
	
	@Override
	public void invalidate() {
		// With a stitch layout set, the whole stitched composition repaints instead of only this
		// view.
		if (mStitchLayout != null) {
			mStitchLayout.invalidate();
		} else {
			super.invalidate();
		}
	}
	
	@Override
	public void postInvalidate() {
		if (mStitchLayout != null) {
			mStitchLayout.postInvalidate();
		} else {
			super.postInvalidate();
		}
	}

	@Override
	public void onDrawBorders(Canvas canvas, BaseItem t) {
		// Both margins are zero, so the four lines trace the content box from 0 to contentWidth
		// and 0 to contentHeight in the canvas's current coordinates.
		int mBorderMarginX = 0;
		int mBorderMarginY = 0;
		
		canvas.drawLine(mBorderMarginX, mBorderMarginY, mBorderMarginX, t.contentHeight() - mBorderMarginY, mLinePaint);
		canvas.drawLine(t.contentWidth() - mBorderMarginX, mBorderMarginY, t.contentWidth() - mBorderMarginX, t.contentHeight()
				- mBorderMarginY, mLinePaint);
		canvas.drawLine(mBorderMarginX, mBorderMarginY, t.contentWidth() - mBorderMarginX, mBorderMarginY, mLinePaint);
		canvas.drawLine(mBorderMarginX, t.contentHeight() - mBorderMarginY, t.contentWidth() - mBorderMarginX, t.contentHeight()
				- mBorderMarginY, mLinePaint);
	}

	@Override
	public void onDrawClose(Canvas canvas, BaseItem t) {
		canvas.save();
		// Close icon sits in the top-right corner of the item's full width; rotate goes
		// bottom-left, resize bottom-right and edit top-left.
		canvas.translate(t.width - t.iconClose.getIntrinsicWidth(), 0);
		t.iconClose.draw(canvas);
		canvas.restore();
	}

	@Override
	public void onDrawRotate(Canvas canvas, BaseItem t) {
		canvas.save();
		canvas.translate(0, t.height - t.iconRotate.getIntrinsicHeight());
		t.iconRotate.draw(canvas);
		canvas.restore();
	}
	
	protected void onDrawItemInActive(Canvas canvas, TextItem t, float ratio) {
		// The typeface is refreshed from the item's font before exporting, so the export uses the
		// chosen font.
		if (t.font != null) {
				t.paint.setTypeface(t.font.getTypeface(getContext()));
		}
		super.onDrawItemInActive(canvas, t, ratio);
	}
	protected void onDrawItemInActive(Canvas canvas, TextItem t, float shiftDistance, boolean isLandscape) {
		if (t.font != null) {
			t.paint.setTypeface(t.font.getTypeface(getContext()));
		}
		super.onDrawItemInActive(canvas, t, shiftDistance, isLandscape);
	}

	@Override
	public void drawCanvas(Canvas canvas, BaseItem item) {
		// Only TextItem instances can reach this cast.
		TextItem ti = (TextItem)item;
		ti.layout.draw(canvas);
	}

	@Override
	public void onDrawZoom(Canvas canvas, BaseItem t) {
		canvas.save();
		canvas.translate(t.width - t.iconZoom.getIntrinsicWidth(), t.height - t.iconZoom.getIntrinsicHeight());
		t.iconZoom.draw(canvas);
		canvas.restore();
	}
	
	@Override
	public void onDrawEdit(Canvas canvas, BaseItem t) {
		canvas.save();
		canvas.translate(0, 0);
		t.iconEdit.draw(canvas);
		canvas.restore();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		float originalCoordX = event.getX();
		float originalCoordY = event.getY();	
		if(mTexts.size() > 0) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Tests from the last item drawn, the topmost one, down to the first.
				for (int i = mTexts.size() - 1; i >= 0; i--) {
					final TextItem item = mTexts.get(i);
					// Map the touch-point to an non-rotated point so we can do our bounds-test below
					float[] pts = {originalCoordX, originalCoordY};
					mMatrixBlank.reset();
					mMatrixRotate.reset();
					// Inverse rotation about the item's centre maps the touch into the item's
					// unrotated frame; for an item turned 90°, the touch is turned back by -90°.
					mMatrixRotate.setRotate(item.angle, item.getCenterX(), item.getCenterY());					
					mMatrixRotate.invert(mMatrixBlank);
					mMatrixBlank.mapPoints(pts);
					// Each item maps from the original coordinates, so the mappings don't build up
					// across the loop, and later checks in this call read the mapped point.
					event.setLocation(pts[0], pts[1]);
					
					// Items are tested from the top one drawn down, and the first hit wins and
					// becomes the active item.
					if (!item.isInSideItem(event.getX(), event.getY())) {						
						continue;
					} else {
						mFound = true;
						mTextItemActive = item;
					}
					
					// Rotate is checked before close, so where the two overlap rotate wins.
					if(item.isIconRotate(event.getX(), event.getY())) {
						mAction = TapAction.ROTATE;
						break;
					}
					
					if (item.isIconClose(event.getX(), event.getY())) {
						mAction = TapAction.CLOSE;
						// Removing the item may reset the overlay; returning at once skips the tap
						// and double-tap handling below.
						removeText(i);
						mTextItemActive = null;
						mFound = false;
						hideKeyboard();
						invalidate();
						if (mActionListener != null)
						mActionListener.onIconClose();
						return true;
					} else if (item.isIconZoom(event.getX(), event.getY())) {
						mAction = TapAction.ZOOM;
						mInitialWidth = item.width;
						mInitialHeight = item.height;
					} else if (item.isIconEdit(event.getX(), event.getY())) {
						mAction = TapAction.EDIT;
						if (mActionListener != null)
						mActionListener.onIconEdit();
						// mFound stays true, so later events of this gesture run with the EDIT
						// action.
						return true;
					} else {
						mAction = TapAction.MOVE;
					}					
					break;
				}
			} 
		}
		// Only gestures that hit an item on ACTION_DOWN are handled here.
		if (mTextItemActive != null && mFound) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// Double tap means this ACTION_UP came within the double-tap timeout of the
				// previous one; with a 300 ms timeout, ups at 1000 and 1250 ms give TEXT, even if
				// the first up was on another item.
				if (SystemClock.uptimeMillis() - mPreviousTapUpTime <= ViewConfiguration.getDoubleTapTimeout() && mFound) {
					mAction = TapAction.TEXT;
					if (mActionListener != null) {
						mActionListener.onDoubleTap();
					}
				} else {
					// A plain tap notifies the listener, except after the edit icon, which was
					// already reported.
					if(mActionListener != null && mAction != TapAction.EDIT) mActionListener.onTap();
				}
				mPreviousTapUpTime = SystemClock.uptimeMillis();
				mCoordX = -1;
				mCoordY = -1;
				mFound = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				mCoordX = -1;
				mCoordY = -1;
				mFound = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// First move of the gesture only sets the anchor point; EDIT also repaints here.
				if (mCoordX == -1 || mCoordY == -1) {
					if (mAction == TapAction.EDIT) {
						invalidate();
					}
					mCoordX = event.getX();
					mCoordY = event.getY();
					break;
				}

				if (mAction == TapAction.MOVE) {
					// Offsets are measured from the previous move point and truncated to whole
					// pixels before moving the item.
					final int difx = (int) (event.getX() - mCoordX);
					final int dify = (int) (event.getY() - mCoordY);
					final int x = mTextItemActive.x + difx;
					final int y = mTextItemActive.y + dify;
					mTextItemActive.x = x;
					mTextItemActive.y = y;
					invalidate();
				} else if (mAction == TapAction.ROTATE) {
					// Angle from the item's centre to the finger, minus the angle from the centre
					// to the rotate icon's resting centre. For 200x100 with a 40x40 icon, that
					// offset is (-80, 30), about 159.4°, so a finger at the icon gives 0°.
					mTextItemActive.angle = (int)(Math.toDegrees(Math.atan2(event.getY() - (mTextItemActive.y + (mTextItemActive.height / 2)), event.getX()
							- (mTextItemActive.x + (mTextItemActive.width / 2))))
							- Math.toDegrees(Math.atan2(mTextItemActive.height - mTextItemActive.iconRotate.getIntrinsicHeight() / 2 - (mTextItemActive.height / 2), mTextItemActive.iconRotate.getIntrinsicWidth() / 2
									 - (mTextItemActive.width / 2))));

					invalidate();
				} else if (mAction == TapAction.ZOOM) { /* resizing */
					/* resize manually */
					if (event.getX() - mTextItemActive.x - (mInitialWidth / 2) < 0)
						return true;
					// The check above stops resizing while the finger is left of the initial
					// horizontal centre. a is the initial half-diagonal; b is the finger's
					// distance from that centre.
					final float oldx = (mInitialWidth / 2);
					final float oldy = (mInitialHeight / 2);
					final float newx = (event.getX() - mTextItemActive.x - (mInitialWidth / 2));
					final float newy = (event.getY() - mTextItemActive.y - (mInitialHeight / 2));
					final double a = Math.sqrt((oldx * oldx) + (oldy * oldy));
					final double b = Math.sqrt((newx * newx) + (newy * newy));
					// The square root damps growth: 400x200 gives a≈223.6; a finger 447.2 away
					// makes b/a=2, s≈1.414, and a width of about 565.
					double s = Math.sqrt(b / a);
					// Clamps so the width never drops below 100 px; the result is applied to
					// mInitialWidth.
					if (mInitialWidth * s < 100) {
						s = 100d / mInitialWidth;
					}
					mTextItemActive.width = (int)(mInitialWidth * s);
					// The text size is refitted to the new content width, searching from 0 up to
					// the screen width.
					float high = SharedConstants.SCREEN_WIDTH;
					float low = 0;					
					float textSize = getTextSize(mTextItemActive.paint, getResources(), 
							mTextItemActive.text().toString(), mTextItemActive.contentWidth(), low, high);
					mTextItemActive.paint.setTextSize( textSize	);
					mTextItemActive.updateLayout();					
					// Height follows the new layout, as in addText.
					mTextItemActive.height = mTextItemActive.layout.getHeight() + mTextItemActive.iconClose.getIntrinsicHeight();
					invalidate();
				}
				// The anchor is updated after every move so the next offset is relative to this
				// one.
				mCoordX = event.getX();
				mCoordY = event.getY();
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			}
			ret = true;
		} else {

			// A miss (or an empty list) clears the action and asks the stitch layout to drop
			// focus; this runs on every unhandled event and needs setStitchLayout to have been
			// called.
			mAction = null;
			mStitchLayout.clearFocusTextOverlay();
			invalidate();
		}

		return ret;
	}

	
	/**
	 * Removing the last item also clears the active item and action via reset().
	 */
	public void removeText(int index) {
		mTexts.remove(index);
		if (mTexts.size() == 0) {
			reset();
		}
	}
	/**
	 * Removes only the first entry that is the same object; it neither resets nor clears the
	 * active item.
	 */
	public void removeText(TextItem deleteItem) {
		
		for (int i = 0; i < mTexts.size(); i++) {
			TextItem item = mTexts.get(i);
			if (deleteItem == item) {
				mTexts.remove(i);
				
				break;
			}
		}
	}
	public void reset() {
		mAction = null;
		mTextItemActive = null;
	}

	public void setActionListener(Action actionListener) {
		this.mActionListener = actionListener;
	}

	public void setStitchLayout(StitchLayout stitchLayout) {
		this.mStitchLayout = stitchLayout;
	}
	

	public void setTextItemActive(TextItem textItemActive) {
		this.mTextItemActive = textItemActive;
	}

	/**
	 * Callbacks for taps, double taps, the close and edit icons, and the back key hiding the
	 * keyboard.
	 */
	public interface Action {
		void onDoubleTap();
		void onIconClose();
		void onIconEdit();
		void onKeyboardHide();
		void onTap();		
	}

}
