/*
 * Draws a seek bar as a row of eleven dots across its padded width, with one highlighted dot and a
 * signed number label, then lets the stock SeekBar draw its own track and thumb on top. The
 * constructors read sizes and a typeface from resources into paints and rectangles that onDraw
 * reuses on every frame. setNegativeMode switches the display between a plain 0-based value and
 * one centred on dot index 5, where progress is shown relative to 5.
 */
package com.nordefen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.munkee.nordefen.R;

public class CustomSeekBar extends SeekBar {
    private Rect rect;
    private Paint paint;
    private RectF position;
    private Paint selected;
    private Paint unselected;
    private Paint text;
    /**
     * Fixed baseline y, in pixels, for the label; it comes from resources and does not depend on
     * the view height.
     */
    private int text_position_y;

    /**
     * Radius of each dot: every oval spans cx ± halfSize and cy ± halfSize.
     */
    private int halfSize;
    private int seekbar_height;
    /**
     * When true, the label shows progress minus 5 and the highlighted dot sits at index
     * defaultPosition.
     */
    private boolean negativeMode = false;
    private int defaultPosition = 0;
    public final static int defaultMaxVal = 10;


    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    /**
     * Every constructor ends here; it sets up every paint, rectangle and size that onDraw reads.
     */
    public CustomSeekBar(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        rect = new Rect();
        paint = new Paint();

        negativeMode = false;

        text_position_y = context.getResources().getDimensionPixelSize(
                R.dimen.tray_seek_text_position_y);

        halfSize = context.getResources().getDimensionPixelSize(
                R.dimen.tray_seek_dotsize);

        seekbar_height = context.getResources().getDimensionPixelSize(
                R.dimen.tray_height);

        selected = new Paint(
                Paint.ANTI_ALIAS_FLAG);
        // The highlighted dot is filled with the platform light red; the other dots are dark gray.
        selected.setColor(getContext().getResources().getColor(
                android.R.color.holo_red_light));
        selected.setStyle(Paint.Style.FILL);

        unselected = new Paint(
                Paint.ANTI_ALIAS_FLAG);
        unselected.setColor(getContext().getResources().getColor(
                android.R.color.darker_gray));
        unselected.setStyle(Paint.Style.FILL);

        text = new Paint(
                Paint.ANTI_ALIAS_FLAG);
        text.setColor(getContext().getResources().getColor(
                android.R.color.white));
        text.setTextSize(context.getResources().getDimensionPixelSize(
                R.dimen.tray_seek_textsize));
        text.setTypeface(Typeface.createFromAsset(
                getContext().getAssets(),
                "Fonts/Gotham-Medium.otf"));
        // Centre alignment makes the x passed to drawText the middle of the label.
        text.setTextAlign(Paint.Align.CENTER);

        position = new RectF();
    }

    /**
     * defaultPosition is the dot index highlighted in negative mode: 5, the middle of the eleven
     * dots. It is reset to 0 otherwise, but that branch of onDraw always highlights the first dot
     * anyway.
     */
    public void setNegativeMode(boolean enabled) {
        negativeMode = enabled;
        if (negativeMode)
            defaultPosition = 5;
        else
            defaultPosition = 0;
    }

    public Paint getSelected() {
        return selected;
    }

    /**
     * Overloads View.setSelected(boolean) rather than overriding it, and replaces the paint used
     * for the highlighted dot. The new paint is used at the next onDraw.
     */
    public void setSelected(Paint selected) {
        this.selected = selected;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        // Builds a band seekbar_height tall, centred vertically, and inset by the thumb offset
        // plus 20 px on each side.
        rect.set(getThumbOffset() + 20, getHeight() / 2 - seekbar_height / 2,
                getWidth() - getThumbOffset() - 20, getHeight() / 2 + seekbar_height / 2);
        paint.setColor(0x00000000);
        canvas.drawRect(rect, paint);

        int width = canvas.getWidth() - getPaddingLeft() - getPaddingRight();

        // Integer division: with 500 px of padded width and max 10, step is 50 and dot i sits at
        // left + 50i. getMax() must not be zero, and any remainder stays unused on the right.
        int step = width / getMax();
        int left = getPaddingLeft();

        float cy = 0.5f * canvas.getHeight();
        // Draws exactly eleven dots, i = 0..10, which lines up with max 10; other max values
        // change step but not the count.
        for (int i = 0; i < 11; i++) {
            int cx = left + i * step;
            position.set(cx - halfSize, cy - halfSize, cx + halfSize, cy
                    + halfSize);
            canvas.drawOval(position, unselected);
        }

        String progress;
        if (negativeMode) {
            // Example: progress 3 gives -2, shown as "-2"; progress 8 shows "+3"; progress 5 shows
            // " 0" with a leading space.
            int sub_progress = getProgress() - 5;
            position.set(left + defaultPosition * step - halfSize, cy - halfSize, left + defaultPosition * step + halfSize,
                    cy + halfSize);
            canvas.drawOval(position, selected);
            if (sub_progress < 0)
                progress = "" + sub_progress;
            else if (sub_progress > 0)
                progress = "+" + sub_progress;
            else
                progress = " 0";
            // Zero is placed near its own dot. Other values are nudged 3 px per unit away from the
            // centre: with step 50, progress 8 puts "+3" at left + 400 + 9 - halfSize, and
            // progress 2 puts "-3" at left + 100 - 9 - halfSize.
            if (sub_progress == 0)
                canvas.drawText(progress, left + getProgress() * step - halfSize / 2, text_position_y, text);
            else
                canvas.drawText(progress, left + (getProgress() * step + sub_progress * 3) - halfSize, text_position_y, text);
        } else {
            position.set(left - halfSize, cy - halfSize, left + halfSize,
                    cy + halfSize);
            canvas.drawOval(position, selected);
            // Progress 0 shows "0" two radii left of the first dot; progress 7 with step 50 shows
            // "+7" at left + 350 + 6 - halfSize.
            if (getProgress() == 0)
                canvas.drawText("" + getProgress(), left + getProgress() * step - halfSize * 2, text_position_y, text);
            else
                canvas.drawText("+" + getProgress(), left + (getProgress() * step + (getProgress() - 5) * 3) - halfSize, text_position_y, text);
        }

        // Called last so the stock track and thumb paint over the dots and label.
        super.onDraw(canvas);
    }
}
