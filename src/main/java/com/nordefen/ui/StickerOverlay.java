/*
 * Keeps a list of sticker items drawn in list order, with one active sticker shown with a white
 * border and close, rotate and zoom icons. A touch-down tests stickers from last to first, each in
 * its own unrotated frame, and picks the active sticker and the action for the gesture. Later
 * moves drag, rotate or resize that sticker, and up or cancel ends the gesture. mCoordX, mCoordY,
 * mFound, mAction and the initial size fields carry gesture state between events. Redraw requests
 * go to the stitch layout when one is set, and exportDraw renders every sticker without icons.
 */
package com.nordefen.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nordefen.SharedConstants;
import com.nordefen.model.BaseItem;
import com.nordefen.model.StickerItem;
import com.nordefen.util.Logger;
import com.nordefen.util.Util;
import com.munkee.nordefen.R;

import java.util.ArrayList;
import java.util.List;

public class StickerOverlay extends ItemOverlay {
  private enum TapAction {CLOSE, MOVE, ROTATE, ZOOM}

  private List<StickerItem> mStickers;
  private StickerItem mStickerItemActive;
  private Paint mLinePaint;
  private Matrix mMatrixBlank = new Matrix();
  private Matrix mMatrixRotate = new Matrix();
  private StitchLayout mStitchLayout;
  private Action mActionListener;
  private final int mLineWidth = Util.dptopx(3);
  /**
   * Last pointer position in the current gesture; -1 means none yet, so the first move only
   * records the position.
   */
  private float mCoordX = -1;
  private float mCoordY = -1;
  private TapAction mAction;
  /**
   * Set by a touch-down that hits a sticker and cleared on up or cancel; move handling runs only
   * while it is true.
   */
  private boolean mFound;

  /**
   * Base size that the zoom gesture scales from; it stays -1 until a sticker is added or a zoom
   * icon is pressed.
   */
  private int mInitialHeight = -1;
  private int mInitialWidth = -1;

