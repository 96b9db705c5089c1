/*
 * One Robolectric test of ShareActivity, started with an exported picture's path and an export map
 * as extras. It checks that the preview keeps the picture's shape and colour. It also checks that
 * tapping share starts a chooser around an ACTION_SEND carrying the file and the hashtag, and logs
 * exactly one export event.
 */
package com.quavotec.instasizelegacy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.quavotec.instasizelegacy.AppTestCase;
import com.quavotec.instasizelegacy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareActivityTest extends AppTestCase {

    @Test
    public void showsThePictureAndSharesItWithTheHashtagAndTheExportEvent() throws Exception {
        File exported = photo("export.jpg", 0xff00ff00, 80, 60);
        HashMap<String, String> exportMap = new HashMap<String, String>();
        exportMap.put("Aspect", "Full");
        // This is given empty, yet the logged event must show it as "other".
        exportMap.put("Share Method", "");
        // The send intent's text is expected to equal this value.
        MainActivity.HASH_TAG = "#mine";
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent()
                .putExtra("file", exported.getPath()).putExtra("Export", exportMap)).setup().get();

        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.ivSharePicture)).getDrawable()).getBitmap();
        // The 80x60 export is 4:3. The 0.02 tolerance allows for the preview being scaled.
        assertEquals(4f / 3f, shown.getWidth() / (float) shown.getHeight(), 0.02f);
        // Shifting right by 8 and masking with 0xff takes the green channel, which is full in
        // 0xff00ff00.
        assertEquals(0xff, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) >> 8 & 0xff);

        share.findViewById(R.id.tvShareAction).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(exported), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("#mine", send.getStringExtra(Intent.EXTRA_TEXT));
        // The event is read back from the Android log under the "Localytics" tag, and exactly one
        // line must be there.
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("Localytics");
        assertEquals(1, events.size());
        String event = events.get(0).msg;
        assertTrue(event, event.startsWith("Event Export: ") && event.contains("Aspect=Full")
                && event.contains("Share Method=other"));
    }
}
