package com.quavotec.instasizelegacy.activity;

import android.content.Intent;
import android.widget.GridView;

import com.quavotec.instasizelegacy.AppTestCase;
import com.quavotec.instasizelegacy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class GalleryActivityTest extends AppTestCase {

    @Test
    public void showsPhotosNewestFirstAndOpensTheTappedOne() throws Exception {
        photo("old.jpg", 0xffff0000, 64, 48);
        photo("new.jpg", 0xff0000ff, 48, 64);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        GalleryActivity gallery = controller.get();
        final GridView grid = (GridView) gallery.findViewById(R.id.gridView);
        idleUntil(() -> grid.getAdapter() != null);

        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(2, grid.getAdapter().getItemId(0));

        grid.performItemClick(grid.getChildAt(0), 0, 2);
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(mediaUri(2), started.getData());
    }
}