  public StickerOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }


  /**
   * Add sticker with bitmap.
   */
  public void addSticker(Bitmap sticker, String stickerPackName) {
    // Default placement is 15% of the screen width from the left and 20% of the screen width from
    // the top.
    addSticker(sticker, (int) (SharedConstants.SCREEN_WIDTH * 0.15), (int) (SharedConstants.SCREEN_WIDTH * 0.2), stickerPackName);
  }

  /**
   * Add sticker with position and bitmap.
   */
  public void addSticker(Bitmap sticker, int x, int y, String stickerPackName) {
    StickerItem st = new StickerItem();
    st.x = x;
    st.y = y;
    // Width is 30% of the screen width, and height keeps the bitmap's aspect ratio: a 1080 px
    // screen gives width 324, so a 200x100 bitmap gets height 162.
    st.width = (int) (SharedConstants.SCREEN_WIDTH * 0.3);
    st.height = (int) ((float) st.width * ((float) sticker.getHeight() / (float) sticker.getWidth()));
    // ZOOM scales from these values; pressing a sticker's zoom icon sets them to that sticker's
    // size.
    mInitialHeight = st.height;
    mInitialWidth = st.width;
    st.mSticker = new BitmapDrawable(getResources(), sticker);
    // Bounds start at the origin because onDrawItem has already translated the canvas to the item.
    st.mSticker.setBounds(0, 0, st.width, st.height);

    st.iconClose = getResources().getDrawable(R.drawable.icon_delete);
    st.iconClose.setBounds(0, 0, st.iconClose.getIntrinsicWidth(), st.iconClose.getIntrinsicHeight());

    st.iconRotate = getResources().getDrawable(R.drawable.icon_rotate);
    st.iconRotate.setBounds(0, 0, st.iconRotate.getIntrinsicWidth(), st.iconRotate.getIntrinsicHeight());

    st.iconZoom = getResources().getDrawable(R.drawable.icon_resize);
    st.iconZoom.setBounds(0, 0, st.iconZoom.getIntrinsicWidth(), st.iconZoom.getIntrinsicHeight());

    st.stickerPackageName = stickerPackName;

    mStickerItemActive = st;
    mStickers.add(st);
  }

  /**
   * A null item is ignored. A non-null item is appended and made active with its bounds and icons
   * used as given, so it must arrive already set up.
   */
  public void addSticker(StickerItem sticker) {
    if (sticker != null) {
      mStickerItemActive = sticker;
      mStickers.add(sticker);
    }
  }

  /**
   * Removes only the first element equal to sticker; mStickerItemActive is left as it was.
   */
  public void removeSticker(StickerItem sticker) {
    if (sticker != null) {
      for (int i = 0; i < mStickers.size(); i++) {
        if (sticker.equals(mStickers.get(i))) {
          mStickers.remove(i);
          break;
        }
      }
    }

  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    /*Draw stickers*/
    for (int i = 0; i < mStickers.size(); i++) {
      if (mStickers.get(i) == mStickerItemActive) {
        onDrawItem(canvas, mStickers.get(i));
      } else {
        onDrawItemInActive(canvas, mStickers.get(i));
      }
    }
  }

  public void setStitchLayout(StitchLayout stitchLayout) {
    this.mStitchLayout = stitchLayout;
  }

  public StickerItem getStickerItemActive() {
    return mStickerItemActive;
  }

  public void setStickerItemActive(StickerItem stickerItemActive) {
    mStickerItemActive = stickerItemActive;
  }

  public void setAction(TapAction action) {
    mAction = action;
  }

  public TapAction getAction() {
    return mAction;
  }

  @Override
  public void init() {
    mStickers = new ArrayList<>();
    setFocusable(true);
    setFocusableInTouchMode(true);
    mLinePaint = new Paint();
    mLinePaint.setColor(Color.WHITE);
    mLinePaint.setStrokeWidth(mLineWidth);
  }

  /**
   * Clears the active sticker and action but keeps the stickers, while clearData does the reverse.
   */
  public void reset() {
    mAction = null;
    mStickerItemActive = null;
  }

  public void clearData() {
    mStickers.clear();
  }

  public boolean hasStickerItemActive() {
    return mStickerItemActive != null;
  }

  @Override
  public void invalidate() {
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
  public void drawCanvas(Canvas canvas, BaseItem item) {
    StickerItem st = (StickerItem) item;
    st.mSticker.draw(canvas);
  }

  @Override
  public void onDrawClose(Canvas canvas, BaseItem item) {
    canvas.save();
    {
      // centerX works out to width minus half the icon width, and y is raised by half the icon
      // width, so a square close icon is centred on the top-right corner.
      float centerX = item.width - item.iconClose.getIntrinsicWidth() + (item.iconClose.getIntrinsicWidth() / 2.0f);
      float centerY = 0 - (item.iconClose.getIntrinsicWidth() / 2.0f);
      canvas.translate(centerX, centerY);
      item.iconClose.draw(canvas);
    }
    canvas.restore();
  }

  @Override
  public void onDrawRotate(Canvas canvas, BaseItem item) {
    canvas.save();
    {
      // For a square icon these offsets centre the rotate icon on the bottom-left corner.
      float centerX = 0 - (item.iconRotate.getIntrinsicWidth() / 2.0f);
      float centerY = item.height - item.iconRotate.getIntrinsicHeight() + (item.iconRotate.getIntrinsicWidth() / 2.0f);
      canvas.translate(centerX, centerY);
      item.iconRotate.draw(canvas);
    }
    canvas.restore();
  }

  @Override
  public void onDrawZoom(Canvas canvas, BaseItem item) {
    canvas.save();
    {
      // For a square icon these offsets centre the zoom icon on the bottom-right corner.
      float centerX = item.width - item.iconZoom.getIntrinsicWidth() + (item.iconZoom.getIntrinsicWidth() / 2.0f);
      float centerY = item.height - item.iconZoom.getIntrinsicHeight() + (item.iconZoom.getIntrinsicWidth() / 2.0f);
      canvas.translate(centerX, centerY);
      item.iconZoom.draw(canvas);
    }
    canvas.restore();
  }

  @Override
  public void onDrawEdit(Canvas canvas, BaseItem item) {

  }

  @Override
  public void onDrawBorders(Canvas canvas, BaseItem item) {
    int mBorderMarginX = 0;
    int mBorderMarginY = 0;

    // Draws four lines on the edges of the content rectangle, in the padded frame set up by
    // onDrawItem; the margins are zero, so the lines run exactly on those edges.
    canvas.drawLine(mBorderMarginX, mBorderMarginY, mBorderMarginX,
        item.contentHeight() - mBorderMarginY, mLinePaint);
    canvas.drawLine(item.contentWidth() - mBorderMarginX, mBorderMarginY,
        item.contentWidth() - mBorderMarginX,
        item.contentHeight() - mBorderMarginY, mLinePaint);
    canvas.drawLine(mBorderMarginX, mBorderMarginY, item.contentWidth()
        - mBorderMarginX, mBorderMarginY, mLinePaint);
    canvas.drawLine(mBorderMarginX, item.contentHeight() - mBorderMarginY,
        item.contentWidth() - mBorderMarginX,
        item.contentHeight() - mBorderMarginY, mLinePaint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float originalCoordX = event.getX();
    float originalCoordY = event.getY();

    if (mStickers.size() > 0) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        // Going from last to first means the topmost drawn sticker is tested first.
        for (int i = mStickers.size() - 1; i >= 0; i--) {
          StickerItem item = mStickers.get(i);
          float[] pts = new float[2];
          pts[0] = originalCoordX;
          pts[1] = originalCoordY;
          mMatrixBlank.reset();
          mMatrixRotate.reset();
          mMatrixRotate.setRotate(item.angle, item.getCenterX(), item.getCenterY());
          mMatrixRotate.invert(mMatrixBlank);
          mMatrixBlank.mapPoints(pts);
          // The point is mapped through the inverse of the sticker's rotation about its centre, so
          // this sticker's checks see it in an unrotated frame. setLocation rewrites the event
          // itself, so each sticker's checks read the point mapped for that sticker.
          event.setLocation(pts[0], pts[1]);
          // The last sticker in list order wins, which is the one drawn on top.
          if (item.isInSideItem(event.getX(), event.getY())) {
            Logger.i("Sticker click");
            mFound = true;
            mStickerItemActive = item;
            // The icons are checked in the order rotate, close, zoom, so a point that hits several
            // takes the first match.
            if (item.isIconRotate(event.getX(), event.getY())) {
              mAction = TapAction.ROTATE;
              break;
            } else if (item.isIconClose(event.getX(), event.getY())) {
              // Close removes the sticker at once and returns, so no move state is set up for this
              // gesture.
              mStickers.remove(i);
              mStickerItemActive = null;
              mFound = false;
              invalidate();
              mAction = TapAction.CLOSE;
              if (mActionListener != null) {
                mActionListener.onIconClose();
              }
              return true;
            } else if (item.isIconZoom(event.getX(), event.getY())) {
              mAction = TapAction.ZOOM;
              // Captures the sticker's current size as the base that the whole zoom gesture scales
              // from.
              mInitialWidth = item.width;
              mInitialHeight = item.height;
              break;
            } else {
              mAction = TapAction.MOVE;
              break;
            }
          }
        }

      }
    }

    if (mStickerItemActive != null && mFound) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
          // The first move after a down only records the position; from the second move on, each
          // change is applied as a delta from the previous point.
          if (mCoordX != -1 && mCoordY != -1) {
            if (mAction == TapAction.MOVE) {
              // Example: with the last point at (100, 50) and the new point at (112, 47), the
              // sticker moves by (12, -3). Each delta is cast to int before it is added.
              int difx = (int) (event.getX() - mCoordX);
              int dify = (int) (event.getY() - mCoordY);
              int x = mStickerItemActive.x + difx;
              int y = mStickerItemActive.y + dify;
              mStickerItemActive.x = x;
              mStickerItemActive.y = y;
              invalidate();
            } else if (mAction == TapAction.ROTATE) {
              // The angle is the finger's direction from the sticker centre minus a fixed
              // direction from that centre to a point near the bottom-left corner. The result is
              // an absolute angle, not a delta, truncated to whole degrees.
              int degrees =
                  (int) (Math.toDegrees(Math.atan2(event.getY() - mStickerItemActive.y
                                      - mStickerItemActive.height / 2,
                                  event.getX() - mStickerItemActive.x
                                      - mStickerItemActive.width / 2))
                              - Math.toDegrees(
                              Math.atan2(
                                  mStickerItemActive.height
                                      - mStickerItemActive.iconRotate.getIntrinsicHeight()
                                      / 2
                                      - mStickerItemActive.height / 2,
                                  mStickerItemActive.iconRotate.getIntrinsicWidth() / 2
                                      - mStickerItemActive.width / 2)));
              mStickerItemActive.angle = degrees;
              invalidate();
            } else if (mAction == TapAction.ZOOM) {
              // Moves that put the finger left of the sticker's initial centre line are consumed
              // without resizing.
              if (event.getX() - mStickerItemActive.x - mInitialWidth / 2 < 0) {
                return true;
              }

              float halfWidth = mInitialWidth / 2.0f;
              float halfHeight = mInitialHeight / 2.0f;
              float fingerDx = event.getX() - mStickerItemActive.x - mInitialWidth / 2.0f;
              float fingerDy = event.getY() - mStickerItemActive.y - mInitialHeight / 2.0f;

              double halfDiagonal = Math.sqrt(halfWidth * halfWidth + halfHeight * halfHeight);
              double fingerDistance = Math.sqrt(fingerDx * fingerDx + fingerDy * fingerDy);

              // Taking the square root of the distance ratio softens the response. Example: for an
              // initial 200x150 sticker the half diagonal is 125, so a finger 500 away gives ratio
              // 4, scale 2, and a 400x300 sticker.
              double scale = Math.sqrt(fingerDistance / halfDiagonal);

              // The lower bound is computed from the initial size, which the new size below uses.
              if (mInitialWidth * scale < 100) {
                // Floor: the width never drops below 100 px. For an initial width of 300, a scale
                // of 0.2 becomes 1/3, giving width 100 and one third of the initial height.
                scale = (double) 100 / mInitialWidth;
              }

              mStickerItemActive.width = (int) (mInitialWidth * scale);
              mStickerItemActive.height = (int) (mInitialHeight * scale);
              // The drawable bounds follow the new size so the bitmap stretches with it; the icons
              // keep their intrinsic size.
              mStickerItemActive.mSticker.setBounds(0, 0, mStickerItemActive.width, mStickerItemActive.height);
              invalidate();
            }
          }

          mCoordX = event.getX();
          mCoordY = event.getY();

          break;
        case MotionEvent.ACTION_CANCEL:
          mCoordX = -1;
          mCoordY = -1;
          mFound = false;
          break;
        // Up clears the gesture and notifies the listener, then falls through to default, which
        // does nothing more.
        case MotionEvent.ACTION_UP:
          mCoordX = -1;
          mCoordY = -1;
          mFound = false;
          if (mActionListener != null) {
            mActionListener.onTap();
          }

        default:
          break;
      }

      return true;
    } else {
      // Reached for any event while no hit sticker is active, including moves after a missed down.
      // mStitchLayout must be set here, and returning false leaves the event unconsumed.
      mAction = null;
      mStitchLayout.clearFocusStickerOverlay();
      invalidate();
    }

    return false;
  }

  /**
   * Export draws every sticker without borders or icons, scaled by ratio.
   */
  public void exportDraw(Canvas canvas, float ratio) {
    for (int i = 0; i < mStickers.size(); i++) {
      onDrawItemInActive(canvas, mStickers.get(i), ratio);
    }
  }

  /**
   * Works like the ratio version but shifts each sticker along one axis by distance instead of
   * scaling it.
   */
  public void exportDraw(Canvas canvas, float distance, boolean isLandscape) {
    for (int i = 0; i < mStickers.size(); i++) {
      onDrawItemInActive(canvas, mStickers.get(i), distance, isLandscape);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  public void setActionListener(Action actionListener) {
    mActionListener = actionListener;
  }

  public List<StickerItem> getStickers() {
    return mStickers;
  }

  /**
   * Replaces the list used for drawing and hit testing from then on; the active sticker is not
   * checked against the new list.
   */
  public void setStickers(List<StickerItem> stickers) {
    mStickers = stickers;
  }

  /**
   * onIconClose fires after a close icon removes a sticker, and onTap fires on finger up during a
   * gesture on a hit sticker.
   */
  public interface Action {

    void onIconClose();

    void onTap();
  }
}
