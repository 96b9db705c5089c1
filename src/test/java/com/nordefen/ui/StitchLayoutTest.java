/*
 * Checks how StitchLayout turns a stitch model into placed cells, and how a single cell renders
 * its filtered photo for export at a given width and turn.
 */
package com.nordefen.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.nordefen.model.Stitch;
import com.nordefen.util.RSFilterUtil;
import com.nordefen.util.Util;
import com.quavotec.instasizelegacy.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StitchLayoutTest extends AppTestCase {

    @Test
    public void theModelsLeavesBecomeTheCellsSplitByTurns() throws Exception {
        // one cell per leaf; the top level splits across, each deeper level the other way
        Stitch stitch = new Stitch(new JSONObject("{\"model\": [0, [0, [0, 0]]]}"));

        // The handlers set next do nothing; the test only reads where the cells are placed.
        StitchLayout layout = new StitchLayout(app, null);
        layout.setOnActionHandler(new StitchLayout.LayoutEventListener() {
            public void onClickSlot(ZoomableView v) {
            }

            public void onChangedActiveSlot() {
            }

            public void onCreatedAllCells() {
            }
        });
        layout.setData(stitch);
        // At 400 by 200 the top split gives two halves across, each 200 wide. The second half
        // splits down into two rows 100 high, and its lower row splits across again into two cells
        // 100 wide.
        layout.layout(0, 0, 400, 200);
        assertEquals(4, layout.getChildCount());
        Rect[] expected = {new Rect(0, 0, 200, 200), new Rect(200, 0, 400, 100),
                new Rect(200, 100, 300, 200), new Rect(300, 100, 400, 200)};
        for (int i = 0; i < expected.length; i++) {
            // Cells are found by the tag image followed by their leaf index in model order.
            View cell = layout.findViewWithTag("image" + i);
            assertEquals(expected[i], new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom()));
        }
    }

    @Test
    public void aCellsExportIsItsShownPhotoAtTheExportSize() throws Exception {
        // A 200 by 100 solid photo, read back below through media id 1.
        photo("a.png", 0xff3070b0, 200, 100);
        RSFilterUtil.createInstance(app);
        ZoomableView cell = new ZoomableView(app, false, false, 1, 1);
        // After loading, filter 2 and a brightness adjustment are set and then applied, so the
        // shown bitmap no longer has the source colour.
        cell.setBitmap(Util.getBitmapFromUri(app, mediaUri(1), 100), mediaUri(1), 100);
        cell.setRSFilter(2);
        cell.setAdjust(RSFilterUtil.AdjustType.BRIGHTNESS, 0.5f, 80);
        cell.setAdjust();
        int shown = cell.getImgBitmap().getPixel(50, 25);
        assertTrue(shown != 0xff3070b0);

        // At width 400 with no turn, the 2:1 photo comes out 400 by 200, and its centre pixel
        // matches the shown one.
        Bitmap export = cell.getImageFromUri(400, 0);
        assertEquals(400, export.getWidth());
        assertEquals(200, export.getHeight());
        assertEquals(shown, export.getPixel(200, 100));
        // A 90-degree turn swaps the sides: the 300 given becomes the height and the width is 150,
        // keeping a 1:2 shape.
        Bitmap turned = cell.getImageFromUri(300, 90);
        assertEquals(150, turned.getWidth());
        assertEquals(300, turned.getHeight());
        assertEquals(shown, turned.getPixel(75, 150));
    }
}
