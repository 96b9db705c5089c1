/*
 * Common base for the editing fragments: a shared ViewMode enum, a typed accessor for the host
 * activity, a padding push animation helper and hide/show transactions. allowCommit is true from
 * onResume until onSaveInstanceState. hideFragment and showFragment skip their transaction outside
 * that window, since committing after state is saved makes the fragment manager throw.
 */
package com.nordefen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.nordefen.SharedConstants;
import com.nordefen.activity.MainActivityBase;
import com.nordefen.animation.PushAnimation;
import com.nordefen.util.Logger;
import com.munkee.nordefen.R;

public abstract class BaseFragment extends Fragment {
    public static final String FRAGTAG = "fragmentTag";
    public ViewMode viewMode = ViewMode.Cover;
    public boolean isSmallSize;
    /**
     * Only set by the lifecycle callbacks below; it starts false, so hide and show do nothing
     * before the first onResume.
     */
    public boolean allowCommit;
    public enum ViewMode {
        Cover, Package, Seekbar
    }


    public abstract void cancel();

    public MainActivityBase getInstaSizeCanvas() {
        // Throws ClassCastException if the host activity is not a MainActivityBase.
        return  (MainActivityBase) getActivity();
    }

    protected void setViewStatus(View v, int status) {
        if (v != null) {
            // status is passed as the PushAnimation type, ACTIVE or INACTIVE; a null view is
            // ignored.
            PushAnimation animation = new PushAnimation(v, SharedConstants.PUSH_ANIMATION_LENGTH, status );
            v.startAnimation(animation);
        }

    }
    public void apply(){};

    protected void adjustOptionsLayout(ViewGroup layoutOptions) {
        // Only small-size layouts get the fixed tray height; others keep their layout height.
        if (isSmallSize){
            ViewGroup.LayoutParams params = layoutOptions.getLayoutParams();
            // The tray dimension is already in pixels for the display density, e.g. 64dp at
            // density 2.0 gives a height of 128.
            params.height = (int) getResources().getDimension(R.dimen.tray_height);
            layoutOptions.setLayoutParams(params);
        }
    }

    @Override
    public void onResume() {
        allowCommit = true;
        Logger.i("allowCommit TRUE");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        allowCommit = false;
        Logger.i("allowCommit FALSE");
        super.onSaveInstanceState(outState);
    }

    protected void hideFragment(Fragment fragment) {
        // When state is already saved, the hide is skipped silently, not deferred.
        if (allowCommit) {
            FragmentTransaction trHide = getFragmentManager().beginTransaction();
            trHide.hide(fragment);
            trHide.commit();
        }

    }

    protected void showFragment(Fragment fragment) {
        if (allowCommit) {
            FragmentTransaction trShow = getFragmentManager().beginTransaction();
            trShow.setCustomAnimations(R.anim.overshoot, R.anim.fragment_hide);
            trShow.show(fragment);
            trShow.commit();
        }
    }
}
