/*
 * Checks the export map that LocalyticsModel builds from an edited layout: the aspect, the filter,
 * a count for each adjustment, whether the hashtag preference was changed and the share method.
 * The first layout has a filter, a mix of neutral and changed adjustments and an edited hashtag.
 * The second is full size, has a filter index past the last filter and keeps the default hashtag,
 * so every count is 0 and the name fields are empty.
 */
package com.localytics;

import com.nordefen.model.FilterManager;
import com.nordefen.ui.StitchLayout;
import com.nordefen.ui.ZoomableView;
import com.nordefen.util.RSFilterUtil.AdjustType;
import com.quavotec.instasizelegacy.AppTestCase;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

public class LocalyticsModelTest extends AppTestCase {

    /**
     * Builds a layout with one cell whose filter index is set directly; index n names filter n-1,
     * as in RSFilterUtil.process, so index 2 is expected to report the label of FilterManager
     * entry 1.
     */
    private StitchLayout layout(boolean instaSized, int lutIndex) {
        StitchLayout layout = new StitchLayout(app, null);
        layout.setInstaSized(instaSized);
        ZoomableView cell = new ZoomableView(app, false, false, 1, 3);
        cell.mRSFilterLUTIndex = lutIndex;
        layout.addView(cell);
        return layout;
    }

    @Test
    public void exportMapCountsTheFilterAdjustmentsAspectHashtagAndShareMethod() {
        StitchLayout edited = layout(true, 2);
        ZoomableView cell = (ZoomableView) edited.getChildAt(0);
        cell.setAdjust(AdjustType.BRIGHTNESS, 0.3f, 6);
        cell.setAdjust(AdjustType.CONTRAST, 0f, 5);
        // GRAIN at -1 and CONTRAST at 0 are their neutral values and count 0, while VIGNETTE at 0
        // counts 1 because its neutral value is its low limit of -1, not 0.
        cell.setAdjust(AdjustType.GRAIN, -1f, 0);
        cell.setAdjust(AdjustType.VIGNETTE, 0f, 5);
        app.getSharedPreferences("version", 0).edit().putString("hash", "#mine").commit();

        LocalyticsModel model = new LocalyticsModel(edited, app);
        model.setShareMethod(LocalyticsModel.ShareTargets.instagram);
        HashMap<String, String> map = model.getExportMap();
        assertEquals("Instasize", map.get("Aspect"));
        assertEquals("1", map.get("Filter Count"));
        assertEquals(FilterManager.getData().get(1).getLabel(), map.get("Filter Name"));
        assertEquals("1", map.get("Brightness Count"));
        assertEquals("0", map.get("Contrast Count"));
        assertEquals("0", map.get("Grain Count"));
        assertEquals("1", map.get("Vignette Count"));
        assertEquals("1", map.get("Adjustments Used"));
        assertEquals("1", map.get("Edited Hashtag"));
        assertEquals("instagram", map.get("Share Method"));

        app.getSharedPreferences("version", 0).edit().putString("hash", "#InstaSize").commit();
        // Index size+1 is one past the last filter, so no filter is counted and the filter name is
        // empty.
        map = new LocalyticsModel(layout(false, FilterManager.getData().size() + 1), app).getExportMap();
        assertEquals("Full", map.get("Aspect"));
        assertEquals("0", map.get("Filter Count"));
        assertEquals("", map.get("Filter Name"));
        assertEquals("0", map.get("Adjustments Used"));
        assertEquals("0", map.get("Edited Hashtag"));
        assertEquals("", map.get("Share Method"));
    }
}
