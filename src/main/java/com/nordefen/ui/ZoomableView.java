package com.nordefen.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.nordefen.model.AdjustFeatureNew;
import com.nordefen.model.ImageAdjust;
import com.nordefen.model.Overlay;
import com.nordefen.util.Logger;
import com.nordefen.util.RSFilterUtil;
import com.nordefen.util.Util;
import com.munkee.nordefen.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * One photo cell of the StitchLayout. It draws its photo through its matrix, with the LUT filter
 * and the adjustments applied, and the overlay on top. Taps go to the ActionTapDetection delegate;
 * dragging and pinching move the photo only when the cell allows them.
 */
public class ZoomableView extends View {

    public interface ActionTapDetection {
        void onDoubleTap(View v);

        void onSingleTap(View v);
    }

    // the photo
    public Uri bitmapUri;
    /**
     * Longer side of the preview bitmap. Export scales from it to the export size.
     */
    public int previewQuality;
    public boolean isOneOne;
    public Matrix matrix = new Matrix();
    public boolean isFlipHorizontal;
    public boolean isFlipVertical;
    // the photo as loaded, the photo through the filter, and the shown photo (filter + adjustments)
    private volatile Bitmap mOriginalBitmap;
    private volatile Bitmap mFilteredBitmap;
    private volatile Bitmap mImgBitmap;
    // longer side of the photo file itself
    private int mActualLongSide;
    private int mRotationAngle;
    private Matrix mBackupMatrix;
    private float mInitialScale = 1f;

    // the filter
    public int mRSFilterLUTIndex;
    private GPUImage mGpuImage;
    private GPUImageFilter mGpuImageFilter;

    // the adjustments
    public Map<RSFilterUtil.AdjustType, ImageAdjust> adjustmentsMap =
            new EnumMap<RSFilterUtil.AdjustType, ImageAdjust>(RSFilterUtil.AdjustType.class);
    private Map<RSFilterUtil.AdjustType, ImageAdjust> mBackupAdjustments;
    private List<AdjustFeatureNew> mAdjustList;
    private int mLastAdjustValue;

    // the overlay
    public Overlay mOverlay;
    private volatile Bitmap mImgOverlay;
    private Paint mOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    // drawing
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowTextAddPhoto;

