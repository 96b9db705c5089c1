/*
 * Animates a view's top padding between PADDING_NONE and PADDING_SELECTED while keeping its other
 * paddings. ACTIVE moves from none to selected, and INACTIVE moves from selected back to none. The
 * constructor snaps the padding to the start value, then each animation frame sets an interpolated
 * value and asks for a new layout.
 */
package com.nordefen.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.nordefen.SharedConstants;

public class PushAnimation extends Animation {

    public final static int ACTIVE = 0;
    public final static int INACTIVE = 1;

    private View mView;
    private int mType;
    /**
     * The padding is reset right away, before the animation starts, so the first frame never jumps
     * from a stale value.
     */
    public PushAnimation(View v, int duration, int type){
        setDuration(duration);
        mView = v;
        mType = type;
        //Set initial value of padding
        if (mType == ACTIVE) {
            v.setPadding(v.getPaddingLeft(), SharedConstants.PADDING_NONE, v.getPaddingRight(), v.getPaddingBottom());
        } else{
            v.setPadding(v.getPaddingLeft(), SharedConstants.PADDING_SELECTED, v.getPaddingRight(), v.getPaddingBottom());
        }
        v.requestLayout();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            if (mType == ACTIVE){
                // Linear step from NONE toward SELECTED; at interpolatedTime 0.5 the top padding
                // sits halfway between them, truncated by the int cast.
                mView.setPadding(mView.getPaddingLeft(), (int)(SharedConstants.PADDING_NONE - (SharedConstants.PADDING_NONE - SharedConstants.PADDING_SELECTED) * interpolatedTime), mView.getPaddingRight(), mView.getPaddingBottom());
            }else{
                mView.setPadding(mView.getPaddingLeft(), (int)(SharedConstants.PADDING_SELECTED + (SharedConstants.PADDING_NONE - SharedConstants.PADDING_SELECTED) * interpolatedTime), mView.getPaddingRight(), mView.getPaddingBottom());
            }
            mView.requestLayout();
        } else {
            if (mType == ACTIVE){

                mView.setPadding(mView.getPaddingLeft(), SharedConstants.PADDING_SELECTED, mView.getPaddingRight(), mView.getPaddingBottom());
                mView.requestLayout();
            }else{
                mView.setPadding(mView.getPaddingLeft(), SharedConstants.PADDING_NONE, mView.getPaddingRight(), mView.getPaddingBottom());
            }
        }
    }
}
