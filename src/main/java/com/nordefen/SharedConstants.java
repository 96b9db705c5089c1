package com.nordefen;

import android.graphics.Bitmap;

/**
 * Values shared by the editor's screens. The SCREEN_* and SYS_BAR_HEIGHT values are set at run
 * time by Util.setImageQuality and Util.isNavigationBarPresent from the display.
 */
public class SharedConstants {
    public static int SCREEN_WIDTH = 1080;
    public static int SCREEN_HEIGHT = 1920;
    public static int SCREEN_RESOLUTION = 480;
    public static int SYS_BAR_HEIGHT = 0;
    /**
     * Size of the exported picture, set from the screen by Util.setImageQuality.
     */
    public static int IMAGE_QUALITY_DIM = 1080;
    /**
     * Smallest export size.
     */
    public static final int SAMPLE_WIDTH = 612;
    public static final int PUSH_ANIMATION_LENGTH = 200;
    public static final int PADDING_NONE = 10;
    public static final int PADDING_SELECTED = 0;
    public static final float NOSHADE = 1.0f;
    public static final float SHADE = 0.5f;
    public static final Bitmap.Config DEFAULT_COLOR_RGB = Bitmap.Config.ARGB_8888;
    public static final String HASHTAG_DEFAULT = "#InstaSize";
    /**
     * The photo's small copy in the Thumb folder.
     */
    public static final String BORDER_LIB_THUMB = "photo_thumb.jpg";
    /**
     * Base URL of the pack server, ending in "/". A setting: the start and the tests point it at
     * their own server.
     */
    public static String AZURE_HOST = "http://127.0.0.1:8080/";
}