    // touch
    private boolean mAllowZoom;
    private boolean mAllowDrag;
    private float mLowZoomLim;
    private float mHighZoomLim;
    private float mLastX;
    private float mLastY;
    private boolean mDragRestart;
    private ActionTapDetection mTapDelegate;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    public ZoomableView(Context context, boolean allowZoom, boolean allowDrag,
                        float lowZoomLim, float highZoomLim) {
        super(context);
        mAllowZoom = allowZoom;
        mAllowDrag = allowDrag;
        mLowZoomLim = lowZoomLim;
        mHighZoomLim = highZoomLim;

        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(Util.dptopx(16));

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The delegate sees the tap before the click listener makes this the active cell.
                if (mTapDelegate != null)
                    mTapDelegate.onSingleTap(ZoomableView.this);
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mTapDelegate != null)
                    mTapDelegate.onDoubleTap(ZoomableView.this);
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The zoom limits are relative to the scale that fits the photo in the cell.
                float current = getMatrixScale(matrix) / mInitialScale;
                float wanted = Math.max(mLowZoomLim, Math.min(mHighZoomLim, current * detector.getScaleFactor()));
                float factor = wanted / current;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    public void setDoubleTapDelegate(ActionTapDetection delegate) {
        mTapDelegate = delegate;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        if (mAllowZoom)
            mScaleDetector.onTouchEvent(event);
        if (mAllowDrag) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();
                    mLastY = event.getY();
                    mDragRestart = false;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // the finger that is left starts a new drag
                    mDragRestart = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                        if (!mDragRestart) {
                            matrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                            invalidate();
                        }
                        mDragRestart = false;
                        mLastX = event.getX();
                        mLastY = event.getY();
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // a new cell size fits the photo again
        setInitialMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = mImgBitmap;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, mPaint);
            Bitmap overlay = mImgOverlay;
            if (overlay != null)
                canvas.drawBitmap(overlay, matrix, mOverlayPaint);
        } else if (mShowTextAddPhoto) {
            float y = getHeight() / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
            canvas.drawText(getResources().getString(R.string.add_photo), getWidth() / 2f, y, mTextPaint);
        }
    }

    public void setShowTextAddPhoto(boolean showTextAddPhoto) {
        if (mShowTextAddPhoto != showTextAddPhoto) {
            mShowTextAddPhoto = showTextAddPhoto;
            invalidate();
        }
    }

    /**
     * Sets the photo (may be called off the UI thread). The bitmap is brought to previewQuality on
     * its longer side, the current filter and adjustments are applied and the photo is fitted in
     * the cell.
     */
    public synchronized void setBitmap(Bitmap bitmap, Uri uri, int previewQuality) {
        this.previewQuality = previewQuality;
        bitmapUri = uri;
        mOriginalBitmap = bitmap == null ? null : scaleToLongSide(bitmap, previewQuality);
        mActualLongSide = readActualLongSide(uri);
        mFilteredBitmap = applyFilter(mOriginalBitmap);
        mImgBitmap = applyAdjustments(mFilteredBitmap);
        mImgOverlay = createOverlayBitmap();
        setInitialMatrix();
        postInvalidate();
    }

    public Bitmap getImgBitmap() {
        return mImgBitmap;
    }

    public boolean hasImgBitmap() {
        return mImgBitmap != null;
    }

    public Uri getUriBitmap() {
        return bitmapUri;
    }

    /**
     * Width of the photo file itself, in the shape of the shown photo.
     */
    public int getActualImageWidth() {
        Bitmap bitmap = mOriginalBitmap;
        if (bitmap == null)
            return 0;
        if (bitmap.getWidth() >= bitmap.getHeight())
            return mActualLongSide;
        return Math.round(mActualLongSide * bitmap.getWidth() / (float) bitmap.getHeight());
    }

    public int getActualImageHeight() {
        Bitmap bitmap = mOriginalBitmap;
        if (bitmap == null)
            return 0;
        if (bitmap.getHeight() >= bitmap.getWidth())
            return mActualLongSide;
        return Math.round(mActualLongSide * bitmap.getHeight() / (float) bitmap.getWidth());
    }

    /**
     * Reloads the photo from bitmapUri with size on its longer side, turned by rotationAngle
     * degrees, through the filter and the adjustments: the export copy of the shown photo.
     */
    public Bitmap getImageFromUri(int size, int rotationAngle) throws FileNotFoundException {
        Bitmap bitmap = scaleToLongSide(Util.getBitmapFromUri(getContext(), bitmapUri, size), size);
        if (rotationAngle != 0) {
            Matrix rotation = new Matrix();
            rotation.postRotate(rotationAngle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        }
        return applyAdjustments(applyFilter(bitmap));
    }

    /**
     * Fits the photo in the cell, centred; a square cell pads it to a square.
     */
    public void setInitialMatrix() {
        Matrix initial = new Matrix();
        Bitmap bitmap = mImgBitmap;
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            initial.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            mInitialScale = getMatrixScale(initial);
        }
        matrix.set(initial);
    }

    public Matrix getImgMatrix() {
        return matrix;
    }

    public void backupMatrix() {
        mBackupMatrix = new Matrix(matrix);
    }

    public void restoreMatrix() {
        if (mBackupMatrix != null)
            matrix.set(mBackupMatrix);
    }

    public void resetTools() {
        resetTools(0);
    }

    /**
     * Undoes zoom, drag and flips. The angle is kept for the caller to turn the photo by after
     * the cell is laid out.
     */
    public void resetTools(int rotationAngle) {
        mRotationAngle = rotationAngle;
        isFlipHorizontal = false;
        isFlipVertical = false;
        setInitialMatrix();
        postInvalidate();
    }

    public int getRotationAngle() {
        return mRotationAngle;
    }

    public void setRotationAngle(int rotationAngle) {
        mRotationAngle = rotationAngle;
    }

    // the filter

    /**
     * Shows the photo through LUT lutIndex (0 none), keeping the adjustments. Runs off the UI
     * thread in FilterWorkerTask.
     */
    public synchronized void setRSFilter(int lutIndex) {
        mRSFilterLUTIndex = lutIndex;
        mFilteredBitmap = applyFilter(mOriginalBitmap);
        mImgBitmap = applyAdjustments(mFilteredBitmap);
    }

    public void setGpuImage(GPUImage gpuImage) {
        mGpuImage = gpuImage;
    }

    public void setGpuImageFilter(GPUImageFilter gpuImageFilter) {
        mGpuImageFilter = gpuImageFilter;
    }

    private Bitmap applyFilter(Bitmap bitmap) {
        if (bitmap == null || mRSFilterLUTIndex <= 0)
            return bitmap;
        return RSFilterUtil.process(bitmap, mRSFilterLUTIndex);
    }

    // the adjustments

    public List<AdjustFeatureNew> getAdjustList() {
        return mAdjustList;
    }

    /**
     * One entry per adjust type at 0. Types whose low limit lies below their neutral value (-1 for
     * GRAIN and VIGNETTE, 0 for the rest) go both ways: their slider is centred on 5.
     */
    public void resetAdjustList(Context context) {
        List<AdjustFeatureNew> list = new ArrayList<AdjustFeatureNew>();
        for (RSFilterUtil.AdjustType type : RSFilterUtil.AdjustType.values()) {
            list.add(new AdjustFeatureNew(type, context.getString(getAdjustLabelId(type)), 0,
                    type.getLowLimit() < type.getNeutral()));
        }
        mAdjustList = list;
    }

    private static int getAdjustLabelId(RSFilterUtil.AdjustType type) {
        switch (type) {
            case BRIGHTNESS:
                return R.string.adjust_brightness;
            case CONTRAST:
                return R.string.adjust_contrast;
            case EXPOSURE:
                return R.string.adjust_exposure;
            case GRAIN:
                return R.string.adjust_grain;
            case HIGHLIGHT:
                return R.string.adjust_highlight;
            case SATURATION:
                return R.string.adjust_saturation;
            case SHADOWS:
                return R.string.adjust_shadows;
            case SHARPNESS:
                return R.string.adjust_sharpness;
            case TINT:
                return R.string.adjust_tint;
            case VIGNETTE:
                return R.string.adjust_vignette;
            default:
                return R.string.adjust_temperature;
        }
    }

    /**
     * Stores one adjustment; setAdjust() applies them.
     */
    public void setAdjust(RSFilterUtil.AdjustType adjustType, float value, int progress) {
        synchronized (adjustmentsMap) {
            adjustmentsMap.put(adjustType, new ImageAdjust(adjustType, value, progress));
        }
    }

    /**
     * Recomputes the shown photo from the filtered one with all adjustments. Runs off the UI
     * thread (AdjustWorkerTask).
     */
    public synchronized void setAdjust() {
        mImgBitmap = applyAdjustments(mFilteredBitmap);
    }

    public ImageAdjust getAdjust(RSFilterUtil.AdjustType adjustType) {
        synchronized (adjustmentsMap) {
            return adjustmentsMap.get(adjustType);
        }
    }

    public void setLastAdjustValue(int lastAdjustValue) {
        mLastAdjustValue = lastAdjustValue;
    }

    public int getLastAdjustValue() {
        return mLastAdjustValue;
    }

    public void backupAdjustmentData() {
        mBackupAdjustments = copyAdjustments();
    }

    /**
     * Puts back the adjustments of the last backup and shows the photo with them.
     */
    public void restoreAdjustmentData() {
        if (mBackupAdjustments == null)
            return;
        synchronized (adjustmentsMap) {
            adjustmentsMap.clear();
            for (ImageAdjust adjust : mBackupAdjustments.values())
                adjustmentsMap.put(adjust.getmAdjust(), adjust.clone());
        }
        new AdjustWorkerTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Drops every adjustment: the list goes back to 0 and the photo is shown with the filter only.
     */
    public void clearAdjust() {
        synchronized (adjustmentsMap) {
            adjustmentsMap.clear();
        }
        if (mAdjustList != null) {
            for (AdjustFeatureNew feature : mAdjustList)
                feature.setValue(0);
        }
        synchronized (this) {
            mImgBitmap = mFilteredBitmap;
        }
        postInvalidate();
    }

    private Map<RSFilterUtil.AdjustType, ImageAdjust> copyAdjustments() {
        Map<RSFilterUtil.AdjustType, ImageAdjust> copy =
                new EnumMap<RSFilterUtil.AdjustType, ImageAdjust>(RSFilterUtil.AdjustType.class);
        synchronized (adjustmentsMap) {
            for (ImageAdjust adjust : adjustmentsMap.values())
                copy.put(adjust.getmAdjust(), adjust.clone());
        }
        return copy;
    }

    private Bitmap applyAdjustments(Bitmap bitmap) {
        Map<RSFilterUtil.AdjustType, ImageAdjust> adjusts = copyAdjustments();
        if (bitmap == null || adjusts.isEmpty())
            return bitmap;
        return RSFilterUtil.applyAdjustments(bitmap, adjusts.values());
    }

    private class AdjustWorkerTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setName("AdjustWorkerTask");
            setAdjust();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            invalidate();
        }
    }

    // the overlay

    public void setOverlay(Overlay overlay) {
        mOverlay = overlay;
        mImgOverlay = createOverlayBitmap();
        postInvalidate();
    }

    public Bitmap getImgOverlay() {
        return mImgOverlay;
    }

    public Paint getOverlayPaint() {
        return mOverlayPaint;
    }

    /**
     * The overlay stretched over the shown photo, in the photo's pixels.
     */
    private Bitmap createOverlayBitmap() {
        Bitmap bitmap = mImgBitmap;
        if (mOverlay == null || bitmap == null)
            return null;
        Bitmap overlay = mOverlay.getBitmap(getContext());
        if (overlay == null)
            return null;
        return Bitmap.createScaledBitmap(overlay, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    // helpers

    private static Bitmap scaleToLongSide(Bitmap bitmap, int size) {
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (size <= 0 || longSide == size)
            return bitmap;
        float scale = (float) size / longSide;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Longer side of the photo file, or of the preview when the file cannot be read.
     */
    private int readActualLongSide(Uri uri) {
        int longSide = previewQuality;
        if (mOriginalBitmap == null || uri == null)
            return longSide;
        InputStream in = null;
        try {
            in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            if (options.outWidth > 0 && options.outHeight > 0)
                longSide = Math.max(options.outWidth, options.outHeight);
        } catch (IOException e) {
            Logger.e(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.e(e);
                }
            }
        }
        return longSide;
    }

    private static float getMatrixScale(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }
}
