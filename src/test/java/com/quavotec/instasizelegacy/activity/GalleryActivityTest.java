/*
 * Checks how GalleryActivity lists device photos and hands a chosen one to MainActivity. Photos
 * are written through the base class's photo helper and addressed by Uris from mediaUri; each test
 * builds the gallery with Robolectric, acts on the grid, the camera or albums button, or the
 * first-start dialog, then reads the intents it started from the shadow. Picker and camera results
 * are fed back through receiveResult with the captured request intent, so the gallery has to match
 * each result to its request, also after being recreated. Failing picks expect the
 * error_loading_image toast and no started activity.
 */
package com.quavotec.instasizelegacy.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.nordefen.util.Util;
import com.quavotec.instasizelegacy.AppTestCase;
import com.quavotec.instasizelegacy.R;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryActivityTest extends AppTestCase {

    @Test
    public void showsPhotosNewestFirstAndOpensTheTappedOne() throws Exception {
        File old = photo("old.jpg", 0xffff0000, 64, 48);
        // Item 0 must have id 2, the photo written second, since the newest comes first.
        photo("new.jpg", 0xff0000ff, 48, 64);
        // a pack's thumbnail and the thumbnail of the photo edited before
        File packThumb = new File(Util.getSaveFolderPath(Util.SaveFileType.Thumb), "Borders/Pack/a.png");
        packThumb.getParentFile().mkdirs();
        packThumb.createNewFile();
        File staleThumb = new File(Util.getSaveFolderPath(Util.SaveFileType.Thumb), "stale.jpg");
        staleThumb.createNewFile();
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        GalleryActivity gallery = controller.get();
        final GridView grid = (GridView) gallery.findViewById(R.id.gridView);
        idleUntil(() -> grid.getAdapter() != null);

        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(2, grid.getAdapter().getItemId(0));

        // the file of the older photo is gone: its cell gives the error toast and opens nothing
        old.delete();
        // performItemClick(view, position, id): position 1 with id 1 is the older photo, whose
        // file was just deleted.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(app.getString(R.string.error_loading_image), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // Position 0 with id 2 is the newer photo, so the editor receives mediaUri(2) as its data.
        grid.performItemClick(grid.getChildAt(0), 0, 2);
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(mediaUri(2), started.getData());
        // the used thumbnails are cleared, the packs' thumbnails stay
        assertFalse(staleThumb.exists());
        assertTrue(packThumb.exists());
    }

    @Test
    public void withNoPhotosThePickerOpensOnceOnly() throws Exception {
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertPicker(chooser);

        controller.pause().resume();
        controller.pause().stop().restart().start().resume();
        // The first chooser intent was already taken, so null here means no second start.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void cameraPhotoOpensInTheEditor() throws Exception {
        photo("a.jpg", 0xff00ff00, 32, 32);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        gallery.findViewById(R.id.buttonCamera).performClick();

        Intent capture = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri is a file Uri, so getPath() gives the file, which must lie directly in
        // the Camera save folder.
        File shot = new File(output.getPath());
        assertEquals(Util.getSaveFolderPath(Util.SaveFileType.Camera), shot.getParent());

        // the camera writes its photo to the given file and returns no data
        Files.copy(new File(photos, "a.jpg").toPath(), shot.toPath());
        // The result carries the capture request itself, so the gallery matches it to its own
        // request; with null data it has to use the output file it chose.
        shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);

        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        // The editor opens the same file Uri the camera wrote to, not a media Uri.
        assertEquals(output, editor.getData());
    }

    @Test
    public void cameraPhotoOpensInTheEditorAfterTheGalleryWasRecreated() throws Exception {
        photo("a.jpg", 0xff00ff00, 32, 32);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        controller.get().findViewById(R.id.buttonCamera).performClick();
        Intent capture = shadowOf(controller.get()).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File(photos, "a.jpg").toPath(), new File(output.getPath()).toPath());

        // recreate() gives a new GalleryActivity instance; getting the same output Uri from it
        // shows the chosen path survives the recreation.
        GalleryActivity gallery = controller.recreate().get();
        shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(output, shadowOf(gallery).getNextStartedActivity().getData());
    }

    @Test
    public void firstStartShowsTheCellsWhenOnePhotoFailsToLoad() throws Exception {
        photo("a.jpg", 0xff00ff00, 32, 32);
        File gone = photo("b.jpg", 0xff0000ff, 32, 32);
        // indexed, then deleted: its cell fails to load
        app.getContentResolver().query(mediaUri(1), null, null, null, null).close();
        gone.delete();
        // the image loader of a new process: no cache or request left from an earlier test
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        final GridView grid = (GridView) gallery.findViewById(R.id.gridView);
        // Both cells must appear, the one whose file is gone included.
        idleUntil(() -> grid.getChildCount() == 2);
        // the loader reports a failure after its retry delay
        idleUntil(() -> {
            // Each round moves the clock 100 ms so a delayed retry can come due; the wait ends
            // once both cells' image views are visible, the failed one too.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return grid.getChildAt(0).findViewById(R.id.image).getVisibility() == View.VISIBLE
                    && grid.getChildAt(1).findViewById(R.id.image).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void albumsPickOpensTheEditorWithTheFile() throws Exception {
        File picked = photo("a.jpg", 0xff00ff00, 32, 32);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        gallery.findViewById(R.id.tvAlbums).performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertPicker(chooser);

        // The picker answers with a content Uri, yet the editor must receive the file Uri of the
        // photo behind it, so the gallery resolves the Uri to its file.
        shadowOf(gallery).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(mediaUri(1)));

        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(Uri.fromFile(picked), editor.getData());
    }

    @Test
    public void pickerResultsThatGiveNoPhoto() throws Exception {
        File picked = photo("a.jpg", 0xff00ff00, 32, 32);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        gallery.findViewById(R.id.tvAlbums).performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        String error = app.getString(R.string.error_loading_image);

        // cancelled: nothing happens
        shadowOf(gallery).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // A cancelled pick shows no toast and starts nothing.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // no data, a Uri no provider serves, a photo whose file is gone: the error toast
        Uri unknown = Uri.parse("content://com.example.none/images/1");
        picked.delete();
        for (Intent result : new Intent[]{null, new Intent().setData(unknown), new Intent().setData(mediaUri(1))}) {
            // Resetting before each result makes the checked toast come from that result, not an
            // earlier one.
            ShadowToast.reset();
            shadowOf(gallery).receiveResult(chooser, Activity.RESULT_OK, result);
            assertEquals(error, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(gallery).getNextStartedActivity());
        }

        // a file Uri is taken as it is
        File other = photo("b.jpg", 0xff0000ff, 16, 16);
        shadowOf(gallery).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        // The editor gets the file Uri unchanged.
        assertEquals(Uri.fromFile(other), shadowOf(gallery).getNextStartedActivity().getData());
    }

    @Test
    public void migrationDialogOnFirstStart() throws Exception {
        photo("a.jpg", 0xff00ff00, 32, 32);
        Intent later = new Intent(app, GalleryActivity.class).putExtra("firstStart", false);
        // An intent with "firstStart" set to false skips the dialog; the default intent built
        // below has no such extra and the dialog shows, so a missing extra counts as a first
        // start.
        Robolectric.buildActivity(GalleryActivity.class, later).setup();
        assertNull(ShadowDialog.getLatestDialog());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btnDownloadInstaSize).performClick();
        // The download button opens a store page with ACTION_VIEW on a market Uri.
        Intent market = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.quavotec.instasize"), market.getData());
        // no app store on the device: the tap does nothing
        shadowOf(app).checkActivities(true);
        // With activity checks on, the second tap must neither throw nor close the dialog, which
        // the close button then dismisses.
        dialog.findViewById(R.id.btnDownloadInstaSize).performClick();

        dialog.findViewById(R.id.closeButton).performClick();
        assertFalse(dialog.isShowing());
    }

    private static void assertPicker(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
    }
}
