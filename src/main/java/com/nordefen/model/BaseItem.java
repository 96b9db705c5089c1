/*
 * Abstract rectangle placed at x,y with a size, padding, rotation angle and edit-control icons.
 * Subclasses supply the hit test.
 */
package com.nordefen.model;

import android.graphics.drawable.Drawable;

public abstract class BaseItem implements Cloneable {
    public int x, y, width, height, paddingLeft, paddingTop, paddingRight, paddingBottom, angle;
    public Drawable iconRotate, iconEdit, iconZoom, iconClose;

    /**
     * Inner height after padding; for example, height 100 with paddings of 10 and 5 gives 85.
     */
    public int contentHeight() {
        return height - paddingTop - paddingBottom;
    }

    public int contentWidth() {
        return width - paddingLeft - paddingRight;
    }

    public abstract boolean isInSideItem(float x, float y);

    /**
     * Requires iconClose to be assigned first.
     */
    public int heightIcon() {
        return iconClose.getIntrinsicHeight();
    }

    public int getCenterX() {
        return x + width / 2;
    }

    public int getCenterY() {
        return y + height / 2;
    }
}
