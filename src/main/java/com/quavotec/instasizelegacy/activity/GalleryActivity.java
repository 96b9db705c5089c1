/*
 * Shows the device's external images as a grid, newest first, and sends the chosen image on to the
 * editor. An image can come from a tap in the grid, from the camera, or from the system chooser.
 * If no activity is waiting for a result, the image's Uri goes to MainActivity; otherwise it is
 * returned to the caller as RESULT_OK. onCreate wires the buttons, builds the progress dialog and
 * starts thumbnail tasks for downloaded border and overlay packs. onResume reloads the image ids
 * into the grid each time the screen returns. On a first start the grid cells are revealed through
 * a layout animation only once enough of them have loaded, which the adapter's Picasso callbacks
 * and playAnimationWhenLoaded coordinate through loadedItems and visibleItems.
 */
package com.quavotec.instasizelegacy.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordefen.SharedConstants;
import com.nordefen.activity.BaseActivity;
import com.nordefen.model.Asset;
import com.nordefen.model.BorderManager;
import com.nordefen.model.OverlayManager;
import com.nordefen.ui.TextViewProximaNovaSemibold;
import com.nordefen.util.FileUtil;
import com.nordefen.util.Logger;
import com.nordefen.util.Util;
import com.quavotec.instasizelegacy.R;
import com.quavotec.instasizelegacy.SettingsActivity;
import com.localytics.LocalyticsModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GalleryActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, and
     * openEditorWithId compares MainActivity.RECENT_REQUEST_CODE against the two picker codes.
     */
    private final static int CAMERA_REQUEST = 3;
    private final static int NATIVE_IMAGE_REQUEST = 4;
    private final static int NATIVE_IMAGE_REQUEST_KITKAT = 5;
    /**
     * Created in onCreate before checkThumbnailsExist, which may show it. The thumbnail tasks
     * dismiss it in onPostExecute.
     */
    public ProgressDialog progress;
    /**
     * Holds either the camera output target chosen before launch or the Uri returned by a picker.
     * It is saved in the instance state and restored in onCreate.
     */
    private Uri returnUri;
    private GridView gridView;
    private GridViewAdapter gridAdapter;
    /**
     * Lets setAlbumWithAnimation open the chooser by itself at most once per activity instance
     * when the device has no images.
     */
    private boolean canShowNativePicker = true;
    private TextViewProximaNovaSemibold ivShow;
    private GridLayoutAnimationController animationController;
    /**
     * Used as both the column delay and the row delay of the grid layout animation, as a fraction
     * of the animation's duration.
     */
    private final float ANIMATION_DELAY = 0.5f;
    /**
     * Number of grid cells on screen, measured after the first layout. Zero means either not yet
     * measured or the reveal has already been scheduled.
     */
    private int visibleItems = 0;
    /**
     * Cells whose image request finished while the layout animation was still pending. The set is
     * emptied once those cells are made visible.
     */
    private HashSet<View> loadedItems = new HashSet<View>();
    private Dialog dialogMigration;

    private LocalyticsModel localyticsModel = new LocalyticsModel();

    /**
     * Comes from the "firstStart" extra and defaults to true. It decides whether the dialog, the
     * fade-ins and the grid layout animation are used, and whether cells wait for the reveal.
     */
    private boolean firstStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Run an empty task on pre-Jelly Bean devices
            new EmptyAsyncTask().execute();
        }

        setContentView(R.layout.activity_gallery);

        // Both the file tag and the folder name on Util.PARENT_DIR take the app name string.
        Util.PARENT_DIR.setFileTag(getResources().getString(R.string.app_name));
        Util.PARENT_DIR.setFolderName(getResources().getString(R.string.app_name));

        // An intent without this extra counts as a first start.
        firstStart = getIntent().getBooleanExtra("firstStart", true);
        // Restoring the camera target lets a photo taken before the activity was recreated still
        // be found in onActivityResult.
        if (savedInstanceState != null) {
            returnUri = savedInstanceState.getParcelable("returnUri");
        }

        if (firstStart) {
            showMigrationMsg();

            RelativeLayout layout = (RelativeLayout) findViewById(R.id.parentLayout);
            ViewTreeObserver vto = layout.getViewTreeObserver();
            // Nothing removes this listener, so it runs on every global layout. The flag stored
            // through LocalyticsModel limits the screen size event to a single send.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {

                    Logger.i("Layout is complete");
                    Util.setImageQuality(getApplicationContext());

                    // Send screen size event
                    if (!LocalyticsModel
                            .hasScreenSizeEventSent(getApplicationContext())) {

                        Util.isNavigationBarPresent(getApplicationContext());

                        localyticsModel.sendEvent(LocalyticsModel.Events.ScreenSize);

                        LocalyticsModel.updateScreenSizeEventSent(
                                getApplicationContext(), true);

                    }
                }

            });

            Animation animationFadeIn = AnimationUtils.loadAnimation(this,
                    R.anim.fade_in);
            findViewById(R.id.tvSettings).startAnimation(animationFadeIn);
            findViewById(R.id.buttonCamera).startAnimation(animationFadeIn);

            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.zoom_out);
            // Each cell plays zoom_out, and every column and row starts half an animation duration
            // after the one before it, going from top to bottom.
            animationController = new GridLayoutAnimationController(animation,
                    ANIMATION_DELAY, ANIMATION_DELAY);
            animationController.setDirection(GridLayoutAnimationController.DIRECTION_TOP_TO_BOTTOM);
        }

        // This label opens the system image chooser. The request code differs by platform version
        // so onActivityResult knows whether the returned Uri must first be turned into a file
        // path.
        ivShow = (TextViewProximaNovaSemibold) findViewById(R.id.tvAlbums);
        ivShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");

                // Always show the chooser (if there are multiple options
                // available)
                Intent openInChooser = Intent.createChooser(intent,
                        "Select Image");

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    startActivityForResult(openInChooser,
                            NATIVE_IMAGE_REQUEST);
                } else {
                    startActivityForResult(openInChooser,
                            NATIVE_IMAGE_REQUEST_KITKAT);
                }

                addTransitionAnimation(AnimationType.Fade);
            }

        });

        // Before Ice Cream Sandwich the dialog comes from Util. Later versions get a
        // transparent-styled dialog that the user cannot cancel, so it stays up until a thumbnail
        // task dismisses it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            progress = Util.createProgressDialog(this);
        } else {
            progress = new ProgressDialog(this, R.style.AlertDialogTransparent);
            progress.setCancelable(false);
        }

        gridView = (GridView) findViewById(R.id.gridView);

        // Records the 1-based position for analytics, so tapping the third cell stores index 3. It
        // opens the editor only if that MediaStore row still has a file behind it.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                LocalyticsModel.setPictureIndex(getApplicationContext(),
                        position + 1);
                LocalyticsModel.setImageOrigin(getApplicationContext(),
                        LocalyticsModel.ImageOrigins.gridview);

                // The adapter's item id is the MediaStore _ID, so appending it to the external
                // images content Uri addresses that exact image.
                Uri imageUri = Uri.withAppendedPath(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        Long.toString(gridView.getAdapter().getItemId(position)));

                if (Util.checkFileExists(getApplicationContext(), imageUri)) {

                    openEditorWithId(position);
                } else {

                    Toast.makeText(getApplicationContext(),
                            R.string.error_loading_image, Toast.LENGTH_LONG)
                            .show();
                    Logger.e(new Exception("Gallery pick : File does not exist"));
                }
            }
        });

        // When firstStart is false, animationController was never assigned, so the grid gets no
        // layout animation.
        gridView.setLayoutAnimation(animationController);

        // When the intent carries the "border" extra, this label only closes the screen instead of
        // opening SettingsActivity.
        TextViewProximaNovaSemibold buttonActionSettings = (TextViewProximaNovaSemibold) findViewById(R.id.tvSettings);
        buttonActionSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().getBooleanExtra("border", false)) {
                    GalleryActivity.this.finish();
                } else {
                    Intent intent = new Intent(GalleryActivity.this,
                            SettingsActivity.class);
                    startActivity(intent);

                    addTransitionAnimation(AnimationType.Fade);
                }
            }
        });

        ImageButton buttonCamera = (ImageButton) findViewById(R.id.buttonCamera);
        buttonCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Logger.i("Camera open");

                Intent intent;

                    // A null Uri launches the camera without EXTRA_OUTPUT. In that case
                    // onActivityResult falls back to the Uri carried by the returned intent.
                    returnUri = Util.getOutputMediaFileUri();

                    if (returnUri != null) {
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, returnUri);
                    } else {
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                    startActivityForResult(intent, CAMERA_REQUEST);
            }
        });

        // Must run after progress is created, since it may show that dialog for packs that lack
        // thumbnails.
        checkThumbnailsExist();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output target so it survives the activity being recreated while the
        // camera is open.
        outState.putParcelable("returnUri", returnUri);
    }

    protected void onDestroy() {
        super.onDestroy();

        // Closes the first-start dialog so it is not left attached to a window that is going away.
        if (dialogMigration != null && dialogMigration.isShowing()) {
            dialogMigration.dismiss();
        }
    }

    /**
     * Opens the editor from the Gallery with the exact photo id coming from the
     * Gallery
     *
     * @param pos position of the photo in the grid
     */
    private void openEditorWithId(int pos) {

        // If it wasn't started from the picker, prepare the generation of the
        // thumbnail for filters
        if (MainActivity.RECENT_REQUEST_CODE != GalleryActivity.NATIVE_IMAGE_REQUEST
                && MainActivity.RECENT_REQUEST_CODE != GalleryActivity.NATIVE_IMAGE_REQUEST_KITKAT) {

            // Remove previously used requested full size and thumbnails
            Util.deleteUsedFiles(Util.SaveFileType.Filter);
            // Both the filter and the thumbnail working files are removed before new thumbnails
            // are generated for the tapped image.
            Util.deleteUsedFiles(Util.SaveFileType.Thumb);

            Uri imageUri = Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    Long.toString(gridView.getAdapter().getItemId(pos)));

            // Start the generation of the thumbnail
            Util.generatePhotoThumbnails(getApplicationContext(), imageUri);

        }

        // The id is the MediaStore _ID taken from the adapter, the same value used to check that
        // the file exists.
        String imageID = Long.toString(gridView.getAdapter().getItemId(pos));

        // No calling activity means this screen was opened with startActivity, so it closes and
        // starts MainActivity with the image Uri. Otherwise the Uri is handed back to the caller
        // as RESULT_OK.
        if (getCallingActivity() == null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setData(Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageID));
            finish();
            startActivity(intent);

            addTransitionAnimation(AnimationType.PushUp);
        } else {
            Intent sendData = new Intent();
            sendData.setData(Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageID));

            Logger.i("open " + imageID + "");

            setResult(RESULT_OK, sendData);
            finish();

            addTransitionAnimation(AnimationType.PushDown);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so images added while it was hidden show up in the
        // grid.
        setAlbumWithAnimation();

    }

    @Override
    protected void onStop() {
        Logger.i("onStop Gallery");

        super.onStop();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored entirely, and returnUri keeps whatever value it had.
        if (resultCode == RESULT_OK) {

            // Any exception thrown in the steps below ends in the same error toast and a logged
            // exception.
            try {

                Intent sendData = new Intent();
                String logMsg = "";

                switch (requestCode) {
                    case CAMERA_REQUEST:
                        logMsg = "Camera Request";

                        Logger.i(logMsg);

                        // Camera Request should send image to entire the edit
                        // screen
                        LocalyticsModel.setImageOrigin(getApplicationContext(),
                                LocalyticsModel.ImageOrigins.camera);

                        // The camera writes to the Uri chosen before launch. The Uri in the
                        // returned intent is used only when no target was set.
                        if (returnUri == null && data != null) {
                            returnUri = data.getData();
                        }
                        break;
                    case NATIVE_IMAGE_REQUEST:
                        // open native image picker
                        returnUri = data.getData();
                        logMsg = "Native Picker Request: ";

                        Logger.i(logMsg + returnUri.getPath());

                        LocalyticsModel.setImageOrigin(getApplicationContext(),
                                LocalyticsModel.ImageOrigins.picker);

                        break;
                    case NATIVE_IMAGE_REQUEST_KITKAT:
                        // In Kitkat picker doesn't return uri encoded path like
                        // before... We have to convert it ourselves to the full
                        // path and create Uri from that
                        returnUri = data.getData();
                        logMsg = "Original Uri KITKAT: ";

                        Logger.i(logMsg + returnUri.getPath());
                        LocalyticsModel.setImageOrigin(getApplicationContext(),
                                LocalyticsModel.ImageOrigins.picker);

                        // The chooser's Uri is resolved to a file path by FileUtil.getPath and
                        // then wrapped as a file Uri.
                        String selectedImagePath = FileUtil.getPath(
                                getApplicationContext(), returnUri);

                        returnUri = Uri.fromFile(new File(selectedImagePath));
                        Logger.i("Final Uri KITKAT: " + selectedImagePath);
                        break;
                }

                // The same checks apply to all three sources. A non-null Uri whose file exists
                // gets thumbnails generated and then goes to the editor or back to the caller.
                if (returnUri != null) {

                    if (Util.checkFileExists(getApplicationContext(),
                            returnUri)) {

                        Util.generatePhotoThumbnails(getApplicationContext(),
                                returnUri);

                        // Unlike the grid tap path, this branch starts MainActivity without
                        // finishing this screen.
                        if (getCallingActivity() == null) {
                            Intent intent = new Intent(this, MainActivity.class);
                            intent.setData(returnUri);
                            startActivity(intent);

                            addTransitionAnimation(AnimationType.Fade);
                        } else {
                            sendData.setData(returnUri);
                            setResult(RESULT_OK, sendData);

                            finish();

                            addTransitionAnimation(AnimationType.PushDown);
                        }
                    } else {

                        Toast.makeText(this, R.string.error_loading_image,
                                Toast.LENGTH_LONG).show();
                        Logger.e(new Exception(logMsg + "File does not exist"));
                    }
                } else {

                    Toast.makeText(this, R.string.error_loading_image,
                            Toast.LENGTH_LONG).show();
                    Logger.e(new Exception("Final returnUri null"));
                }

            } catch (Exception e) {

                Toast.makeText(this, R.string.error_loading_image,
                        Toast.LENGTH_LONG).show();

                Logger.e(e);
            }
        }
    }

    /**
     * Returns the _IDs of images whose bucket display name equals bucket, reversed from the cursor
     * order. It returns null for a null bucket or for "All".
     */
    private int[] getImagesFromBucket(String bucket) {

        int[] ids = null;
        ArrayList<Integer> lstIds = new ArrayList<Integer>();

        if (bucket != null && !bucket.equals("All")) {

            String searchParams = "bucket_display_name = ?";

            String[] projection = {MediaStore.Images.Media._ID};

            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    searchParams, new String[]{bucket}, null);

            if (cursor.moveToFirst()) {
                int id;

                do {
                    id = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Images.Media._ID));
                    lstIds.add(id);

                } while (cursor.moveToNext());
            }
            cursor.close();

            ids = new int[lstIds.size()];

            for (int i = 0; i < ids.length; i++) {
                // Fills the array from the end of the list, so ids read [3, 8] come out as [8, 3].
                ids[i] = lstIds.get(ids.length - i - 1);
            }
        }

        return ids;
    }

    /**
     * Returns the _ID of every external image, most recently taken first. The result is null only
     * when both queries return a null cursor, and an empty array when there are no rows.
     */
    private int[] getAllImageIds() {

        int[] ids = null;
        ArrayList<Integer> lstIds = new ArrayList<Integer>();

        String[] projection = {MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED};

        // Sorted by DATE_TAKEN ascending; the copy below reverses the order.
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                null, MediaStore.Images.ImageColumns.DATE_TAKEN + " ASC");

        // If the sorted query yields no cursor, the table is queried again with no projection and
        // no sort order.
        if (cursor == null)
            cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
                    null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id;

                do {
                    id = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Images.Media._ID));
                    lstIds.add(id);

                } while (cursor.moveToNext());
            }
            cursor.close();

            ids = new int[lstIds.size()];

            for (int i = 0; i < ids.length; i++) {
                // Reversal example: ascending ids [7, 9, 12] become [12, 9, 7], so the newest
                // image sits at grid position 0.
                ids[i] = lstIds.get(ids.length - i - 1);
            }
        }
        return ids;
    }

    @Override
    public void onBackPressed() {

        // Records the back press in the shared static that openEditorWithId also reads.
        MainActivity.RECENT_REQUEST_CODE = MainActivity.BACK_PRESSED;

        // Back closes this screen only when it was started with "allow_back" or "border".
        // Otherwise it sends the user to the home screen and this activity stays in its task.
        if (getIntent().getBooleanExtra("allow_back", false)
                || getIntent().getBooleanExtra("border", false)) {
            finish();
            addTransitionAnimation(AnimationType.PushDown);
        } else {
            // Go to the home screen instead of closing the gallery
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);

            addTransitionAnimation(AnimationType.PushDown);
        }
    }

    /**
     * Downloaded Borders and Overlays packs without thumbnails get them. The progress dialog
     * shows until the thumbnail tasks dismiss it.
     */
    private void checkThumbnailsExist() {
        // The group name also serves as the top folder of the pack's path under the files
        // directory and the thumbnail folder.
        for (String group : new String[]{"Borders", "Overlays"}) {
            List<Asset> packs = group.equals("Borders") ? BorderManager.getDLCData()
                    : OverlayManager.getDLCData();

            for (Asset asset : packs) {
                // The status is refreshed from storage before it is read, so only packs without
                // thumbnails start a task.
                asset.CheckDownLoadStatus(getApplicationContext(), group);

                if (asset.getDownloadStatus() == Asset.DownloadStatus.NoThumbs) {
                    // Shown once for each pack lacking thumbnails; the task started for that pack
                    // dismisses it in onPostExecute if it is still showing.
                    progress.show();
                    generateThumbForPackage(group, asset.getTitle());
                }
            }
        }
    }

    /**
     * Sets the image quality, then starts the task for the group with a relative path
     * "group/title", so group "Overlays" and title T give "Overlays/T". Any other group name
     * starts nothing.
     */
    private void generateThumbForPackage(String group, String folderName) {

        Util.setImageQuality(getApplicationContext());

        if (group.equals("Borders")) {
            new CreateBorderThumbTask().execute(group + "/" + folderName);
        } else if (group.equals("Overlays")) {
            new CreateOverlayThumbTask().execute(group + "/" + folderName);
        }
    }

    /**
     * Shows all pictures on the device, or opens the native picker once if
     * there are none
     */
    private void setAlbumWithAnimation() {

        int[] imageIds = getAllImageIds();

        // A null result and an empty result are handled alike: the existing grid is emptied.
        if (imageIds == null || imageIds.length == 0) {
            if (gridAdapter != null) {
                gridAdapter.setData(new int[0]);
                gridAdapter.notifyDataSetChanged();
            }
            if (canShowNativePicker) {
                // performClick runs the tvAlbums listener, opening the chooser as if the label
                // were tapped.
                ivShow.performClick();

                // Only 1, because if user cancels it, we won't annoy him
                // constantly
                canShowNativePicker = false;
            }
        } else {
            // The first load creates the adapter and measures the visible cell count once after
            // layout. Later loads only swap the id array and refresh.
            if (gridAdapter == null) {
                gridAdapter = new GridViewAdapter(this,
                        R.layout.item_grid, imageIds);
                gridView.setAdapter(gridAdapter);

                gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void onGlobalLayout() {
                                // Number of currently visible items
                                visibleItems = gridView.getLastVisiblePosition()
                                        - gridView.getFirstVisiblePosition()
                                        + 1;

                                // The listener removes itself after the single measurement; the
                                // removal method has a different name before Jelly Bean.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    gridView.getViewTreeObserver()
                                            .removeGlobalOnLayoutListener(this);
                                } else {
                                    gridView.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                }
                            }
                        });

            } else {
                gridAdapter.setData(imageIds);
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A no-op task whose three stages each log the id of the thread they run on.
     */
    public class EmptyAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Thread.currentThread() != null) {
                Logger.i("EmptyAsyncTask onPreExecute Thread: "
                        + Thread.currentThread().getId());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Thread.currentThread() != null) {
                Logger.i("EmptyAsyncTask doInBackground Thread: "
                        + Thread.currentThread().getId());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (Thread.currentThread() != null) {
                Logger.i("EmptyAsyncTask onPostExecute Thread: "
                        + Thread.currentThread().getId());
            }
        }

    }

    /**
     * Called from the adapter's Picasso callbacks on first start. If the grid's layout animation
     * has finished, the cell is shown at once. Otherwise the cell is collected, and once as many
     * distinct cells as were visible have reported, all of them are shown 100 ms later.
     */
    public void playAnimationWhenLoaded(View loadedView) {

        LayoutAnimationController controller = gridView
                .getLayoutAnimation();

        if (controller != null && controller.isDone()) {
            loadedView.setVisibility(View.VISIBLE);
        } else {

            // The set ignores duplicates, so a recycled cell that reports twice is counted once.
            if (!loadedItems.contains(loadedView)) {
                loadedItems.add(loadedView);
            }

            // With 12 visible cells, the twelfth distinct cell to report triggers the reveal.
            // Resetting visibleItems to zero then stops later loads from scheduling another one.
            if (visibleItems != 0 && loadedItems.size() >= visibleItems) {

                // Don't execute anymore posts which will make animation
                // restart properly only 1st time
                visibleItems = 0;

                // TimerTask runs on the Timer's own thread, so the visibility changes are posted
                // to the grid's UI thread.
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {

                        gridView.post(new Runnable() {
                            public void run() {

                                for (View view : loadedItems) {

                                    view.setVisibility(View.VISIBLE);

                                }

                                // Cleared after the reveal so the set no longer holds these views.
                                loadedItems.clear();
                            }
                        });
                    }
                }, 100);

            }
        }
    }

    /**
     * Lists the files under filesDir/<group>/<pack> and makes sure the matching thumbnail folder
     * exists. It then asks Util.generateThumb for each .jpg or .png file. The result is true when
     * the pack folder has any entries, whatever their type.
     */
    class CreateBorderThumbTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            // Names the background thread so it can be told apart in logs and thread dumps.
            Thread.currentThread().setName("Gallery CreateBorderThumbTask");

            File parentDir = new File(getApplicationContext().getFilesDir()
                    .getAbsolutePath() + "/" + params[0]);

            File[] files = parentDir.listFiles();
            Boolean found = false;

            if (files.length > 0) {
                String thumbDir = Util.getSaveFolderPath(Util.SaveFileType.Thumb)
                        + "/" + params[0];
                File f = new File(thumbDir);
                f.mkdirs();

                for (File file : files) {
                    if (file.getName().endsWith(".jpg")
                            || file.getName().endsWith(".png")) {

                        Util.generateThumb(GalleryActivity.this,
                                Uri.fromFile(file), file.getName(), params[0]);

                    }

                    // Set for every entry in the folder, images or not.
                    found = true;
                }
            }

            return found;
        }

        /**
         * Runs on the UI thread and dismisses the shared progress dialog whatever the result.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
    }

    /**
     * Works like the border task, but each overlay image is first drawn on top of a shared base
     * picture, and the combined bitmap is saved as that file's thumbnail.
     */
    class CreateOverlayThumbTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            Thread.currentThread().setName("Gallery CreateOverlayThumbTask");

            File parentDir = new File(getApplicationContext().getFilesDir()
                    .getAbsolutePath() + "/" + params[0]);

            File[] files = parentDir.listFiles();
            Boolean found = false;

            if (files.length > 0) {

                // The base layer is the "original.png" asset scaled to a square one fifth of the
                // screen width. On a 1080 px wide screen that is 216 by 216. It is built once and
                // reused for every file.
                Bitmap layer1 = Bitmap.createScaledBitmap(
                        Util.getBitmapFromAsset(GalleryActivity.this,
                                "original.png",
                                (SharedConstants.SCREEN_WIDTH / 5)), SharedConstants.SCREEN_WIDTH / 5,
                        SharedConstants.SCREEN_WIDTH / 5, false);

                String thumbDir = Util.getSaveFolderPath(Util.SaveFileType.Thumb)
                        + "/" + params[0];
                File f = new File(thumbDir);
                f.mkdirs();

                for (File file : files) {
                    if (file.getName().endsWith(".jpg")
                            || file.getName().endsWith(".png")) {

                        // Each overlay is loaded at the same one-fifth-width target and combined
                        // with the base by Util.overlay.
                        Bitmap layer2 = Util.getBitmapFromPath(
                                GalleryActivity.this, file.getAbsolutePath(),
                                (SharedConstants.SCREEN_WIDTH / 5));

                        Bitmap resultImage = Util
                                .overlay(layer1, layer2);

                        // Saved under the overlay's own file name inside the pack's thumbnail
                        // folder.
                        Util.generateThumb(resultImage, file.getName(),
                                params[0]);
                    }

                    found = true;
                }
            }

            return found;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismisses the shared progress dialog on the UI thread whatever the result.
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
    }

    /**
     * Serves an array of MediaStore ids to the grid. getItemId returns data[position] so click
     * handlers can rebuild the content Uri; getItem returns null.
     */
    public class GridViewAdapter extends BaseAdapter {

        private Context context;
        private int layoutResourceId;
        private int[] data = null;

        public GridViewAdapter(Context context, int layoutResourceId,
                               int[] data) {
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        /**
         * Callers must follow this with notifyDataSetChanged, as setAlbumWithAnimation does.
         */
        public void setData(int[] data) {
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row's tag holds its ImageView, so recycled rows skip findViewById.
            View row = convertView;
            ImageView holder = null;

            if (row == null) {
                LayoutInflater inflater = ((Activity) context)
                        .getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = (ImageView) row.findViewById(R.id.image);
                row.setTag(holder);
            } else {
                holder = (ImageView) row.getTag();
            }

            // The cell's picture is addressed by appending its id to the external images content
            // Uri.
            Uri imageUri = Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    Integer.toString(data[position]));

            final ImageView imgView = holder;

            // On first start the items are revealed through the layout
            // animation once loaded
            if (firstStart) {
                // Images are loaded at 200 by 200, center-cropped, over a black placeholder.
                // Whether the request succeeds or fails, the cell is reported to
                // playAnimationWhenLoaded.
                Picasso.with(GalleryActivity.this)
                        .load(imageUri.toString()).resize(200, 200)
                        .centerCrop()
                        .placeholder(R.color.theme_black)
                        .into(holder, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                ((GalleryActivity) imgView.getContext())
                                        .playAnimationWhenLoaded(imgView);
                            }

                            // A cell that fails to load is counted toward the reveal too, and
                            // shows its placeholder.
                            @Override
                            public void onError() {
                                ((GalleryActivity) imgView.getContext())
                                        .playAnimationWhenLoaded(imgView);
                            }

                        });
            } else {
                Picasso.with(GalleryActivity.this)
                        .load(imageUri.toString())
                        .resize(200, 200)
                        .centerCrop()
                        .placeholder(R.color.theme_black).into(imgView);

                // Without the first-start reveal, every cell, recycled ones included, is made
                // visible right away.
                imgView.setVisibility(View.VISIBLE);
            }

            return row;
        }

        @Override
        public int getCount() {
            // The count follows whatever array was last set, so an empty array empties the grid.
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return data[position];
        }
    }

    /**
     * Builds and shows a full-screen untitled dialog from the migration_message layout. It styles
     * the text and button with fonts loaded from assets and wires a close button and a button that
     * opens a store listing; tapping outside also closes it.
     */
    public void showMigrationMsg() {

        Typeface.createFromAsset(getAssets(),
                "Fonts/Gotham-Book.otf");
        Typeface.createFromAsset(getAssets(),
                "Fonts/Gotham-Medium.otf");

        Typeface.createFromAsset(getAssets(),
                "Fonts/Proxima Nova Medium.otf");
        Typeface fontProxSemibold = Typeface.createFromAsset(getAssets(),
                "Fonts/Proxima Nova Semibold.otf");
        Typeface fontProxRegular = Typeface.createFromAsset(getAssets(),
                "Fonts/Proxima Nova.otf");

        dialogMigration = new Dialog(this, R.style.full_screen_dialog);
        dialogMigration.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMigration.setContentView(R.layout.migration_message);
        dialogMigration.setCanceledOnTouchOutside(true);

        TextView firstLine = (TextView) dialogMigration
                .findViewById(R.id.firstLine);
        TextView appName = (TextView) dialogMigration
                .findViewById(R.id.appName);
        TextView lastLine = (TextView) dialogMigration
                .findViewById(R.id.lastLine);

        ImageButton closeButton = (ImageButton) dialogMigration
                .findViewById(R.id.closeButton);
        Button downloadButton = (Button) dialogMigration
                .findViewById(R.id.btnDownloadInstaSize);

        // The typefaces are checked for null before they are applied.
        if (fontProxRegular != null) {
            firstLine.setTypeface(fontProxRegular);
            lastLine.setTypeface(fontProxRegular);
        }

        if (fontProxSemibold != null) {
            appName.setTypeface(fontProxSemibold);
            downloadButton.setTypeface(fontProxSemibold);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only while the dialog is still showing; onDestroy makes the same
                // check.
                if (dialogMigration != null && dialogMigration.isShowing()) {
                    dialogMigration.dismiss();
                }
            }

        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a store listing through a market: Uri, and the catch below stops the app
                // from crashing when nothing can handle that Uri.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.quavotec.instasize"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no app store on the device
                }
            }

        });

        Window window = dialogMigration.getWindow();
        // A transparent window background leaves only the layout's own content visible. The window
        // animation style is set before show so it applies when the dialog opens.
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                R.color.transparent)));
        window.getAttributes().windowAnimations = R.style.DialogAnimation;

        dialogMigration.show();
    }

}
