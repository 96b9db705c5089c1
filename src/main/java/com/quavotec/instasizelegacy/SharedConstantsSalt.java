package com.quavotec.instasizelegacy;

import com.nordefen.SharedConstants;

/**
 * Values of this app on top of the shared ones.
 */
public class SharedConstantsSalt extends SharedConstants {
    /**
     * The free app shows ads.
     */
    public static final boolean DISPLAY_ADS = true;
    /**
     * Number of tabs on the width of the screen.
     */
    public static final float ITEM_RATIO = 4.5f;
    public static boolean CLEAN_ADJUST = false;
}
