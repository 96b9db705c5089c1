/*
 * Drives the pack store and the gallery against a local pack server. In the store, a border pack
 * is downloaded, thumbnailed, deleted, and then refused when there is no network. The gallery must
 * make thumbnails for packs that are already on disk. After recreation, the shown pages must still
 * get download updates, and a new download must open its dialog on the new activity. The test's
 * download service is bound by hand to the intent the activity keeps, and each check polls with
 * idleUntil until the screens reach the expected state.
 */
package com.nordefen.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nordefen.model.StickerManager;
import com.nordefen.util.Util;
import com.quavotec.instasizelegacy.AppTestCase;
import com.quavotec.instasizelegacy.R;
import com.quavotec.instasizelegacy.activity.GalleryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = DownloadActivityTest.DeviceResultReceiver.class)
public class DownloadActivityTest extends AppTestCase {

    /**
     * Robolectric's ResultReceiver calls the receiver on the sender's thread; a device posts to
     * the receiver's handler. This shadow leaves the framework's own code in force.
     */
    @Implements(ResultReceiver.class)
    public static class DeviceResultReceiver {
    }

    @Test
    public void downloadsAPackMakesThumbnailsDeletesItAndReportsNoConnection() throws Exception {
        startPackServer();
        DownloadActivity store = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // The service is bound by hand with the intent that the activity keeps in its private
        // intent field.
        service.onBind((Intent) ReflectionHelpers.getField(store, "intent"));
        final ViewPager pager = (ViewPager) store.findViewById(R.id.downloadViewPager);
        idleUntil(() -> pager.getAdapter() != null);
        // There are three pages: the title check below shows that page 0 is the borders page, and
        // page 2 is later shown to be overlays.
        assertEquals(3, pager.getAdapter().getCount());
        final ListView borders = list(store, "borderFragment");
        idleUntil(() -> borders.getChildCount() == 2);
        final TextView title = (TextView) store.findViewById(R.id.textViewPurchases);
        assertEquals("BORDERS", title.getText().toString());

        final Button button = (Button) borders.getChildAt(0).findViewById(R.id.buttonOrder);
        assertEquals("Free", button.getText().toString());
        borders.performItemClick(borders.getChildAt(0), 0, 0);
        final File pack = new File(app.getFilesDir(), "Borders/Stripes");
        // Util.generateThumb writes a pack image's thumbnail under the Thumb folder at group/pack
        // with the image's own name, so this path appears once the download has been processed.
        final File thumb = new File(Util.getSaveFolderPath(Util.SaveFileType.Thumb), "Borders/Stripes/Stripes_1.png");
        idleUntil(() -> thumb.exists() && "Delete".equals(button.getText().toString())
                && "Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, pack.list().length);

        // A second click on a downloaded pack asks for deletion; the positive button must remove
        // the pack folder and turn the button back to Free.
        borders.performItemClick(borders.getChildAt(0), 0, 0);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertFalse(pack.exists());
        assertEquals("Free", button.getText().toString());

        // A null active network makes Util.isConnectedToInternet return false, so the Dots pack
        // must never get a folder.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        borders.performItemClick(borders.getChildAt(1), 1, 0);
        idleUntil(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(app.getFilesDir(), "Borders/Dots").exists());

        pager.setCurrentItem(2);
        idleUntil(() -> "OVERLAYS".equals(title.getText().toString()));
        assertEquals(2, list(store, "overlayFragment").getAdapter().getCount());
    }

    @Test
    public void galleryMakesTheMissingThumbnailsOfDownloadedPacks() throws Exception {
        // Each pack image is a copy of a 40x40 green PNG, placed under the files dir where
        // getBitmapFromData looks for downloaded packs; the source picture is then removed from
        // photos.
        for (String pack : new String[]{"Borders/Stripes/Stripes_1.png", "Overlays/Light/Light_1.png"}) {
            File file = new File(app.getFilesDir(), pack);
            file.getParentFile().mkdirs();
            Files.copy(photo("pack.png", 0xff00ff00, 40, 40).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        new File(photos, "pack.png").delete();
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        final File thumbs = new File(Util.getSaveFolderPath(Util.SaveFileType.Thumb));
        // The progress dialog must end hidden once both thumbnails exist, and the next assertion
        // checks that it had been shown.
        idleUntil(() -> new File(thumbs, "Borders/Stripes/Stripes_1.png").exists()
                && new File(thumbs, "Overlays/Light/Light_1.png").exists() && !gallery.progress.isShowing());
        assertTrue(ShadowDialog.getShownDialogs().contains(gallery.progress));
    }

    @Test
    public void afterRotationTheShownPagesGetTheRefreshesAndANewDownloadItsDialog() throws Exception {
        startPackServer();
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class).setup();
        ListView borders = page(controller.get(), 0);
        borders.performItemClick(borders.getChildAt(0), 0, 0);
        idleUntil(() -> "Downloaded".equals(ShadowToast.getTextOfLatestToast()));

        // recreate destroys the activity and builds a new one, so the checks below work on the new
        // instance's fragments and service binding.
        DownloadActivity store = controller.recreate().get();
        final ListView stickers = page(store, 1);
        // A sticker download is queued straight on the service after recreation; its list row must
        // still switch to Delete.
        service.add(packServer.getBaseUrl() + "stickers/" + StickerManager.getDLCData().get(0).getTitle() + ".zip");
        idleUntil(() -> "Delete".equals(((Button) stickers.getChildAt(0).findViewById(R.id.buttonOrder)).getText().toString()));

        final ListView shown = page(store, 0);
        ShadowToast.reset();
        shown.performItemClick(shown.getChildAt(1), 1, 0);
        // The dialog for the new download must belong to the recreated activity, not to the
        // destroyed one.
        assertSame(store, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        idleUntil(() -> "Downloaded".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Rebinds the service to this activity's intent, then waits until the pager's fragment at the
     * given position has a list with rows.
     */
    private ListView page(final DownloadActivity store, int position) throws Exception {
        service.onBind((Intent) ReflectionHelpers.getField(store, "intent"));
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so the fragment is looked up by this tag.
        final String tag = "android:switcher:" + R.id.downloadViewPager + ":" + position;
        idleUntil(() -> store.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((ListView) store.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.listViewPurchases)).getChildCount() > 0);
        return (ListView) store.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.listViewPurchases);
    }

    /**
     * Reads a page fragment from the activity's private field of that name; unlike page, it
     * doesn't wait, so the list may have no rows yet.
     */
    private static ListView list(DownloadActivity store, String fragment) {
        Fragment page = ReflectionHelpers.getField(store, fragment);
        return (ListView) page.getView().findViewById(R.id.listViewPurchases);
    }
}
