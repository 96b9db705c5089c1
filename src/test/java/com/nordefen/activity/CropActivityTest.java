/*
 * Drives the crop screen on a 300x200 photo. Each ratio tab must give a crop of its own ratio.
 * Accepting must save a JPEG into the Crop folder and return its Uri with RESULT_OK. A photo that
 * can't be read, or a Crop folder that can't be written, must show the export error, return
 * RESULT_CANCELED and leave no crop behind.
 */
package com.nordefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.edmodo.cropper.CropImageView;
import com.nordefen.util.Util;
import com.quavotec.instasizelegacy.AppTestCase;
import com.quavotec.instasizelegacy.R;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class CropActivityTest extends AppTestCase {

    /**
     * Starts the crop screen on the first media Uri and idles for 400 ms before handing the screen
     * to the test.
     */
    private CropActivity open() throws Exception {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent(app, CropActivity.class).setData(mediaUri(1))).setup().get();
        idleFor(400);
        return crop;
    }

    /**
     * Clicks accept and waits until the activity is finishing, so the result code, the result
     * intent and the toast are read only after the screen has settled its outcome.
     */
    private void accept(final CropActivity crop) throws Exception {
        crop.findViewById(R.id.btnCropAccept).performClick();
        idleUntil(() -> crop.isFinishing());
    }

    @Test
    public void eachRatioTabCropsToItsRatio() throws Exception {
        photo("a.jpg", 0xff3070b0, 300, 200);
        CropActivity crop = open();
        HListView ratios = (HListView) crop.findViewById(R.id.hlvCrop);
        CropImageView cropView = (CropImageView) crop.findViewById(R.id.CropImageView);
        // tabs in order: 3:2, 4:3, 5:4, 1:1, 4:5, 3:4, 2:3
        float[] expected = {3 / 2f, 4 / 3f, 5 / 4f, 1f, 4 / 5f, 3 / 4f, 2 / 3f};
        assertEquals(expected.length, ratios.getCount());
        // The tabs are the children of the list's first child. The 0.02 tolerance lets the crop's
        // whole-pixel width and height round the ratio slightly.
        for (int i = 0; i < expected.length; i++) {
            ((android.view.ViewGroup) ratios.getChildAt(0)).getChildAt(i).performClick();
            Bitmap cropped = cropView.getCroppedImage();
            assertEquals("tab " + i, expected[i], cropped.getWidth() / (float) cropped.getHeight(), 0.02f);
        }

        ((android.view.ViewGroup) ratios.getChildAt(0)).getChildAt(4).performClick();
        accept(crop);
        ShadowActivity shadow = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result Uri is a file path whose parent must be the Crop folder;
        // Util.getSaveFolderPath creates that folder when it is missing.
        File saved = new File(shadow.getResultIntent().getData().getPath());
        assertEquals(new File(Util.getSaveFolderPath(Util.SaveFileType.Crop)), saved.getParentFile());
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        jpeg.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), jpeg);
        assertEquals("image/jpeg", jpeg.outMimeType);
        assertEquals(4 / 5f, jpeg.outWidth / (float) jpeg.outHeight, 0.02f);
        assertFalse(shadow.getResultIntent().hasExtra("is11"));
    }

    @Test
    public void aPhotoThatCannotBeReadGivesTheErrorAndNoResult() throws Exception {
        // The photo is deleted right after it is written, so the media Uri points to no file when
        // accept reads it.
        photo("a.jpg", 0xff3070b0, 300, 200).delete();
        CropActivity crop = open();
        accept(crop);
        assertEquals(crop.getString(R.string.export_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        // getSaveFolderPath creates the folder, so list() gives an empty array rather than null
        // when nothing was saved.
        assertEquals(0, new File(Util.getSaveFolderPath(Util.SaveFileType.Crop)).list().length);
    }

    @Test
    public void aCropThatCannotBeWrittenGivesTheErrorAndNoResult() throws Exception {
        photo("a.jpg", 0xff3070b0, 300, 200);
        CropActivity crop = open();
        // a file where the crop folder should be
        File folder = new File(Util.getSaveFolderPath(Util.SaveFileType.Crop));
        // With a plain file at the folder's path, mkdirs in getSaveFolderPath can't make the
        // folder, so the crop's file can't be opened inside it.
        folder.delete();
        folder.createNewFile();
        accept(crop);
        assertEquals(crop.getString(R.string.export_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }
}
