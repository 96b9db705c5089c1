/*
 * Base class for the Robolectric tests here. Before each test it makes a fresh photo folder,
 * registers the media provider and binds DownloadService. After each test it stops any pack server
 * and resets the app statics the tests change. Subclasses create photos with photo, address them
 * with mediaUri, start the pack server, and wait on background work with idleUntil or idleFor.
 */
package com.quavotec.instasizelegacy;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.IBinder;

import com.nordefen.SharedConstants;
import com.nordefen.activity.DownloadService;
import com.nordefen.activity.MainActivityBase;
import com.nordefen.fragment.BaseFragment;
import com.nordefen.model.FilterManager;
import com.nordefen.model.OverlayManager;
import com.quavotec.instasizelegacy.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import device.MediaStoreProvider;
import server.PackServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device around the app, as the start gives it: photos in the MediaStore stand-in, the bound
 * DownloadService, the pack server on loopback. The app's own statics are set back after each
 * test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * A new temporary folder for each test; it holds the photos folder and any files a test
     * writes, and it is removed afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected Application app;
    protected File photos;
    protected DownloadService service;
    protected PackServer packServer;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        photos = temp.newFolder("photos");
        // the native graphics are set up on the main thread before the app's threads use them
        ImageDecoder.decodeBitmap(ImageDecoder.createSource(photo("warmup.png", 0xff000000, 4, 4)));
        // The warm-up photo is removed so the folder starts empty for the test's own photos.
        new File(photos, "warmup.png").delete();
        // The provider serves photos from this folder under the authority that content URIs name.
        MediaStoreProvider.setFolder(photos);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        service = Robolectric.setupService(DownloadService.class);
        // The bind intent carries the files folder, with a trailing slash, as the download path;
        // the returned binder is then handed to any bindService call for DownloadService made
        // through the app.
        IBinder binder = service.onBind(new Intent().putExtra("path", app.getFilesDir().getAbsolutePath() + "/"));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), binder);
    }

    @After
    public void resetProcess() {
        // Stopped here so that a server started in one test does not outlive it.
        if (packServer != null) {
            packServer.stop();
        }
        // FilterManager and OverlayManager get empty lists, and the download util and its receiver
        // go back to null.
        ReflectionHelpers.setStaticField(FilterManager.class, "sData", new ArrayList<Object>());
        ReflectionHelpers.setStaticField(OverlayManager.class, "sData", new ArrayList<Object>());
        ReflectionHelpers.setStaticField(DownloadService.class, "downloadableContentUtil", null);
        ReflectionHelpers.setStaticField(DownloadService.class, "receiver", null);
        // Activity flags, codes and the view mode go back to their defaults.
        MainActivity.HASH_TAG = SharedConstantsSalt.HASHTAG_DEFAULT;
        MainActivity.FULL_VERSION = false;
        MainActivity.RECENT_REQUEST_CODE = 0;
        MainActivityBase.FragViewMode = BaseFragment.ViewMode.Cover;
        SharedConstantsSalt.CLEAN_ADJUST = false;
    }

    /**
     * A solid photo in the MediaStore folder; later photos are newer.
     */
    protected File photo(String name, int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(photos, name);
        FileOutputStream out = new FileOutputStream(file);
        // The extension picks PNG or JPEG; the quality of 95 only affects JPEG.
        bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // The modified time is 100 s back plus 1 s for each file in the folder, counting this one,
        // so the first photo gets minus 99 s and the second minus 98 s.
        file.setLastModified(System.currentTimeMillis() - 100000 + photos.list().length * 1000L);
        return file;
    }

    protected Uri mediaUri(int id) {
        return Uri.parse("content://media/external/images/media/" + id);
    }

    protected void startPackServer() throws Exception {
        packServer = new PackServer();
        packServer.start();
        // Points the app's pack host constant at this server, so URLs the app builds reach it.
        SharedConstants.AZURE_HOST = packServer.getBaseUrl();
    }

    /**
     * Runs the main looper, and lets the app's threads work, until the condition holds (at most
     * 20 s).
     */
    protected void idleUntil(Callable<Boolean> condition) throws Exception {
        // 400 rounds with a 50 ms sleep give the 20 s bound; the condition is checked after each
        // idle, so a condition that already holds returns before any sleep.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * Idles the main looper every 50 ms for about millis, then once more so that work posted
     * during the last sleep runs; with 0 it idles once.
     */
    protected void idleFor(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
