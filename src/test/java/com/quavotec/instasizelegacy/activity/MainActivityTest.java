/*
 * Robolectric tests that drive the MainActivity editor through its own views and check what the
 * active cell of its StitchLayout draws, or what its export writes, against known colours and
 * sizes. Each test makes a solid-colour photo, opens the editor on it with openEditor, and waits
 * until the photo is loaded. Then it clicks items in the horizontal lists, moves sliders, presses
 * buttons and answers dialogs. The crop and gallery screens are built as separate activities from
 * the intents the editor starts. Their results are handed back to the editor with receiveResult.
 */
package com.quavotec.instasizelegacy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordefen.activity.CropActivity;
import com.nordefen.model.FilterManager;
import com.nordefen.ui.StitchLayout;
import com.nordefen.ui.ZoomableView;
import com.nordefen.util.RSFilterUtil;
import com.nordefen.util.Util;
import com.quavotec.instasizelegacy.AppTestCase;
import com.quavotec.instasizelegacy.R;
import com.quavotec.instasizelegacy.SharedConstantsSalt;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    /**
     * Kept by openEditor so that a test can later send newIntent to the same running editor.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity openEditor(Intent intent) throws Exception {
        // The activity is only created and started here, so the check below runs before resume.
        controller = Robolectric.buildActivity(MainActivity.class, intent).create().start();
        // The "progress_dialog" fragment must already be there at this point, before the activity
        // is visible.
        assertNotNull("splash", controller.get().getSupportFragmentManager().findFragmentByTag("progress_dialog"));
        controller.resume().visible();
        final MainActivity main = controller.get();
        // Both conditions are needed: the cell can hold its bitmap while the progress dialog still
        // shows. Tests therefore start only once the photo is fully loaded.
        idleUntil(() -> cell(main).getImgBitmap() != null && !main.getProgressDialog().isShowing());
        return main;
    }

    private static ZoomableView cell(MainActivity main) {
        // The active slot is the only cell these tests read pixels from or check the URI of.
        return main.getStitchLayout().getActiveSlot();
    }

    /** The colour the cell shows in its middle. */
    private static int cellPixel(MainActivity main) {
        return cellPixelAt(main, 0.5f, 0.5f);
    }

    /** The colour the cell shows at the given fractions of its width and height. */
    private static int cellPixelAt(MainActivity main, float x, float y) {
        ZoomableView cell = cell(main);
        // The cell is drawn into an offscreen bitmap of its own size and then read back.
        // createBitmap throws if the cell has not been laid out to a non-zero width and height.
        Bitmap shown = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(shown));
        // The fractions are scaled and truncated. For example, 0.5 of a 201-pixel-wide cell reads
        // column 100, and 0.05 of a 200-pixel-high cell reads row 10.
        return shown.getPixel((int) (cell.getWidth() * x), (int) (cell.getHeight() * y));
    }

    /** The item view at the position of a horizontal list. */
    private static View item(View list, int position) {
        // The list's first child is cast to a ViewGroup, and the position indexes that group's
        // children. A list laid out any other way fails with a ClassCastException or gives null.
        return ((android.view.ViewGroup) ((HListView) list).getChildAt(0)).getChildAt(position);
    }

    private void waitForCellPixel(final MainActivity main, final int color) throws Exception {
        // Filters and adjustments reach the cell later, so the test waits for this exact colour
        // rather than asserting it at once.
        idleUntil(() -> cellPixel(main) == color);
    }

    /** Moves the slider to the value and lets go of it. */
    private static void release(SeekBar slider, int value) {
        // setProgress alone only moves the slider. The listener registered on the slider sees the
        // release only through the direct onStopTrackingTouch call below.
        slider.setProgress(value);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
    }

    /** Writes the stitch's export, as Share does, and returns it. */
    private Bitmap export(MainActivity main) throws Exception {
        // A one-element array lets the anonymous listener hand back its answer.
        final String[] path = new String[1];
        main.getStitchLayout().exportImage(new StitchLayout.ExportPhotoListener() {
            public void onSucess(String written) {
                path[0] = written;
            }

            public void onFail(Exception e) {
                // On failure the exception text becomes the path, so the wait below still ends.
                // decodeFile then finds no image there and returns null.
                path[0] = e.toString();
            }
        });
        idleUntil(() -> path[0] != null);
        return BitmapFactory.decodeFile(path[0]);
    }

    @Test
    public void loadsThePhotoWithTheFilterStrip() throws Exception {
        photo("a.png", 0xff3070b0, 60, 40);
        MainActivity main = openEditor(new Intent(app, MainActivity.class).setData(mediaUri(1)));

        assertNull(main.getSupportFragmentManager().findFragmentByTag("progress_dialog"));
        assertEquals(mediaUri(1), cell(main).getUriBitmap());
        assertEquals(0xff3070b0, cellPixel(main));
        final HListView strip = (HListView) main.findViewById(R.id.hListView);
        final File folder = new File(Util.getSaveFolderPath(Util.SaveFileType.Filter));
        // The strip should hold one item for each FilterManager entry plus one more.
        final int count = FilterManager.getData().size() + 1;
        // The wait ends once the filter save folder holds exactly that many files. Only then is
        // the last item's icon checked.
        idleUntil(() -> folder.list().length == count);
        assertEquals(count, strip.getCount());
        assertNotNull(((ImageView) item(strip, count - 1).findViewById(R.id.imageViewIcon)).getDrawable());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvActionExit).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvActionShare).getVisibility());
    }

    @Test
    public void aFilterShowsThePhotoThroughItsLutAndOriginalClearsIt() throws Exception {
        photo("a.png", 0xff3070b0, 60, 40);
        MainActivity main = openEditor(new Intent(app, MainActivity.class).setData(mediaUri(1)));
        View strip = main.findViewById(R.id.hListView);
        // The expected filtered colour comes from running RSFilterUtil.process with filter 1 on a
        // 1x1 bitmap of the photo's colour.
        Bitmap original = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        original.eraseColor(0xff3070b0);
        int sepia = RSFilterUtil.process(original, 1).getPixel(0, 0);
        // If filter 1 left the colour unchanged, the wait below would pass without any filter
        // having been applied.
        assertTrue(sepia != 0xff3070b0);

        // Item 1 should show the filter's colour, and item 0 should bring back the photo's own
        // colour.
        item(strip, 1).performClick();
        waitForCellPixel(main, sepia);
        item(strip, 0).performClick();
        waitForCellPixel(main, 0xff3070b0);
    }

    @Test
    public void adjustSliderAppliesOnReleaseAcceptKeepsCancelAndBackRestore() throws Exception {
        photo("a.png", 0xff606060, 60, 40);
        MainActivity main = openEditor(new Intent(app, MainActivity.class).setData(mediaUri(1)));
        // Tab 1 switches the list to the adjust tools, which should number one per AdjustType
        // value.
        item(main.findViewById(R.id.hlvTabbar), 1).performClick();
        idleFor(300);
        View list = main.findViewById(R.id.hListView);
        assertEquals(RSFilterUtil.AdjustType.values().length, ((HListView) list).getCount());
        SeekBar slider = (SeekBar) main.findViewById(R.id.sbAdjust);
        TextView brightness = (TextView) item(list, 0).findViewById(R.id.tvCount);

        // Grain opens at 0. Cancel closes it before brightness is tried.
        item(list, RSFilterUtil.AdjustType.GRAIN.ordinal()).performClick();
        assertEquals(0, slider.getProgress());
        main.findViewById(R.id.btnCancel).performClick();

        item(list, 0).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutOptions).getVisibility());
        // Brightness opens at 5. Releasing at 8 should label it "+3", which is 8 minus 5.
        assertEquals(5, slider.getProgress());
        release(slider, 8);
        // The photo is grey 0x606060, so a red channel above 0x60 means the cell got brighter.
        idleUntil(() -> Color.red(cellPixel(main)) > 0x60);
        final int brighter = cellPixel(main);
        main.findViewById(R.id.btnAccept).performClick();
        idleFor(100);
        assertEquals(View.GONE, main.findViewById(R.id.layoutOptions).getVisibility());
        assertEquals("+3", brightness.getText().toString());

        item(list, 0).performClick();
        assertEquals(8, slider.getProgress());
        // Releasing at 2 makes the cell darker. Cancel must then restore the accepted brighter
        // colour and keep the "+3" label.
        release(slider, 2);
        idleUntil(() -> Color.red(cellPixel(main)) < 0x60);
        main.findViewById(R.id.btnCancel).performClick();
        waitForCellPixel(main, brighter);
        assertEquals("+3", brightness.getText().toString());

        item(list, 0).performClick();
        // Back behaves like cancel: it restores the accepted colour and hides the options panel.
        release(slider, 0);
        idleUntil(() -> Color.red(cellPixel(main)) < 0x60);
        main.onBackPressed();
        waitForCellPixel(main, brighter);
        assertEquals("+3", brightness.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.layoutOptions).getVisibility());
    }

    @Test
    public void cropOpensTheCropScreenAndLoadsItsSquareResult() throws Exception {
        photo("a.png", 0xff3070b0, 60, 40);
        MainActivity main = openEditor(new Intent(app, MainActivity.class).setData(mediaUri(1)));
        // Tab 2 starts CropActivity for a result, passing the photo's URI as the intent data.
        item(main.findViewById(R.id.hlvTabbar), 2).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(mediaUri(1), started.getData());

        // The crop screen is built from the exact intent the editor started.
        final CropActivity crop = Robolectric.buildActivity(CropActivity.class, started).setup().get();
        idleFor(400);
        // Crop choice 3 is picked; its result must carry is11 set to true.
        item(crop.findViewById(R.id.hlvCrop), 3).performClick();
        crop.findViewById(R.id.btnCropAccept).performClick();
        idleUntil(() -> crop.isFinishing());
        Intent result = shadowOf(crop).getResultIntent();
        assertTrue(result.getBooleanExtra("is11", false));

        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        // The wait ends when the cell holds the URI returned by the crop and the progress dialog
        // is gone.
        idleUntil(() -> result.getData().equals(cell(main).getUriBitmap()) && !main.getProgressDialog().isShowing());
        assertTrue(cell(main).isOneOne);
        assertEquals(cell(main).getImgBitmap().getWidth(), cell(main).getImgBitmap().getHeight());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void sizeButtonCyclesFullWhiteSquareBlackSquareAndExportFollows() throws Exception {
        photo("a.png", 0xff3070b0, 60, 40);
        MainActivity main = openEditor(new Intent(app, MainActivity.class).setData(mediaUri(1)));
        StitchLayout stitch = main.getStitchLayout();
        View size = main.findViewById(R.id.btnInstaSize);

        // The first press makes the stitch square with white around the 60x40 photo, so a point
        // near the top edge is white. The export, checked at pixel (2, 2), is square and white
        // there as well.
        size.performClick();
        idleFor(100);
        assertEquals(stitch.getWidth(), stitch.getHeight());
        assertEquals(Color.WHITE, cellPixelAt(main, 0.5f, 0.05f));
        Bitmap white = export(main);
        assertEquals(white.getWidth(), white.getHeight());
        assertEquals(Color.WHITE, white.getPixel(2, 2));

        // The second press switches the border to the Color_Pack_2 asset and turns the same point
        // black.
        size.performClick();
        idleFor(100);
        Bitmap border = Util.getBitmapFromAsset(main, "Borders/Color/Color_Pack_2.png");
        assertTrue(border.sameAs(stitch.getBorder()));
        assertEquals(Color.BLACK, cellPixelAt(main, 0.5f, 0.05f));
        Bitmap black = export(main);
        assertEquals(black.getWidth(), black.getHeight());
        assertEquals(Color.BLACK, black.getPixel(2, 2));

        // The third press removes the border and makes the stitch non-square again. The export is
        // then the photo's own 60x40 size.
        size.performClick();
        idleFor(100);
        assertNull(stitch.getBorder());
        assertTrue(stitch.getHeight() != stitch.getWidth());
        Bitmap full = export(main);
        assertEquals(60, full.getWidth());
        assertEquals(40, full.getHeight());
    }

    @Test
    public void exitAsksThenNoKeepsAllAndYesResetsAndLoadsTheGalleryPick() throws Exception {
        photo("a.png", 0xff3070b0, 60, 40);
        photo("b.png", 0xffb07030, 40, 60);
        MainActivity main = openEditor(new Intent(app, MainActivity.class).setData(mediaUri(1)));
        main.findViewById(R.id.tvActionExit).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.popup_close), shadowOf(ask).getMessage().toString());
        // No keeps everything: the dialog closes, no activity starts, and the photo stays.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        assertFalse(ask.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0xff3070b0, cellPixel(main));

        main.findViewById(R.id.tvActionExit).performClick();
        // Yes clears the cell, sets CLEAN_ADJUST, and starts the gallery for request code 6 with
        // firstStart false and no allow_back extra.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(6, started.requestCode);
        assertEquals(GalleryActivity.class.getName(), started.intent.getComponent().getClassName());
        assertFalse(started.intent.getBooleanExtra("firstStart", true));
        assertFalse(started.intent.hasExtra("allow_back"));
        assertNull(cell(main).getImgBitmap());
        assertTrue(SharedConstantsSalt.CLEAN_ADJUST);

        ActivityController<GalleryActivity> galleryController = Robolectric.buildActivity(GalleryActivity.class, started.intent);
        // The caller is set before setup, so the gallery has the editor as its calling activity
        // from creation on.
        shadowOf(galleryController.get()).setCallingActivity(main.getComponentName());
        GalleryActivity gallery = galleryController.setup().get();
        final GridView grid = (GridView) gallery.findViewById(R.id.gridView);
        idleUntil(() -> grid.getAdapter() != null);
        // Picking the first grid item should finish the gallery at once.
        grid.performItemClick(grid.getChildAt(0), 0, 2);
        assertTrue(gallery.isFinishing());

        // The gallery's own result code and intent are handed back unchanged. The editor should
        // then show b.png and its URI.
        shadowOf(main).receiveResult(started.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        waitForCellPixel(main, 0xffb07030);
        assertEquals(mediaUri(2), cell(main).getUriBitmap());
    }

    @Test
    public void anImageSentToTheEditorOpensInItColdAndRunning() throws Exception {
        photo("a.png", 0xff3070b0, 60, 40);
        photo("b.png", 0xffb07030, 40, 60);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, mediaUri(1));
        MainActivity main = openEditor(send.setClass(app, MainActivity.class));
        assertEquals(0xff3070b0, cellPixel(main));
        // After a shared image is opened, the "import" flag in the "version" preferences reads
        // false.
        assertFalse(main.getSharedPreferences("version", 0).getBoolean("import", true));

        // A second share sent to the already running editor replaces the photo.
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, mediaUri(2)));
        waitForCellPixel(main, 0xffb07030);

        // a share with no stream: the error toast, the photo stays
        controller.newIntent(new Intent(Intent.ACTION_SEND).setType("image/png"));
        assertEquals(app.getString(R.string.error_loading_image), ShadowToast.getTextOfLatestToast());
        assertEquals(0xffb07030, cellPixel(main));
    }
}
