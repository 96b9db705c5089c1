/*
 * Opens SettingsActivity the way the gallery does, by clicking its settings view and replaying the
 * captured intent, then checks the hashtag field. The field starts at the default, and each text
 * change is written at once to the "hash" key of the "version" preferences and to
 * MainActivity.HASH_TAG, with no save step in between. The analytics export flag moves from "0" to
 * "1". The review button must open the store page of this package, and with no store to resolve
 * the intent the tap leaves the screen running.
 */
package com.quavotec.instasizelegacy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;

import com.localytics.LocalyticsModel;
import com.nordefen.ui.StitchLayout;
import com.quavotec.instasizelegacy.activity.GalleryActivity;
import com.quavotec.instasizelegacy.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends AppTestCase {

    @Test
    public void hashtagIsSavedOnEachEditAndReviewOpensTheMarket() throws Exception {
        photo("a.jpg", 0xff00ff00, 32, 32);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        gallery.findViewById(R.id.tvSettings).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        EditText hash = (EditText) settings.findViewById(R.id.settingsAutoEdit);
        assertEquals(SharedConstantsSalt.HASHTAG_DEFAULT, hash.getText().toString());
        assertEquals("0", editedHashtag(settings));

        SharedPreferences prefs = app.getSharedPreferences("version", 0);
        // No focus change or save happens between setText and the reads, so the write has to
        // follow each edit directly.
        hash.setText("#mine");
        assertEquals("#mine", prefs.getString("hash", null));
        assertEquals("#mine", MainActivity.HASH_TAG);
        hash.append("2");
        assertEquals("#mine2", prefs.getString("hash", null));
        assertEquals("#mine2", MainActivity.HASH_TAG);
        // the export event tells that the hashtag was edited
        assertEquals("1", editedHashtag(settings));

        settings.findViewById(R.id.settingsReviewButton).performClick();
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), market.getData());

        // no app store on the device: the tap does nothing
        shadowOf(app).checkActivities(true);
        settings.findViewById(R.id.settingsReviewButton).performClick();
        assertFalse(settings.isFinishing());
    }

    /**
     * Builds a new LocalyticsModel on every call, over a StitchLayout made only for it, and
     * returns the EditedHashtag entry of its export map as a string such as "0" or "1".
     */
    private static String editedHashtag(SettingsActivity settings) {
        LocalyticsModel model = new LocalyticsModel(new StitchLayout(settings, null), settings);
        return model.getExportMap().get(LocalyticsModel.Exports.EditedHashtag.getTag());
    }
}
