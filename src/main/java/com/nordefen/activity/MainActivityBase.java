/*
 * Abstract main activity base holding request-code constants, the last picking request code and a
 * static fragment view mode; subclasses supply the stitch layout and the instasize-mode switch.
 */
package com.nordefen.activity;

import com.nordefen.fragment.BaseFragment;
import com.nordefen.ui.StitchLayout;

public abstract class MainActivityBase extends BaseActivity {
    public static final int DEFAULT = -10;
    /**
     * Base of photo picker request identifier
     */
    public static final int PHOTO_PICKER_ID = 1;
    public static final int CROP_IMAGE = 3;
    public static final int PHOTO_PICKER_ID_BORDER = 4;
    public static final int PHOTO_PICKER_ID_BLUR_BORDER = 5;
    public static final int GALLERY = 6;
    public static final int BACK_PRESSED = 7;
    /**
     * Saves the last picking command from the user
     */
    public static int RECENT_REQUEST_CODE = 0;
    /**
     * Static, so all fragments share one value; AdjustFragmentBase rewrites it on each seeker or
     * cover switch.
     */
    public static BaseFragment.ViewMode FragViewMode = BaseFragment.ViewMode.Cover;

    public abstract StitchLayout getStitchLayout();

    public abstract void switchToInstasizeMode();
}
