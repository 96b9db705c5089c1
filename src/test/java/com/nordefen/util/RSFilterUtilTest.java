/*
 * Checks RSFilterUtil's colour lookup, its filter index rules and its blur. It also checks that
 * each photo adjustment leaves a photo unchanged at its slider's rest and changes it at the
 * slider's top. Lookup tables are 512 by 512 grids of 64 tiles held in the static luts array after
 * createInstance; the first test swaps in one identity table and restores the loaded ones
 * afterwards.
 */
package com.nordefen.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.nordefen.model.AdjustFeatureNew;
import com.nordefen.model.FilterManager;
import com.nordefen.model.ImageAdjust;
import com.nordefen.ui.ZoomableView;
import com.quavotec.instasizelegacy.AppTestCase;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class RSFilterUtilTest extends AppTestCase {

    /**
     * Builds a bitmap one pixel high, with one pixel for each colour given, left to right.
     */
    private static Bitmap pixels(int... colors) {
        Bitmap bitmap = Bitmap.createBitmap(colors.length, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(colors, 0, colors.length, 0, 0, colors.length, 1);
        return bitmap;
    }

    @Test
    public void anIdentityLutGivesTheColoursBack() {
        RSFilterUtil.createInstance(app);
        // The loaded tables are kept so the finally block can put them back, so that later lookups
        // use the app's filters.
        int[][] loaded = ReflectionHelpers.getStaticField(RSFilterUtil.class, "luts");
        // blue picks the 64x64 tile (column b % 8, row b / 8), red is x and green is y in it
        int[] identity = new int[512 * 512];
        // Worked example: blue 9 is tile column 1, row 1, so green 5 and red 2 land at y 69, x 66.
        for (int b = 0; b < 64; b++)
            for (int g = 0; g < 64; g++)
                for (int r = 0; r < 64; r++)
                    identity[(b / 8 * 64 + g) * 512 + b % 8 * 64 + r] = Color.rgb(r * 255 / 63, g * 255 / 63, b * 255 / 63);
        ReflectionHelpers.setStaticField(RSFilterUtil.class, "luts", new int[][]{identity});
        try {
            // Includes a half-transparent red to show that alpha passes through the lookup
            // unchanged.
            int[] colors = {0xff000000, 0xffffffff, 0x80ff0000, 0xff10e070, 0xff7f3fc8, 0xff01fe81};
            // Index 1 selects the first table in luts, here the identity table.
            Bitmap out = RSFilterUtil.process(pixels(colors), 1);
            for (int i = 0; i < colors.length; i++) {
                int c = out.getPixel(i, 0);
                assertEquals(Color.alpha(colors[i]), Color.alpha(c));
                // With 64 steps per channel the table cannot hold every 8-bit level, so red and
                // green may differ by up to 2 and blue by up to 1.
                assertEquals(Color.red(colors[i]), Color.red(c), 2);
                assertEquals(Color.green(colors[i]), Color.green(c), 2);
                assertEquals(Color.blue(colors[i]), Color.blue(c), 1);
            }
        } finally {
            ReflectionHelpers.setStaticField(RSFilterUtil.class, "luts", loaded);
        }
    }

    @Test
    public void indexNIsFiltersJsonEntryNMinusOneZeroIsUnfilteredAnd99Blurs() {
        RSFilterUtil.createInstance(app);
        Bitmap photo = pixels(0xff00ff00, 0xffff00ff);
        int count = FilterManager.getData().size();
        // Filter n reads the LUT file named by the n-th entry of the filter list, counting from 1.
        for (int n = 1; n <= count; n++) {
            Bitmap lut = Util.getBitmapFromAsset(app, FilterManager.getData().get(n - 1).getLUTFileName());
            Bitmap out = RSFilterUtil.process(photo, n);
            // green: blue tile 0, x 0, y 63; magenta: blue tile 63 (column 7, row 7), x 63, y 0
            assertEquals("filter " + n, lut.getPixel(0, 63), out.getPixel(0, 0));
            assertEquals("filter " + n, lut.getPixel(511, 448), out.getPixel(1, 0));
        }
        // Index 0 and one past the last filter both return a new bitmap equal to the input, not
        // the input itself.
        for (int index : new int[]{0, count + 1}) {
            Bitmap out = RSFilterUtil.process(photo, index);
            assertNotSame(photo, out);
            assertTrue(photo.sameAs(out));
        }

        // Left half black and right half white, so a blur must show a middle value at the seam and
        // keep the left side darker than the right.
        Bitmap halves = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.BLACK);
        for (int y = 0; y < 64; y++)
            for (int x = 32; x < 64; x++)
                halves.setPixel(x, y, Color.WHITE);
        Bitmap blurred = RSFilterUtil.process(halves, RSFilterUtil.BLUR);
        assertEquals(64, blurred.getWidth());
        // Red at the seam column must lie strictly between 40 and 215, so neither side's value
        // passes through unchanged there.
        int edge = Color.red(blurred.getPixel(32, 32));
        assertTrue(edge > 40 && edge < 215);
        assertTrue(Color.red(blurred.getPixel(1, 32)) < Color.red(blurred.getPixel(62, 32)));
    }

    @Test
    public void eachAdjustmentAtItsSliderRestChangesNothingAndMovedChangesThePhoto() {
        ZoomableView cell = new ZoomableView(app, false, false, 1, 1);
        // resetAdjustList gives the cell the adjustment list that the loop below walks.
        cell.resetAdjustList(app);
        Bitmap photo = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        // Red rises by column from 60 to 180 and green by row from 90 to 170, while blue stays at
        // 64.
        for (int y = 0; y < 9; y++)
            for (int x = 0; x < 9; x++)
                photo.setPixel(x, y, Color.rgb(60 + x * 15, 90 + y * 10, 64));
        for (AdjustFeatureNew feature : cell.getAdjustList()) {
            RSFilterUtil.AdjustType type = feature.getAdjustType();
            // Grain and vignette go one way only and rest at slider 0; every other type goes both
            // ways and rests in the middle, at 5 of 10.
            boolean twoWays = type != RSFilterUtil.AdjustType.GRAIN && type != RSFilterUtil.AdjustType.VIGNETTE;
            assertEquals(type.name(), twoWays, feature.isNegativeMode());
            assertEquals(twoWays ? 5 : 0, feature.getValueForSeekbar());
            // The rest value is the slider's rest position mapped over a 0 to 10 range, and
            // applying it must give a bitmap equal to the photo.
            float rest = feature.getCorrectAdjustValue(feature.getValueForSeekbar(), 0, 10);
            assertTrue(type.name(), photo.sameAs(RSFilterUtil.applyAdjustments(photo,
                    Collections.singletonList(new ImageAdjust(type, rest, 0)))));
            // Slider 10 maps to the type's high limit, within 1e-6, and applying that value must
            // change the photo.
            float moved = feature.getCorrectAdjustValue(10, 0, 10);
            assertEquals(type.getHighLimit(), moved, 1e-6);
            assertFalse(type.name(), photo.sameAs(RSFilterUtil.applyAdjustments(photo,
                    Collections.singletonList(new ImageAdjust(type, moved, 0)))));
        }
    }
}
