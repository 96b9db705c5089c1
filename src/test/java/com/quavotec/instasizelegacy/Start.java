/*
 * Runs the app outside a device: main hands its arguments to a JUnit run of the nested Host test
 * under Robolectric, whose single test prepares the device services, launches the chosen activity,
 * lets it settle and reports what it shows. Arguments travel only through the system properties
 * start.arg0 to start.arg2, so Host reads them after main has set them. The exit status is 0 only
 * when the Host run succeeded, and each failure's stack trace goes to standard error first.
 */
package com.quavotec.instasizelegacy;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordefen.SharedConstants;
import com.nordefen.activity.DownloadActivity;
import com.nordefen.activity.DownloadService;
import com.quavotec.instasizelegacy.activity.GalleryActivity;
import com.quavotec.instasizelegacy.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import device.MediaStoreProvider;
import server.PackServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, the way the launcher or `am start` would, and plays the
 * device's part: the MediaStore holds the photos of a folder, bindService reaches DownloadService,
 * the pack server runs on the loopback address. Prints the texts on screen and writes a screenshot.
 * <p>
 * Arguments: photo folder, [activity: GalleryActivity, MainActivity (ACTION_SEND of the photo),
 * PictureActivity (the "uri" extra), DownloadActivity], [photo file for the last two].
 */
public class Start {

    public static void main(String[] args) {
        // the host runs the app in its own class loader: the arguments go through properties
        for (int i = 0; i < 3; i++) {
            // Missing arguments become empty strings, never null, so getProperty in Host always
            // returns a value; with a single argument, start.arg1 is "" and the launch falls
            // through to GalleryActivity.
            System.setProperty("start.arg" + i, i < args.length ? args[i] : "");
        }
        // Running the class through JUnitCore lets RobolectricTestRunner build the Android
        // environment that Host needs; calling Host.run directly would not.
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {

        @Test
        public void run() throws Exception {
            // The folder needs at least one file, because the first listed file is decoded below;
            // an empty folder throws at listFiles()[0].
            File photos = new File(System.getProperty("start.arg0")).getAbsoluteFile();
            String name = System.getProperty("start.arg1");
            File photo = new File(System.getProperty("start.arg2")).getAbsoluteFile();

            // decoding once on the main thread sets up the native graphics before the app's threads use them
            android.graphics.ImageDecoder.decodeBitmap(android.graphics.ImageDecoder.createSource(photos.listFiles()[0]));
            // The folder is set before the provider is registered under its authority, so content
            // queries made by the app are answered from the files of that folder.
            MediaStoreProvider.setFolder(photos);
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
            PackServer packServer = new PackServer();
            packServer.start();
            // The host constant is replaced by the local server's base URL before any activity
            // starts, so pack requests made during the launch go to it.
            SharedConstants.AZURE_HOST = packServer.getBaseUrl();

            Application app = RuntimeEnvironment.getApplication();
            // One service instance is created and its binder registered for DownloadService's
            // component, so every bindService from the app reaches this same object; this first
            // onBind passes the "path" extra, the files folder with a trailing slash.
            DownloadService service = Robolectric.setupService(DownloadService.class);
            IBinder binder = service.onBind(new Intent().putExtra("path", app.getFilesDir().getAbsolutePath() + "/"));
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), binder);

            Intent intent;
            Class<? extends Activity> type;
            // The name is compared with the literal class names; anything else, including an empty
            // second argument, opens the launcher activity.
            if (name.equals("MainActivity")) {
                type = MainActivity.class;
                intent = new Intent(Intent.ACTION_SEND).setType("image/*")
                        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
            } else if (name.equals("PictureActivity")) {
                type = PictureActivity.class;
                intent = new Intent().putExtra("uri", Uri.fromFile(photo).toString());
            } else if (name.equals("DownloadActivity")) {
                type = DownloadActivity.class;
                intent = new Intent();
            } else {
                type = GalleryActivity.class;
                intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            }
            intent.setComponent(new ComponentName(app, type));

            // setup() runs create, start, post-create, resume and visible, so the activity is on
            // screen when get() returns.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            // the bind intent carries the activity's receiver to the service, as on a device
            if (activity instanceof MainActivity || activity instanceof DownloadActivity) {
                // The activity's private field named "intent" is read by reflection and handed to
                // onBind again, so the service sees the extras the activity put on it.
                service.onBind((Intent) ReflectionHelpers.getField(activity, "intent"));
            }
            // Fifty rounds of a 100 ms real sleep followed by a main looper drain give background
            // threads about five seconds to post results, which then run on the main thread.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }

            View decor = activity.getWindow().getDecorView();
            System.out.println("Screen: " + type.getSimpleName() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
            printTexts(decor);

            // Only the latest dialog is checked; an older dialog still open is not printed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog on top:");
                printTexts(dialog.getWindow().getDecorView());
            }

            // Math.max(1, ...) keeps createBitmap from getting a zero size when the decor has no
            // layout, giving a 1x1 image instead.
            Bitmap screenshot = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            decor.draw(new android.graphics.Canvas(screenshot));
            // The path is relative to the working directory, so a target folder must exist there
            // for the stream to open.
            File out = new File("target/screenshot.png").getAbsoluteFile();
            FileOutputStream stream = new FileOutputStream(out);
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            System.out.println("Screenshot: " + out);

            // The activity's pause, stop and destroy callbacks run while the pack server is still
            // up.
            controller.pause().stop().destroy();
            packServer.stop();
        }

        /**
         * Walks the view tree depth first, printing the non-empty text of each visible TextView; a
         * view that is not visible hides its whole subtree, because the method returns before
         * visiting the children.
         */
        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }
    }
}
