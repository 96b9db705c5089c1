/*
 * Drives PictureActivity through one photo: opening it from a media URI, turning it, setting it on
 * a square black background, saving it and sending it to the share target's package. It also
 * covers the toasts shown when the photo cannot be opened or the output file cannot be written.
 */
package com.quavotec.instasizelegacy;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PictureActivityTest extends AppTestCase {

    @Test
    public void savesTheTurnedPhotoOnABlackSquareAndHandsItToInstagram() throws Exception {
        // A 60 by 40 red JPEG, the only photo, read below through media id 1.
        photo("wide.jpg", 0xffff0000, 60, 40);
        // Registering an activity with a MAIN filter in the shadow package manager makes the
        // target package look installed.
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(instagram);
        packages.addIntentFilterForActivity(instagram, new IntentFilter(Intent.ACTION_MAIN));
        // The hash stored in the version preferences becomes the share text, as the last assertion
        // checks.
        app.getSharedPreferences("version", 0).edit().putString("hash", "#mine").commit();
        final PictureActivity picture = Robolectric.buildActivity(PictureActivity.class,
                new Intent().putExtra("uri", mediaUri(1).toString())).setup().get();
        ImageView holder = (ImageView) picture.findViewById(R.id.picturePictureImage);
        assertEquals(60, ((BitmapDrawable) holder.getDrawable()).getBitmap().getWidth());

        // One rotation turns the 60 by 40 photo so that it is 40 wide.
        picture.findViewById(R.id.pictureRotateButton).performClick();
        assertEquals(40, ((BitmapDrawable) holder.getDrawable()).getBitmap().getWidth());
        // The slider click switches the layout background to black.
        picture.findViewById(R.id.pictureSlider).performClick();
        assertEquals(Color.BLACK, ((ColorDrawable) picture.findViewById(R.id.pictureLayout).getBackground()).getColor());

        // The saved square is 60 by 60, the photo's longer side; the turned 40-wide photo sits in
        // the middle with a 10-pixel margin on each side, so x 5 is black margin and x 30 is red
        // photo.
        picture.findViewById(R.id.pictureInstaButton).performClick();
        File file = new File(Environment.getExternalStorageDirectory(), "InstaSize.png");
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(60, saved.getWidth());
        assertEquals(60, saved.getHeight());
        assertEquals(Color.BLACK, saved.getPixel(5, 30));
        int photo = saved.getPixel(30, 5);
        // JPEG loss leaves red only near 255 and green only near 0, so the check uses bounds.
        assertTrue(Integer.toHexString(photo), Color.red(photo) > 240 && Color.green(photo) < 16);

        // The activity finishes after sending; waiting for that lets the posted work run before
        // the started intent is read.
        idleUntil(() -> picture.isFinishing());
        Intent sent = shadowOf(picture).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        // The intent shares the saved file's URI and is addressed to the target package.
        assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("#mine", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPhotoThatCannotBeOpenedOrSavedGivesAnErrorToast() throws Exception {
        // No photo exists yet, so id 1 cannot be loaded; the activity shows the load error and
        // finishes.
        PictureActivity missing = Robolectric.buildActivity(PictureActivity.class,
                new Intent().putExtra("uri", mediaUri(1).toString())).setup().get();
        assertEquals(app.getString(R.string.error_loading_image), ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());

        // the file to save cannot be created
        photo("a.jpg", 0xffff0000, 60, 40);
        // A folder at the output file's path makes writing the file fail, which leads to the
        // storage error toast.
        new File(Environment.getExternalStorageDirectory(), "InstaSize.png").mkdirs();
        PictureActivity picture = Robolectric.buildActivity(PictureActivity.class,
                new Intent().putExtra("uri", mediaUri(1).toString())).setup().get();
        picture.findViewById(R.id.pictureInstaButton).performClick();
        assertEquals(app.getString(R.string.storage_error), ShadowToast.getTextOfLatestToast());
    }
}
