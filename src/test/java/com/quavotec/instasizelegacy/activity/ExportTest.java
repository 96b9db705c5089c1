/*
 * Tests the export path of MainActivity and the full-screen and banner ad handling of
 * FlurryLegacy. The editor helper opens MainActivity on a media Uri and waits for the filters, the
 * end of the progress dialog and an active slot; shareToAd then waits for bitmaps in all slots,
 * taps share and returns the ad dialog, which must appear before any activity starts. The later
 * tests build FlurryAdNative objects through ad() and either hand them to FlurryLegacy directly or
 * place them in its prefetched pool by reflection.
 */
package com.quavotec.instasizelegacy.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.nordefen.ui.StitchLayout;
import com.nordefen.util.RSFilterUtil;
import com.nordefen.util.Util;
import com.nordevio.FlurryModel;
import com.quavotec.instasizelegacy.AppTestCase;
import com.quavotec.instasizelegacy.R;
import com.quavotec.instasizelegacy.nordevio.FlurryLegacy;
import com.taltaria.BasePurchase;
import com.taltaria.GooglePurchases;
import com.taltaria.PaidIabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExportTest extends AppTestCase {

    /**
     * photoId goes through mediaUri, so the editor opens whatever the media provider serves for
     * that id; an id with no photo still returns, leaving the cell empty.
     */
    private MainActivity editor(int photoId) throws Exception {
        final MainActivity editor = Robolectric.buildActivity(MainActivity.class,
                new Intent().setData(mediaUri(photoId))).setup().get();
        final StitchLayout stitch = (StitchLayout) editor.findViewById(R.id.stitch);
        idleUntil(() -> RSFilterUtil.isLoaded && !editor.getProgressDialog().isShowing()
                && stitch.getActiveSlot() != null);
        return editor;
    }

    /**
     * Share on a loaded photo; for a free user the ad dialog comes before the share screen.
     */
    private Dialog shareToAd(MainActivity editor) throws Exception {
        final StitchLayout stitch = (StitchLayout) editor.findViewById(R.id.stitch);
        // Waiting for bitmaps in every slot matters: with an empty cell the share tap gives the
        // missing-image alert instead of the ad.
        idleUntil(() -> stitch.hasBitmapsInAllSlots());
        editor.findViewById(R.id.tvActionShare).performClick();
        // The ad dialog is recognised by its close button; a dialog without R.id.closeButton keeps
        // the wait going.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.closeButton) != null);
        // getNextStartedActivity also removes the intent it returns, so later calls see only
        // intents started after this point.
        assertNull(shadowOf(editor).getNextStartedActivity());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void shareWritesTheJpegAndOpensTheShareScreenAfterTheAd() throws Exception {
        photo("red.jpg", 0xffff0000, 300, 200);
        MainActivity editor = editor(1);
        Dialog ad = shareToAd(editor);

        // Closing the ad is what starts ShareActivity; its "file" extra names the written image,
        // which must sit directly in the save folder.
        ad.findViewById(R.id.closeButton).performClick();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File file = new File(share.getStringExtra("file"));
        assertEquals(new File(Util.getSaveFolderPath(Util.PARENT_DIR)), file.getParentFile());
        Bitmap exported = BitmapFactory.decodeFile(file.getPath());
        // The 300x200 photo comes out at 300x200, and the centre pixel at (150, 100) must still be
        // red, with the red channel above 200 and the blue below 50; the hex value is the failure
        // message.
        assertEquals(300, exported.getWidth());
        assertEquals(200, exported.getHeight());
        int pixel = exported.getPixel(150, 100);
        assertTrue(Integer.toHexString(pixel), (pixel >> 16 & 0xff) > 200 && (pixel & 0xff) < 50);
        assertEquals("Full", ((Map<?, ?>) share.getSerializableExtra("Export")).get("Aspect"));
    }

    @Test
    public void anEmptyCellGivesTheMissingImageAlert() throws Exception {
        // no photo 7 on the device: the cell stays empty
        MainActivity editor = editor(7);

        // The alert shows right after the tap, with no idling, and no activity starts.
        editor.findViewById(R.id.tvActionShare).performClick();
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(editor.getString(R.string.missing_image), alert.getTitle());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void adFreeStaysUnpaidUntilTheStoreSaysPaid() throws Exception {
        photo("red.jpg", 0xffff0000, 30, 20);
        final MainActivity editor = editor(1);
        Dialog ad = shareToAd(editor);
        SharedPreferences prefs = editor.getSharedPreferences("version", 0);
        View banner = editor.findViewById(R.id.adContainer);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The first tap meets a purchase not yet marked paid: the ProcessError toast shows, the
        // "full" flag stays false, the ad and banner stay, and the last Localytics log line
        // carries "Result=Process Error".
        ad.findViewById(R.id.addFreeButton).performClick();
        idleFor(200);
        assertEquals(BasePurchase.PurchaseStatus.ProcessError.getMessage(), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("full", false));
        assertTrue(ad.isShowing());
        assertEquals(View.VISIBLE, banner.getVisibility());
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("Localytics");
        assertTrue(events.get(events.size() - 1).msg.contains("Result=Process Error"));

        // payFor is applied to the editor's private adFreePurchases field, read by reflection;
        // after it the same button sets "full", hides the banner, dismisses the ad and starts
        // ShareActivity as closing the ad would.
        PaidIabHelper.payFor(ReflectionHelpers.<GooglePurchases>getField(editor, "adFreePurchases"), editor);
        ad.findViewById(R.id.addFreeButton).performClick();
        idleFor(200);
        assertTrue(prefs.getBoolean("full", false));
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(ad.isShowing());
        assertEquals(ShareActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // now ad-free: the next share goes straight to the share screen
        editor.findViewById(R.id.tvActionShare).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // return it after the wait.
        idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        assertEquals(ShareActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A fetched house ad of the stand-in, without the named assets.
     */
    private FlurryAdNative ad(Activity activity, final boolean expired, final String... missing) {
        // The anonymous subclass answers isExpired with the given flag and returns null for each
        // asset named in missing, passing every other name to the inherited getAsset.
        FlurryAdNative ad = new FlurryAdNative(activity, "Native Full Screen") {
            @Override
            public boolean isExpired() {
                return expired;
            }

            @Override
            public FlurryAdNativeAsset getAsset(String name) {
                return Arrays.asList(missing).contains(name) ? null : super.getAsset(name);
            }
        };
        // Draining the main looper after fetchAd runs any main-thread work queued by the fetch
        // before the ad is returned.
        ad.fetchAd();
        ShadowLooper.idleMainLooper();
        return ad;
    }

    @Test
    public void adsShowWithoutPurchaseObjectLogoOrSourceAndABannerHasNoNextScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlurryAdNative ad = ad(activity, false, "secHqBrandingLogo", "source");
        // The intent passed is the screen to open when the ad closes; with the logo and source
        // assets absent the dialog must still show, and the ad-free button carries
        // R.string.ad_free.
        new FlurryLegacy(activity, FlurryModel.AdMode.FullScreen)
                .showNativeAd(ad, new Intent(activity, ShareActivity.class), null, activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.ad_free),
                ((Button) dialog.findViewById(R.id.addFreeButton)).getText().toString());
        // With null passed for the purchase object, the ad-free button only dismisses the dialog
        // and starts the next screen.
        dialog.findViewById(R.id.addFreeButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(ShareActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        FlurryLegacy banner = new FlurryLegacy(activity, FlurryModel.AdMode.Banner);
        RelativeLayout parent = new RelativeLayout(activity);
        banner.showBannerAd(ad, parent, activity);
        // showBannerAd adds exactly one child to the given parent.
        assertEquals(1, parent.getChildCount());
        // the user closes the ad opened from the banner
        ReflectionHelpers.<FlurryAdNativeListener>getField(banner, "mAdNativeListener").onCloseFullscreen(ad);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void expiredAdsLeaveTheFullPoolSoItRefills() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FlurryLegacy model = new FlurryLegacy(activity, FlurryModel.AdMode.FullScreen);
        // The prefetched pool is filled to the FullScreen pool size with expired ads, so it is
        // full yet holds nothing usable.
        List<FlurryAdNative> pool = ReflectionHelpers.getField(model, "mPrefetchedAdList");
        for (int i = 0; i < FlurryModel.AdMode.FullScreen.getAdSize(); i++) {
            pool.add(ad(activity, true));
        }
        // A pool of only expired ads yields null at first; a later non-null result shows the
        // expired entries were dropped and the pool refilled, and the wait fails if that never
        // happens.
        assertNull(model.getAvailableAd());
        idleUntil(() -> model.getAvailableAd() != null);
    }
}
