/*
 * Splits its area into photo cells described by the nested JSON array of a Stitch model, and lays
 * out one ZoomableView child per leaf. It draws a border bitmap beneath the cells and text and
 * sticker overlays above them. Touches go to the overlays first and reach the cells only when no
 * overlay takes them or holds an active item. Filters and adjustments run on a serial AsyncTask
 * queue for either the active cell or every cell, depending on applyAllCells. Export draws a
 * composite on a worker thread and saves it as a JPEG. onLayout calls the listener without a null
 * check, so setOnActionHandler should come before the first layout.
 */
package com.nordefen.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.nordefen.SharedConstants;
import com.nordefen.activity.MainActivityBase;
import com.nordefen.model.Overlay;
import com.nordefen.model.Stitch;
import com.nordefen.model.StitchManager;
import com.nordefen.util.Logger;
import com.nordefen.util.RSFilterUtil;
import com.nordefen.util.Util;
import com.munkee.nordefen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.json.JSONArray;

/**
 * Each cell is a ZoomableView child tagged "image<n>" in leaf order, and this layout is the click
 * listener and tap delegate for every cell.
 */
public class StitchLayout extends ViewGroup implements
        View.OnClickListener, ZoomableView.ActionTapDetection {
    /**
     * Dismissed by RestoreCollageTask once the cell at the last model position is restored.
     */
    private ProgressDialog progress;
    /**
     * Set after the first layout pass; from then on createViewsAndSetOnLayout reuses existing
     * children by index instead of adding new ones, as long as enough children exist.
     */
    private boolean mCreated;
    private TextOverlay mTextOverlay;
    private StickerOverlay mStickerOverlay;
    /**
     * Its getModel() array defines the cell grid and getCount() the number of cells; onLayout
     * loads StitchManager.getStich(0) when it is still null.
     */
    private Stitch mData;
    /**
     * Running leaf counter for the recursive layout passes, reset to 0 before each pass, so it
     * maps each leaf to a child index and to its tag.
     */
    private int mCurrentIndex;
    /**
     * May point at a view that was since removed; getActiveSlot checks the parent and falls back
     * to the first child.
     */
    private ZoomableView mActiveSlot;
    private LayoutEventListener mOnLayoutEventListenerHandler;

    /**
     * Spacing values in dp, converted with Util.dptopx on every layout; setStitchSize sets all
     * five together.
     */
    private int mMarginPhoto = 0;
    private int mPaddingBottom = 0;
    private int mPaddingLeft = 0;
    private int mPaddingRight = 0;
    private int mPaddingTop = 0;

    /**
     * One GPUImage instance shared by every cell, created lazily in setGPUImageFilter and dropped
     * by reset and resetLayer.
     */
    private GPUImage mGPUImage;
    private GPUImageFilter mGPUImageFilter;

    private Paint mPaint = new Paint();
    /**
     * Owned by this layout: setBorder recycles the previous bitmap when a different one is set.
     */
    private Bitmap mBorder;
    /**
     * Center-crop mapping of the border onto a SCREEN_WIDTH square, rebuilt by setBorder.
     */
    private Matrix mBorderMatrix = new Matrix();
    /**
     * Read by FilterWorkerTask when the task runs, not when it is queued.
     */
    private int mRSFilterLUTIndex;

    /**
     * UI selection state that is only stored and returned here; reset and resetLayer put these
     * back to their defaults.
     */
    private int filterPosition = 0;
    private int borderPosition = -1;
    private int borderPackagePosition = 1;
    private int overlayPosition = 0;
    private int overlayPackagePosition = 0;
    private String mBorderPackageName;
    private boolean instaSized = true;
    private boolean disabledFull = false;
    private boolean stretchModeNext = false;
    private boolean isBorderBlur = false;


    /**
     * Chooses whether filter, adjust and overlay calls touch every child or only the active slot;
     * onSingleTap toggles it.
     */
    private boolean applyAllCells;
    private boolean showActiveCell;

    // background
    private Uri borderUri;
    /**
     * In onMeasure, true asks for a square; false uses bestStitchHeight when it is positive.
     */
    private boolean isSquare = true;
    private int bestStitchHeight;
    private Stitch backupStichData;
    private List<Uri> backupUri;
    private List<Matrix> backupMatrix;
    private int backupStitchSize;

    // touch listener
    private boolean allowDragPhotos = true;
    private boolean allowZoomPhotos = true;
    private boolean doubleTapAllowed = true;
    /**
     * Zoom limits and the drag/zoom flags are passed only to the ZoomableView constructor, so
     * changing them affects cells created afterwards, not existing ones.
     */
    private float highZoomLim = 8.0f;
    private float lowZoomLim = 0.4f;

    public boolean isSquare() {
        return isSquare;
    }

    public void setIsSquare(boolean isSquare) {
        this.isSquare = isSquare;
    }

    public int getBestStitchHeight() {
        return bestStitchHeight;
    }

    public void setBestStitchHeight(int bestStitchHeight) {
        this.bestStitchHeight = bestStitchHeight;
    }

    public float getHighZoomLim() {
        return highZoomLim;
    }

    public void setHighZoomLim(float highZoomLim) {
        this.highZoomLim = highZoomLim;
    }

    public float getLowZoomLim() {
        return lowZoomLim;
    }

    public void setLowZoomLim(float lowZoomLim) {
        this.lowZoomLim = lowZoomLim;
    }

    public boolean isAllowDragPhotos() {
        return allowDragPhotos;
    }

    public void setAllowDragPhotos(boolean allowDragPhotos) {
        this.allowDragPhotos = allowDragPhotos;
    }

    public boolean isAllowZoomPhotos() {
        return allowZoomPhotos;
    }

    public void setAllowZoomPhotos(boolean allowZoomPhotos) {
        this.allowZoomPhotos = allowZoomPhotos;
    }

    public boolean isDoubleTapAllowed() {
        return doubleTapAllowed;
    }

    public void setDoubleTapAllowed(boolean doubleTapAllowed) {
        this.doubleTapAllowed = doubleTapAllowed;
    }

    public Uri getBorderUri() {
        return borderUri;
    }

    public void setBorderUri(Uri borderUri) {
        this.borderUri = borderUri;
    }

    public boolean isBorderBlur() {
        return isBorderBlur;
    }

    public void setIsBorderBlur(boolean isBorderBlur) {
        this.isBorderBlur = isBorderBlur;
    }

    public boolean isInstaSized() {
        return instaSized;
    }

    public void setInstaSized(boolean instaSized) {
        this.instaSized = instaSized;
    }

    public boolean isDisabledFull() {
        return disabledFull;
    }

    public void setDisabledFull(boolean disabledFull) {
        this.disabledFull = disabledFull;
    }

    public boolean isStretchModeNext() {
        return stretchModeNext;
    }

    public void setStretchModeNext(boolean stretchModeNext) {
        this.stretchModeNext = stretchModeNext;
    }

    /**
     * Both overlays are built from the same attributes and given a back reference to this layout.
     * The paint smooths scaled bitmap drawing, and focusability lets key events and the soft
     * keyboard reach the text overlay.
     */
    public StitchLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextOverlay = new TextOverlay(context, attrs);
        mTextOverlay.setStitchLayout(this);
        mStickerOverlay = new StickerOverlay(context, attrs);
        mStickerOverlay.setStitchLayout(this);

        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);

        requestFocus();

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * The index is stored before the tasks are queued because each task reads the field when it
     * runs; a second call made before a queued task starts makes that task use the newer index.
     */
    public void setRSFilter(int lutIndex) {
        mRSFilterLUTIndex = lutIndex;

        if (applyAllCells)
            applyFilterForAllCells();
        else
            applyFilterForOneCell(getActiveSlot());
    }

    /**
     * SERIAL_EXECUTOR runs the tasks one at a time in submission order, so cells are filtered in
     * child order and never in parallel.
     */
    private void applyFilterForOneCell(ZoomableView iv) {
        new FilterWorkerTask().executeOnExecutor(
                AsyncTask.SERIAL_EXECUTOR, iv);
    }

    private void applyFilterForAllCells() {
        for (int i = 0; i < getChildCount(); i++) {
            applyFilterForOneCell((ZoomableView) getChildAt(i));
        }
    }

    /**
     * The value and progress are recorded on each cell synchronously; only the recomputation
     * happens in the background.
     */
    public void applyAdjust(RSFilterUtil.AdjustType adjustType, float value, int progress) {
        if (applyAllCells)
            applyAdjustForAllCells(adjustType, value, progress);
        else
            applyAdjustForOneCell(getActiveSlot(), adjustType, value, progress);
    }

    /**
     * setAdjust with arguments records the setting on the calling thread; the no-argument
     * setAdjust in AdjustWorkerTask applies it off that thread.
     */
    private void applyAdjustForOneCell(ZoomableView cell,
                                       RSFilterUtil.AdjustType adjustType, float value, int progress) {
        cell.setAdjust(adjustType, value, progress);
        new AdjustWorkerTask().executeOnExecutor(
                AsyncTask.SERIAL_EXECUTOR, cell);
    }

    private void applyAdjustForAllCells(RSFilterUtil.AdjustType adjustType, float value,
                                        int progress) {
        for (int i = 0; i < getChildCount(); i++) {
            applyAdjustForOneCell((ZoomableView) getChildAt(i), adjustType,
                    value, progress);
        }
    }

    /**
     * Runs synchronously with no task; the same Overlay instance is handed to each affected cell.
     */
    public void setOverlay(Overlay overlay) {
        if (applyAllCells) {
            for (int i = 0; i < getChildCount(); i++) {
                ZoomableView cell = (ZoomableView) getChildAt(i);
                cell.setOverlay(overlay);
            }
        } else {
            getActiveSlot().setOverlay(overlay);
        }
    }

    public int getRSFilter() {
        return mRSFilterLUTIndex;
    }

    /**
     * Unlike the RS filter, this always goes to every child whatever applyAllCells says. A null
     * filter also resets filterPosition to 0, and cells created later get mGPUImageFilter when it
     * is non-null.
     */
    public void setGPUImageFilter(GPUImageFilter gpuImageFilter) {

        if (gpuImageFilter == null)
            filterPosition = 0;
        if (mGPUImage == null)
            mGPUImage = new GPUImage(getContext());

        mGPUImageFilter = gpuImageFilter;

        for (int i = 0; i < getChildCount(); i++) {
            ZoomableView cell = (ZoomableView) getChildAt(i);
            cell.setGpuImage(mGPUImage);
            cell.setGpuImageFilter(gpuImageFilter);
        }
        invalidate();
    }

    /**
     * Keyboard input for this view is handled by the text overlay, so soft-keyboard typing edits
     * its text items.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return mTextOverlay.onCreateInputConnection(outAttrs);
    }

    /**
     * Both overlays see every key-up and their results are ignored; the return value comes from
     * the superclass alone.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mTextOverlay != null) {
            mTextOverlay.onKeyUp(keyCode, event);
        }
        if (mStickerOverlay != null) {
            mStickerOverlay.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The text overlay gets the pre-IME event through onKeyPreIme, while the sticker overlay
     * receives it through its onKeyUp method.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (mTextOverlay != null) {
            mTextOverlay.onKeyPreIme(keyCode, event);
        }
        if (mStickerOverlay != null) {
            mStickerOverlay.onKeyUp(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Each overlay is told about the detach after the superclass has handled it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mTextOverlay.onDetachedFromWindow();
        mStickerOverlay.onDetachedFromWindow();
    }

    /**
     * Recursively splits the rectangle among the entries of ar, alternating direction at each
     * nesting level. For example, a 1000 px width with 3 entries and a 10 px margin gives w =
     * (1000 - 20) / 3 = 326, lefts at l, l+336 and l+672, and the last right edge at l+998; the 2
     * px remainder of the integer division stays empty.
     */
    void createViewsAndSetOnLayout(JSONArray ar, boolean hor, boolean changed,
                                   int l, int t, int r, int b) throws Exception {
        for (int i = 0; i < ar.length(); i++) {
            int left = l;
            int right = r;
            int top = t;
            int bottom = b;

            int pxMaginPhoto = Util.dptopx(mMarginPhoto);

            if (hor) {
                int w = (r - l - (ar.length() - 1) * pxMaginPhoto)
                        / ar.length();
                left = l + (w + pxMaginPhoto) * i;
                right = left + w;
            } else {
                int h = (b - t - (ar.length() - 1) * pxMaginPhoto)
                        / ar.length();
                top = t + (h + pxMaginPhoto) * i;
                bottom = top + h;
            }

            // A nested array is a sub-grid that fills this slot and is split in the perpendicular
            // direction.
            if (ar.get(i) instanceof JSONArray) {
                createViewsAndSetOnLayout(ar.getJSONArray(i), !hor, changed,
                        left, top, right, bottom);
            } else {
                // Reuses the child at the current leaf index once cells exist, keeping its photo
                // but re-fitting it to the new bounds.
                if (mCreated && getChildCount() > mCurrentIndex) {
                    ZoomableView view = (ZoomableView) getChildAt(mCurrentIndex);
                    // reset all - pinch
                    view.resetTools(view.getRotationAngle());
                    view.layout(left, top, right, bottom);
                    // The add-photo hint is shown only when the model has more than one cell.
                    view.setShowTextAddPhoto(mData.getCount() > 1);
                    //reset degrees
                    view.getImgMatrix().postRotate(view.getRotationAngle(), (float) view.getWidth() / 2, (float) view.getHeight() / 2);
                } else {
                    // The zoom and drag settings are fixed at construction, so a new cell takes
                    // the values current at this moment.
                    ZoomableView view = new ZoomableView(getContext(), allowZoomPhotos, allowDragPhotos, lowZoomLim, highZoomLim);
                    view.setGpuImage(mGPUImage);
                    view.setDoubleTapDelegate(this);
                    view.setOnClickListener(StitchLayout.this);
                    // The tag lets applyViewsAndSetOnLayout find this cell again with
                    // findViewWithTag.
                    view.setTag(String.format("image%s", mCurrentIndex));
                    view.setShowTextAddPhoto(mData.getCount() > 1);
                    if (mGPUImageFilter != null)
                        view.setGpuImageFilter(mGPUImageFilter);
                    addView(view);
                    measureChild(view, right - left, bottom - top);
                    view.resetTools();
                    view.layout(left, top, right, bottom);
                }
                // Only leaves advance the index, so child order equals the depth-first order of
                // the leaves in the model.
                mCurrentIndex++;
            }
        }
    }

    /**
     * Padding applies only when the model has more than one cell; a single cell fills the whole
     * bounds. The overlays always cover the full bounds. The listener is notified after every
     * pass, not only the first. Any exception from JSON access, casts or a missing listener is
     * logged and swallowed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            if (mData == null)
                mData = StitchManager.getStich(0);
            mTextOverlay.layout(l, t, r, b);
            mStickerOverlay.layout(l, t, r, b);
            // Must start at 0 so the traversal maps the first leaf to child 0.
            mCurrentIndex = 0;

            if (mData.getCount() > 1) {
                createViewsAndSetOnLayout(mData.getModel(), true, changed, l
                                + Util.dptopx(mPaddingLeft), t + Util.dptopx(mPaddingTop),
                        r - Util.dptopx(mPaddingRight),
                        b - Util.dptopx(mPaddingBottom));
            } else {
                createViewsAndSetOnLayout(mData.getModel(), true, changed, l, t,
                        r, b);
            }
            Logger.i();
            mCreated = true;
            mOnLayoutEventListenerHandler.onCreatedAllCells();

        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Both overlays always see the event, because the two checks do not short-circuit. The cells
     * get it only when no overlay consumed it and neither overlay has an active item; otherwise
     * the event is reported as handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean rv = false;
        final float originalCoordX = ev.getX();
        final float originalCoordY = ev.getY();

        if (mTextOverlay.onTouchEvent(ev) == true) {
            rv = true;
        }

        if (mStickerOverlay.onTouchEvent(ev) == true) {
            rv = true;
        }

        if (!rv && !mTextOverlay.hasTextItemActive() && !mStickerOverlay.hasStickerItemActive()) {
            // Restores the original coordinates so any change an overlay made to the event's
            // location does not shift the cells' touch handling.
            ev.setLocation(originalCoordX, originalCoordY);
            rv = super.dispatchTouchEvent(ev);
        } else {
            // an overlay consumes the event or has an active item
            rv = true;
        }

        return rv;
    }

    /**
     * The arguments are compared and passed on as given. In square mode, a width no larger than
     * the height gives a width-by-width square and anything else passes both through. In
     * non-square mode, a positive bestStitchHeight replaces the height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(Math.min(widthMeasureSpec, heightMeasureSpec),
                Math.min(widthMeasureSpec, heightMeasureSpec));

        if (isSquare == false) {
            if (bestStitchHeight <= 0) {
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            } else {
                setMeasuredDimension(widthMeasureSpec, bestStitchHeight);
            }
        } else {
            if (widthMeasureSpec <= heightMeasureSpec) {
                setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
            } else {
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            }
        }

    }

    /**
     * Does not lay out again by itself; invalidateData trims surplus cells and requests the new
     * layout.
     */
    public void setData(Stitch s) {
        mData = s;
    }

    /**
     * Removes surplus children from the end so the child count does not exceed the model count;
     * missing cells are created in the following onLayout. For example, 4 children and a count of
     * 2 gives removeViews(2, 2). A null mData throws here, and the exception is logged.
     */
    public void invalidateData() {
        try {
            if (getChildCount() > mData.getCount()) {
                removeViews(mData.getCount(),
                        getChildCount() - mData.getCount());
            }

            requestLayout();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /*
     * Lays out the cells again for the current margin and padding without
     * measuring the layout again.
     */
    void invalidateStitchMargin() {
        try {
            // The bounds used are a SCREEN_WIDTH square minus padding rather than the view's own
            // bounds, and padding is applied even for a single cell, unlike onLayout.
            mCurrentIndex = 0;
            applyViewsAndSetOnLayout(mData.getModel(), true, true,
                    Util.dptopx(mPaddingLeft), Util.dptopx(mPaddingTop),
                    SharedConstants.SCREEN_WIDTH - Util.dptopx(mPaddingRight),
                    SharedConstants.SCREEN_WIDTH - Util.dptopx(mPaddingBottom));

        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Uses the same geometry as createViewsAndSetOnLayout, but finds each cell by tag and moves it
     * while keeping its photo fixed on screen instead of resetting its tools.
     */
    void applyViewsAndSetOnLayout(JSONArray ar, boolean hor, boolean changed,
                                  int l, int t, int r, int b) throws Exception {
        for (int i = 0; i < ar.length(); i++) {
            int left = l;
            int right = r;
            int top = t;
            int bottom = b;

            int pxMaginPhoto = Util.dptopx(mMarginPhoto);

            if (hor) {
                int w = (r - l - (ar.length() - 1) * pxMaginPhoto)
                        / ar.length();
                left = l + (w + pxMaginPhoto) * i;
                right = left + w;
            } else {
                int h = (b - t - (ar.length() - 1) * pxMaginPhoto)
                        / ar.length();
                top = t + (h + pxMaginPhoto) * i;
                bottom = top + h;
            }

            if (ar.get(i) instanceof JSONArray) {
                applyViewsAndSetOnLayout(ar.getJSONArray(i), !hor, changed,
                        left, top, right, bottom);
            } else {
                // The tag lookup ties the cell to its leaf index regardless of its current
                // position among the children.
                ZoomableView view = (ZoomableView) findViewWithTag(String
                        .format("image%s", mCurrentIndex));

                /**
                 * Keep the photo in place while its cell moves.
                 */
                if (view != null) {
                    view.backupMatrix();
                    // The old origin is captured before layout so the shift of the cell can be
                    // undone in the photo matrix.
                    int oldLeft = view.getLeft();
                    int oldTop = view.getTop();
                    view.layout(left, top, right, bottom);
                    // The matrix saved before layout is put back, then translated by the old
                    // origin minus the new one; a cell whose left edge moves from 10 to 20 gets a
                    // -10 translation, so the photo stays where it was on screen.
                    view.restoreMatrix();

                    // Re-adjust scroll.
                    view.matrix.postTranslate(oldLeft - left, oldTop - top);
                    view.invalidate();
                    mCurrentIndex++;
                } else {
                    // With no tagged cell, a new cell is created when the index is beyond the
                    // children; otherwise the child already at that index is reused and moved.
                    if (getChildCount() <= mCurrentIndex) {
                        view = new ZoomableView(getContext(), allowZoomPhotos, allowDragPhotos, lowZoomLim, highZoomLim);
                        view.setGpuImage(mGPUImage);
                        view.setDoubleTapDelegate(this);
                        view.setOnClickListener(StitchLayout.this);
                        view.setTag(String.format("image%s", mCurrentIndex));
                        view.setShowTextAddPhoto(mData.getCount() > 1);
                        if (mGPUImageFilter != null)
                            view.setGpuImageFilter(mGPUImageFilter);
                        addView(view);
                        measureChild(view, right - left, bottom - top);
                    } else {
                        view = (ZoomableView) getChildAt(mCurrentIndex);
                        view.setShowTextAddPhoto(mData.getCount() > 1);
                    }

                    view.layout(left, top, right, bottom);
                    mCurrentIndex++;
                }
            }
        }
    }

    /**
     * onCreatedAllCells fires after each layout pass, onChangedActiveSlot from setActiveSlot, and
     * onClickSlot from an allowed double tap.
     */
    public static interface LayoutEventListener {
        void onCreatedAllCells();

        void onChangedActiveSlot();

        void onClickSlot(ZoomableView slot);
    }

    public void setOnActionHandler(LayoutEventListener l) {
        mOnLayoutEventListenerHandler = l;
    }

    /**
     * Null is accepted. The listener is notified and every cell is redrawn even when the slot does
     * not change, so the active-cell highlight always refreshes.
     */
    public void setActiveSlot(ZoomableView view) {
        Logger.d("Set active slot "
                + (view == null ? "null" : view.hashCode()));

        if (mActiveSlot != view) {
            mActiveSlot = view;
        }

        if (mActiveSlot != null) {
            mActiveSlot.setDoubleTapDelegate(this);
        }
        if (mOnLayoutEventListenerHandler != null) {
            mOnLayoutEventListenerHandler.onChangedActiveSlot();
        }

        invalidateAllCells();
    }

    private void invalidateAllCells() {
        for (int i = 0; i < getChildCount(); i++) {
            ZoomableView cell = (ZoomableView) getChildAt(i);
            cell.invalidate();
        }
    }

    /**
     * A null or detached slot falls back to the first child, which can be null when there are no
     * children. The delegate is reassigned on each call.
     */
    public ZoomableView getActiveSlot() {
        ZoomableView ret;
        if (mActiveSlot == null || mActiveSlot.getParent() == null) {
            // no attached active slot, fall back to the first one
            Logger.i("getting first slot");
            ret = getFirstSlot();
        } else {
            mActiveSlot.setDoubleTapDelegate(this);
            ret = mActiveSlot;
        }

        return ret;
    }

    /**
     * Puts every cell back to zero rotation and its initial matrix.
     */
    public void makeInstaSize() {
        for (int i = 0; i < getChildCount(); i++) {
            ZoomableView iv = (ZoomableView) getChildAt(i);
            iv.setRotationAngle(0);
            iv.setInitialMatrix();
        }
    }

    /**
     * Paired with restoreToolsMatrix, which puts back the matrices saved here for every current
     * child.
     */
    public void backupToolsMatrix() {
        for (int i = 0; i < getChildCount(); i++) {
            ZoomableView iv = (ZoomableView) getChildAt(i);
            iv.backupMatrix();
        }
    }

    public void restoreToolsMatrix() {
        for (int i = 0; i < getChildCount(); i++) {
            ZoomableView iv = (ZoomableView) getChildAt(i);
            iv.restoreMatrix();
        }
    }

    public Bitmap getBorder() {
        return mBorder;
    }

    /**
     * The previous bitmap is recycled unless it is the same object, so callers must not draw the
     * old one after replacing it. Passing null clears the border and leaves the matrix unchanged.
     */
    public void setBorder(Bitmap bitmap) {
        if (mBorder != null && mBorder != bitmap) {
            mBorder.recycle();
        }
        mBorder = bitmap;

        if (mBorder != null) {
            int vwidth = SharedConstants.SCREEN_WIDTH;
            int vheight = SharedConstants.SCREEN_WIDTH;
            int dwidth = bitmap.getWidth();
            int dheight = bitmap.getHeight();

            float scale;
            float dx = 0, dy = 0;

            // Center-crops onto a SCREEN_WIDTH square. With width 1080 and a 2000x1000 bitmap,
            // 2000*1080 > 1080*1000, so scale = 1080/1000 = 1.08 and dx = (1080 - 2160) * 0.5 =
            // -540, which shows the middle 1080 px of the scaled width.
            if (dwidth * vheight > vwidth * dheight) {
                scale = (float) vheight / (float) dheight;
                dx = (vwidth - dwidth * scale) * 0.5f;
            } else {
                scale = (float) vwidth / (float) dwidth;
                dy = (vheight - dheight * scale) * 0.5f;
            }

            mBorderMatrix.setScale(scale, scale);
            // Adding 0.5 before the int cast rounds the offset to the nearest pixel.
            mBorderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

            System.gc();
        }
    }

    /**
     * Returns null when there are no children; that case is only logged, never thrown.
     */
    public ZoomableView getFirstSlot() {
        ZoomableView firstSlot = (ZoomableView) getChildAt(0);
        if (firstSlot != null)
            firstSlot.setDoubleTapDelegate(this);
        else
            Logger.e(new Exception("firstSlot is null"));
        return firstSlot;
    }

    /**
     * Records the active slot only when a listener is set, without notifying it or redrawing,
     * unlike setActiveSlot.
     */
    @Override
    public void onClick(View v) {
        if (mOnLayoutEventListenerHandler != null) {
            mActiveSlot = (ZoomableView) v;
            mActiveSlot.setDoubleTapDelegate(this);
        }
    }

    /**
     * Removing every child makes the next layout build fresh cells: mCreated stays true, but with
     * zero children the create branch is taken. filterPosition ends at 0, setBorder(null) recycles
     * the current border, and cells created before the next setGPUImageFilter get a null GPUImage.
     */
    public void reset() {
        try {
            Logger.i();
            showActiveCell = false;
            applyAllCells = true;
            borderPackagePosition = 1;
            filterPosition = -1;
            overlayPackagePosition = 0;
            overlayPosition = 0;
            borderPosition = -1;
            removeAllViews();
            mData = StitchManager.getStich(0);
            filterPosition = 0;

            setActiveSlot(null);
            setBorder(null);
            mRSFilterLUTIndex = 0;
            mGPUImage = null;
            mStickerOverlay.clearData();
            mTextOverlay.clearData();
            mBorderPackageName = "";
            instaSized = true;
            disabledFull = false;
            stretchModeNext = false;
            invalidateData();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Keeps the existing cells and disabledFull, unlike reset.
     */
    public void resetLayer() {
        try {
            Logger.i();
            showActiveCell = false;
            applyAllCells = true;
            borderPackagePosition = 1;
            filterPosition = -1;
            overlayPackagePosition = 0;
            overlayPosition = 0;
            borderPosition = -1;
            mData = StitchManager.getStich(0);
            filterPosition = 0;
            // Must run before setActiveSlot(null), because afterwards getActiveSlot would fall
            // back to the first child; this resets only that one cell's RS filter, and does so
            // synchronously.
            getActiveSlot().setRSFilter(0);
            setActiveSlot(null);
            setBorder(null);
            mRSFilterLUTIndex = 0;
            mGPUImage = null;
            mStickerOverlay.clearData();
            mTextOverlay.clearData();
            mBorderPackageName = "";
            instaSized = true;
            stretchModeNext = false;
            invalidateData();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public TextOverlay getTextOverlay() {
        return mTextOverlay;
    }

    public void setTextOverlay(TextOverlay textOverlay) {
        this.mTextOverlay = textOverlay;
    }

    public StickerOverlay getStickerOverlay() {
        return mStickerOverlay;
    }

    public void setStickerOverlay(StickerOverlay stickerOverlayView) {
        this.mStickerOverlay = stickerOverlayView;
    }

    /**
     * Returns true when there are no children, since no cell is missing a bitmap.
     */
    public boolean hasBitmapsInAllSlots() {
        for (int i = 0; i < getChildCount(); i++) {
            if (!((ZoomableView) getChildAt(i)).hasImgBitmap()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drawing order is border, then cells, then text, then stickers, so overlays always appear
     * above the photos.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mBorder != null) {
            canvas.drawBitmap(mBorder, mBorderMatrix, mPaint);
        }

        super.dispatchDraw(canvas);

        mTextOverlay.draw(canvas);
        mStickerOverlay.draw(canvas);
    }

    /**
     * Both callbacks are invoked on the export worker thread, not the UI thread.
     */
    public interface ExportPhotoListener {
        void onSucess(String path);

        void onFail(Exception e);
    }

    /**
     * instaSized chooses a square composite of all cells; otherwise the output takes the first
     * cell's actual image size.
     */
    public void exportImage(final ExportPhotoListener action) {
        if (instaSized) {
            Logger.i("instaSized");
            exportInstaSizedBitmap(action);
        } else {
            Logger.i("full");
            exportFullBitmap(action);
        }
    }

    /**
     * The export size is the larger of IMAGE_QUALITY_DIM and SAMPLE_WIDTH, and ratio maps screen
     * coordinates onto it. With SCREEN_WIDTH 1080 and an export size of 2160, ratio is 2, so a
     * cell spanning 540..1080 on screen spans 1080..2160 in the output.
     */
    void exportInstaSizedBitmap(final ExportPhotoListener action) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    int dimSrc = SharedConstants.SCREEN_WIDTH;
                    final int dimEx = SharedConstants.IMAGE_QUALITY_DIM < SharedConstants.SAMPLE_WIDTH ? SharedConstants.SAMPLE_WIDTH
                            : SharedConstants.IMAGE_QUALITY_DIM;
                    // ratio to convert between the draw view and the output
                    // bitmap image
                    float ratio = (float) dimEx / (float) dimSrc;

                    Bitmap complete = Bitmap.createBitmap(dimEx, dimEx,
                            SharedConstants.DEFAULT_COLOR_RGB);
                    Canvas canvas = new Canvas(complete);

                    // draw the border first if any
                    if (mBorder == null) {
                        // Without a border, the output background is filled with white.
                        canvas.drawColor(getResources().getColor(R.color.white));
                    } else {
                        canvas.drawBitmap(mBorder,
                                convertMatrix(mBorderMatrix, dimSrc, dimEx),
                                mPaint);
                    }

                    System.gc();

                    // draw every cell
                    for (int i = 0; i < getChildCount(); i++) {
                        ZoomableView iv = (ZoomableView) getChildAt(i);
                        // Saving and restoring per cell keeps each cell's translate and clip from
                        // carrying over to the next cell.
                        canvas.save();
                        // get the ratio between iv and the editing iv (which
                        // already converted to dimExport)
                        float subRatio = (float) dimEx
                                / (float) iv.previewQuality;
                        // left to right of the cell on the screen
                        int top = Math.round(iv.getTop() * ratio);
                        int bottom = Math.round(iv.getBottom() * ratio);
                        int left = Math.round(iv.getLeft() * ratio);
                        int right = Math.round(iv.getRight() * ratio);

                        // clip
                        canvas.translate(left, top);
                        canvas.clipRect(0, 0, (right - left), (bottom - top));

                        // The cell matrix is first scaled to export space. The preScale by
                        // 1/subRatio then brings the bitmap loaded for the export size down to the
                        // previewQuality scale the matrix was built for. For example, 2160 / 1080
                        // gives subRatio 2, so each bitmap pixel is halved before the matrix
                        // applies.
                        Matrix m = convertMatrix(iv.getImgMatrix(), dimSrc,
                                dimEx);
                        // resize the matrix to draw on the ratio of the draw
                        // view
                        m.preScale(1 / subRatio, 1 / subRatio);

                        canvas.drawBitmap(iv.getImageFromUri(dimEx, 0), m,
                                mPaint);

                        System.gc();

                        // The cell overlay uses the converted matrix without the subRatio
                        // prescale, inside the same clip.
                        if (iv.getImgOverlay() != null) {
                            canvas.drawBitmap(iv.getImgOverlay(), convertMatrix(
                                    iv.getImgMatrix(), dimSrc, dimEx), iv.getOverlayPaint());
                        }

                        canvas.restore();
                    }


                    // draw text overlay
                    getTextOverlay().exportDraw(canvas, ratio);

                    // draw sticker overlay
                    getStickerOverlay().exportDraw(canvas, ratio);

                    // The text and sticker overlays are drawn at the same ratio before saving; the
                    // saved file path goes to onSucess, and any exception goes to onFail.
                    action.onSucess(saveBitmap(complete));

                } catch (Exception e) {
                    Logger.e(e);
                    action.onFail(e);
                }
            }
        }, "Export instasized bitmap");

        thread.start();
    }

    /**
     * Draws only the first cell's image at its full actual size, with its overlay at the origin.
     * With no children, getChildAt(0) returns null and the resulting exception reaches onFail.
     */
    void exportFullBitmap(final ExportPhotoListener action) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (getChildCount() >= 0) {
                        ZoomableView firstSlot = (ZoomableView) getChildAt(0);
                        // the length is the longest side of the image
                        int controlLength = Math.max(
                                firstSlot.getActualImageHeight(),
                                firstSlot.getActualImageWidth());
                        // Setup the Large image
                        Bitmap complete = Bitmap
                                .createBitmap(
                                        firstSlot.getActualImageWidth(),
                                        firstSlot.getActualImageHeight(),
                                        SharedConstants.DEFAULT_COLOR_RGB);
                        Canvas canvas = new Canvas(complete);
                        System.gc();
                        canvas.save();
                        // controlLength, the longer image side, is the size requested for the
                        // bitmap drawn into the full-size canvas.
                        canvas.drawBitmap(
                                firstSlot.getImageFromUri(controlLength, 0), 0, 0,
                                mPaint);
                        System.gc();

                        if (firstSlot.getImgOverlay() != null) {
                            canvas.drawBitmap(firstSlot.getImgOverlay(), 0, 0,
                                    firstSlot.getOverlayPaint());
                        }
                        canvas.restore();

                        // get the shifted distance
                        float shiftDistance;
                        boolean isLandscape = true;
                        // The overlays were placed relative to this view, so they are shifted by
                        // half the size difference along the image's longer axis. A 1080 px-wide
                        // view over a 3000x4000 portrait image gives -(1080 - 3000) / 2 = 960.
                        if (firstSlot.getActualImageHeight() > firstSlot
                                .getActualImageWidth()) {
                            shiftDistance = -(getWidth() - firstSlot
                                    .getActualImageWidth()) / (float) 2;
                            isLandscape = false;
                        } else {
                            shiftDistance = -(getHeight() - firstSlot
                                    .getActualImageHeight()) / (float) 2;
                            isLandscape = true;
                        }

                        // draw text overlay
                        getTextOverlay().exportDraw(canvas, shiftDistance,
                                isLandscape);

                        // draw sticker overlay
                        getStickerOverlay().exportDraw(canvas, shiftDistance,
                                isLandscape);

                        action.onSucess(saveBitmap(complete));
                    }

                } catch (Exception e) {
                    Logger.e(e);
                    action.onFail(e);
                }
            }
        }, "Export full bitmap");
        thread.start();
    }

    /**
     * setRectToRect between two squares at the origin gives a pure scale of
     * exportWidth/sourceWidth, replacing the copied values. setConcat then applies the view matrix
     * first and the scale after. With 1080 to 2160, a view translation of 100 becomes 200. The
     * argument matrix is left unchanged.
     */
    Matrix convertMatrix(Matrix viewMatrix, int sourceWidth, int exportWidth) {
        Matrix m = new Matrix(viewMatrix);
        // This is the preview image as matrix
        // and map to the bitmap
        RectF viewRect = new RectF(0f, 0f, sourceWidth, sourceWidth);
        RectF drawableRect = new RectF(0f, 0f, exportWidth, exportWidth);
        m.setRectToRect(viewRect, drawableRect, Matrix.ScaleToFit.CENTER);
        m.setConcat(m, viewMatrix);
        return m;
    }

    private String saveBitmap(Bitmap newBitmap)
            throws Exception {
        File myDir = new File(Util.getSaveFolderPath(Util.PARENT_DIR));

        File file = new File(myDir,
                Util.getSaveFileName(Util.PARENT_DIR));
        // An existing file with the generated name is deleted. A failed createNewFile is only
        // logged, because FileOutputStream creates the file anyway or throws.
        if (file.exists())
            file.delete();
        try {
            boolean success = file.createNewFile();
            if (!success) {
                Logger.i("File already exists: " + file.getAbsolutePath());
            }
        } catch (IOException ioe) {
            Logger.i("Cannot create file: " + file.getAbsolutePath());
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 100; the stream is closed in finally, and a failure while closing
            // propagates to the caller.
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            if (out != null)
                out.close();
        }
        System.gc();

        return file.getAbsolutePath();

    }

    /**
     * Sets the active slot directly, without onChangedActiveSlot or a redraw, and then asks the
     * listener to handle the slot; it does nothing when double tap is turned off.
     */
    @Override
    public void onDoubleTap(View v) {

        if (doubleTapAllowed) {
            mActiveSlot = (ZoomableView) v;
            if (mOnLayoutEventListenerHandler != null) {
                mOnLayoutEventListenerHandler.onClickSlot(mActiveSlot);
            }
        }
    }

    @Override
    public void onSingleTap(View v) {
        // Tapping the cell that is already active while the highlight is shown toggles all-cells
        // mode; any other tap switches to single-cell mode. With no active slot, getActiveSlot
        // returns the first child, so tapping the first cell counts as tapping the active one.
        if (v == getActiveSlot() && isShowActiveCell()) {
            applyAllCells = !applyAllCells;
        } else {
            applyAllCells = false;
        }
        setActiveSlot((ZoomableView) v);
        if (((ZoomableView) v).getImgBitmap() == null) {
            Toast.makeText(getContext(),
                    R.string.doubletap_to_add_photo, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Small changes are ignored unless the size is below 3: with a margin of 10, a size of 12
     * (difference 2) is skipped, 13 is applied, and 2 is always applied. The margin and all four
     * paddings then get the same value, and the cells are moved in place.
     */
    public void setStitchSize(int size) {
        if (Math.abs(mMarginPhoto - size) > 2 || size < 3) {
            mMarginPhoto = size;
            mPaddingBottom = size;
            mPaddingLeft = size;
            mPaddingRight = size;
            mPaddingTop = size;
            invalidateStitchMargin();
        }
    }

    public int getStitchSize() {
        return mMarginPhoto;
    }

    /**
     * Here focus means an active overlay item: any active text or sticker item is deactivated and
     * redrawn, and super.clearFocus is not called.
     */
    @Override
    public void clearFocus() {
        clearFocusTextOverlay();
        clearFocusStickerOverlay();
    }

    public void clearFocusTextOverlay() {
        if (mTextOverlay.hasTextItemActive()) {
            mTextOverlay.reset();
            mTextOverlay.setTextItemActive(null);
            mTextOverlay.invalidate();
        }
    }

    public void clearFocusStickerOverlay() {
        if (mStickerOverlay.hasStickerItemActive()) {
            mStickerOverlay.reset();
            mStickerOverlay.setStickerItemActive(null);
            mStickerOverlay.invalidate();
        }
    }

    /**
     * Reports focus only from active overlay items, independent of the view's own focus state.
     */
    @Override
    public boolean hasFocus() {
        if (mTextOverlay.hasTextItemActive() || mStickerOverlay.hasStickerItemActive()) {
            return true;
        }
        return false;
    }

    /**
     * These positions are stored for the caller and not used by this layout's drawing or layout.
     */
    public int getFilterPosition() {
        return filterPosition;
    }

    public void setFilterPosition(int filterPosition) {
        this.filterPosition = filterPosition;
    }

    public int getBorderPosition() {
        return borderPosition;
    }

    public void setBorderPosition(int boderPosition) {
        this.borderPosition = boderPosition;
    }

    public int getBorderPackagePosition() {
        return borderPackagePosition;
    }

    public void setBorderPackagePosition(int borderPackagePosition) {
        this.borderPackagePosition = borderPackagePosition;
    }

    public String getmBorderPackageName() {
        return mBorderPackageName;
    }

    public void setmBorderPackageName(String mBorderPackageName) {
        this.mBorderPackageName = mBorderPackageName;
    }

    public int getOverlayPackagePosition() {
        return overlayPackagePosition;
    }

    public void setOverlayPackagePosition(int overlayPackagePosition) {
        this.overlayPackagePosition = overlayPackagePosition;
    }

    public int getOverlayPosition() {
        return overlayPosition;
    }

    public void setOverlayPosition(int overlayPosition) {
        this.overlayPosition = overlayPosition;
    }

    /**
     * The cell is set in doInBackground and read in onPostExecute; AsyncTask orders these calls,
     * so the field is set before the redraw. Each finished task hides the progress dialog if it is
     * showing.
     */
    private class AdjustWorkerTask extends
            AsyncTask<ZoomableView, Void, Boolean> {
        ZoomableView cell;

        @Override
        protected Boolean doInBackground(ZoomableView... params) {
            Thread.currentThread().setName("AdjustWorkerTask");
            cell = params[0];
            cell.setAdjust();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean v) {
            cell.invalidate();
            dismissLoading();
        }
    }

    /**
     * Applies whatever LUT index is current when the task runs, then redraws the cell and hides
     * the progress dialog.
     */
    private class FilterWorkerTask extends
            AsyncTask<ZoomableView, Void, Boolean> {
        ZoomableView iv;

        @Override
        protected Boolean doInBackground(ZoomableView... params) {
            Thread.currentThread().setName("FilterWorkerTask");
            iv = params[0];
            iv.setRSFilter(mRSFilterLUTIndex);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean v) {
            iv.invalidate();
            dismissLoading();
        }
    }

    /**
     * Works only when the context is a MainActivityBase; any exception is logged instead of
     * thrown.
     */
    private void showLoading() {
        try {
            if (getContext() instanceof MainActivityBase)
                if (((MainActivityBase) getContext()).getProgressDialog()
                        .isShowing() == false)
                    ((MainActivityBase) getContext()).getProgressDialog()
                            .show();
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    private void dismissLoading() {
        try {
            if (getContext() instanceof MainActivityBase)
                if (((MainActivityBase) getContext()).getProgressDialog()
                        .isShowing())
                    ((MainActivityBase) getContext()).getProgressDialog()
                            .dismiss();
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    /**
     * params[0] is the cell index, which indexes both the children and the backup lists. The image
     * is loaded at SCREEN_WIDTH, then adjusted: a square not at SCREEN_WIDTH is scaled to it, and
     * otherwise odd dimensions are rounded up to even, so 1001x750 becomes 1002x750. An
     * IOException yields a null bitmap.
     */
    private class RestoreCollageTask extends
            AsyncTask<Integer, Void, Bitmap> {
        ZoomableView iv;
        int position = 0;

        @Override
        protected Bitmap doInBackground(Integer... params) {
            Thread.currentThread().setName("RestoreCollageTask");
            iv = (ZoomableView) getChildAt(params[0]);

            try {
                position = params[0];
                Bitmap bitmap = Util.getBitmapFromUri(getContext(), backupUri.get(params[0]), SharedConstants.SCREEN_WIDTH);

                Logger.i("IS: Image uri: " + params[0] + " + " + backupUri.get(params[0]).toString());
                if (bitmap.getWidth() == bitmap.getHeight()
                        && bitmap.getWidth() != SharedConstants.SCREEN_WIDTH) {
                    bitmap = Bitmap.createScaledBitmap(bitmap,
                            SharedConstants.SCREEN_WIDTH,
                            SharedConstants.SCREEN_WIDTH, false);
                } else if (((bitmap.getWidth() % 2) != 0)
                        || ((bitmap.getHeight() % 2) != 0)) {

                    bitmap = Bitmap
                            .createScaledBitmap(
                                    bitmap,
                                    (bitmap.getWidth() % 2 == 0) ? bitmap
                                            .getWidth() : bitmap.getWidth() + 1,
                                    (bitmap.getHeight() % 2 == 0) ? bitmap
                                            .getHeight() : bitmap.getHeight() + 1,
                                    false);
                }

                iv.bitmapUri = backupUri.get(params[0]);
                return bitmap;
            } catch (IOException e) {
                Logger.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            // The backed-up matrix is copied into a new Matrix so later edits to the cell do not
            // change the backup.
            iv.setBitmap(bmp, iv.bitmapUri, iv.getWidth());
            Matrix temp = new Matrix();
            temp.set(backupMatrix.get(position));
            iv.matrix = temp;
            iv.invalidate();


            // The progress dialog is tied to the task for the last model position, not to the
            // completion of every task.
            if (position == mData.getCount() - 1) {
                if (progress.isShowing())
                    progress.dismiss();
            }
        }
    }

    /**
     * Paired with restoreAdjustment, which puts back the adjustment data saved here for every
     * current child.
     */
    public void backupAdjustment() {
        for (int i = 0; i < getChildCount(); i++) {
            ZoomableView cell = (ZoomableView) getChildAt(i);
            cell.backupAdjustmentData();
        }
    }

    public void restoreAdjustment() {
        for (int i = 0; i < getChildCount(); i++) {
            ZoomableView cell = (ZoomableView) getChildAt(i);
            cell.restoreAdjustmentData();
        }
    }

    /**
     * Every cell is redrawn so the active-cell highlight appears or disappears at once.
     */
    public void setShowActiveCell(boolean showActiveCell) {
        this.showActiveCell = showActiveCell;
        invalidateAllCells();
    }

    public boolean isShowActiveCell() {
        return showActiveCell;
    }

    /**
     * With exactly one child this reports false whatever the flag holds; setRSFilter, applyAdjust
     * and setOverlay read the field directly instead.
     */
    public boolean isApplyAllCells() {
        return getChildCount() == 1 ? false : applyAllCells;
    }

    public void setApplyAllCells(boolean applyAllCells) {
        this.applyAllCells = applyAllCells;
    }

    // get the adjust progress for all cells, if the adjust progress is
    // different then return -1
    public int getAllCellsAdjustProgress(RSFilterUtil.AdjustType adjustType) {
        // Starts from the active slot's progress, or -1 when it has no such adjustment. Cells
        // without this adjustment are skipped, so progresses 50, 50 and none give 50, while 50 and
        // 30 give -1.
        int value = -1;
        if (getActiveSlot().getAdjust(adjustType) != null) {
            value = getActiveSlot().getAdjust(adjustType).getProgress();
        }
        for (int i = 0; i < getChildCount(); i++) {
            ZoomableView cell = (ZoomableView) getChildAt(i);
            if (cell.getAdjust(adjustType) != null
                    && cell.getAdjust(adjustType).getProgress() != value) {
                value = -1;
                break;
            }
        }
        return value;
    }
}
