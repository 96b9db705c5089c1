/*
 * An abstract View that places items by their own position, rotation and padding, while subclasses
 * supply the content, borders and tool icons. The active path translates to the item's x and y,
 * rotates about the item's centre, and draws the content and borders inside the padding. It then
 * draws close, rotate, zoom and edit icons outside that padding. The inactive paths draw content
 * only, either scaled by a ratio or shifted along one axis.
 */
package com.nordefen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.nordefen.model.BaseItem;

public abstract class ItemOverlay extends View {
    public ItemOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onDrawItemInActive(Canvas canvas, BaseItem item) {
        onDrawItemInActive(canvas, item, 1.0f);
    }

    /**
     * Order matters: the position and rotation pivot are scaled by ratio first, and then the inner
     * save scales the canvas so that content and padding given in item units come out at ratio
     * size. With ratio 0.5, an item at x 200 lands at 100.
     */
    protected void onDrawItemInActive(Canvas canvas, BaseItem item, float ratio) {
        canvas.save();
        {
            /*Draw item*/
            canvas.translate(item.x * ratio, item.y * ratio);
            canvas.rotate(item.angle, (item.width * ratio) / 2.0f, (item.height * ratio) / 2.0f);
            canvas.save();
            canvas.scale(ratio, ratio);
            canvas.translate(item.paddingLeft, item.paddingTop);
            drawCanvas(canvas, item);
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * Shifts the item by shiftDistance along y when landscape and along x otherwise, with no
     * scaling.
     */
    protected void onDrawItemInActive(Canvas canvas, BaseItem item, float shiftDistance, boolean isLandscape) {
        canvas.save();
        {
            /*Draw item*/
            if (isLandscape) {
                canvas.translate(item.x, item.y + shiftDistance);
            } else {
                canvas.translate(item.x + shiftDistance, item.y);
            }

            canvas.rotate(item.angle, item.width / 2.0f, item.height / 2.0f);
            canvas.save();
            canvas.translate(item.paddingLeft, item.paddingTop);
            drawCanvas(canvas, item);
            canvas.restore();
        }
        canvas.restore();
    }

    protected void onDrawItem(Canvas canvas, BaseItem item) {
        canvas.save();
        {
            /*Draw item*/
            canvas.translate(item.x, item.y);
            canvas.rotate(item.angle, item.width / 2.0f, item.height / 2.0f);

            canvas.save();
            {
                canvas.translate(item.paddingLeft, item.paddingTop);
                /*Draw image*/
                drawCanvas(canvas, item);

                /*Draw borders*/
                onDrawBorders(canvas, item);
            }
            // Restoring here drops the padding translation, so the tool icons are placed against
            // the item's unpadded box while still rotated with it.
            canvas.restore();

            /*Draw tool*/
            onDrawClose(canvas, item);
            onDrawRotate(canvas, item);
            onDrawZoom(canvas, item);
            onDrawEdit(canvas, item);
        }
        canvas.restore();
    }

    /**
     * Init view
     */
    protected abstract void init();

    protected abstract void drawCanvas(Canvas canvas, BaseItem item);

    protected abstract void onDrawBorders(Canvas canvas, BaseItem item);

    protected abstract void onDrawClose(Canvas canvas, BaseItem item);

    protected abstract void onDrawRotate(Canvas canvas, BaseItem item);

    protected abstract void onDrawZoom(Canvas canvas, BaseItem item);

    protected abstract void onDrawEdit(Canvas canvas, BaseItem item);
}
