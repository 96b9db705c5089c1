/*
 * Shows a horizontal list of filters for the image on the shared stitch layout, where row 0 is the
 * unfiltered original and row n is entry n-1 of FilterManager's list. A tap stores the position on
 * the stitch layout, renders it with setRSFilter and refreshes the list so the highlight follows.
 * recentFilter holds the last committed position: apply moves it forward and cancel rolls the
 * layout back to it. A background task writes per-filter thumbnails for the image. Until the task
 * finishes, completeThumbs stays false and every row shows one shared placeholder picture.
 */
package com.nordefen.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nordefen.SharedConstants;
import com.nordefen.model.Filter;
import com.nordefen.model.FilterManager;
import com.nordefen.ui.StitchLayout;
import com.nordefen.ui.TextViewGothamMedium;
import com.nordefen.util.Logger;
import com.nordefen.util.Util;
import com.munkee.nordefen.R;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FiltersFragment extends BaseFragment {
    /**
     * Held weakly so the background thumbnail task does not keep the activity reachable. It is
     * cleared in onDestroy, and the task checks for null before using it.
     */
    private WeakReference<Context> weakActivity;
    private ContentAdapter adapter;
    private StitchLayout stitchLayout;
    private HListView filterListView;
    /**
     * When true, rows load the generated per-filter thumbnail files; when false, they all load the
     * placeholder. A fragment built through newInstance starts with false.
     */
    private boolean completeThumbs = true;
    private Uri imageUri;
    /**
     * Filter position to return to on cancel. It is read from the stitch layout when the view is
     * created and updated by apply.
     */
    private int recentFilter;

    /**
     * Stores the image so onViewCreated can start thumbnail generation once the view exists.
     */
    public static final FiltersFragment newInstance(Uri imageUri) {
        FiltersFragment f = new FiltersFragment();
        f.imageUri = imageUri;
        f.completeThumbs = false;
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        weakActivity = new WeakReference<Context>(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        weakActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this instance, with imageUri and recentFilter, across configuration changes
        // instead of recreating it.
        setRetainInstance(true);
        return inflater.inflate(R.layout.fragment_common_hlist, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is created in onViewCreated, which runs before onResume. This refresh
        // re-reads the stitch layout's current position for the highlight.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        stitchLayout = getInstaSizeCanvas().getStitchLayout();
        // Snapshot of the filter already applied when the screen opens, so cancel can restore it.
        recentFilter = stitchLayout.getFilterPosition();

        filterListView = (HListView) getView().findViewById(R.id.hListView);
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // The list position is passed straight through as the filter number; for example,
                // tapping the third row stores and renders filter 2.
                stitchLayout.setFilterPosition(position);
                applyFilter(position);
                adapter.notifyDataSetChanged();
            }
        });

        stitchLayout = getInstaSizeCanvas().getStitchLayout();

        adapter = new ContentAdapter();
        // setData copies the list, so later changes to FilterManager's list do not show until
        // setData is called again.
        adapter.setData(FilterManager.getData());
        filterListView.setAdapter(adapter);

        // Without an image no task runs, and rows keep showing the placeholder.
        if (imageUri != null) {
            new GenerateThumbsTask().execute(imageUri);
            completeThumbs = false;
        }
    }

    /**
     * Points the list at a new image and marks thumbnails as pending. The task's onPostExecute
     * sets the flag back and refreshes the rows.
     */
    public void resetImage(Uri _imageUri) {
        imageUri = _imageUri;
        completeThumbs = false;
        if (imageUri != null) {
            new GenerateThumbsTask().execute(imageUri);
        }
    }

    /**
     * Position 0 clears with setRSFilter(0) and then calls setAdjust. For other positions,
     * exceptions from setRSFilter are logged and swallowed, so the stored position and highlight
     * stay on that row either way.
     */
    private void applyFilter(int position) {
        if (position == 0) {
            Logger.i("clear filter");
            stitchLayout.setRSFilter(0);
            setAdjust();
        }
        else {
            Logger.i("set filter " + position);
            try {
                stitchLayout.setRSFilter(position);
            } catch (Exception ex){
                Logger.e(ex);
            }
        }
    }

    @Override
    public void cancel() {
        Logger.i("cancel filter");
        // Restores both the stored position and the rendered filter, then redraws the highlight.
        stitchLayout.setFilterPosition(recentFilter);
        applyFilter(recentFilter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void apply() {
        // Commits the current position so a later cancel returns here.
        recentFilter = stitchLayout.getFilterPosition();
        Logger.i("apply filter " + recentFilter);
    }

    public void setAdjust() {
    }

    /**
     * Logs instead of throwing when called before onViewCreated has created the adapter.
     */
    public void reloadThumbs() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        else
            Logger.e(new Exception("Filter listview adapter is null"));
    }

    /**
     * Generates the filter thumbnails off the main thread; onPostExecute then runs on the main
     * thread to switch rows to the generated files.
     */
    private class GenerateThumbsTask extends AsyncTask<Uri, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Uri... uris) {
            Thread.currentThread().setName("Generate Filter Thumbs Task");
            // Uses the application context for the work. If the activity is gone, it logs and
            // still reports success.
            if (null != weakActivity && null != weakActivity.get()) {
                Util.generateLiveFilterThumbnails(weakActivity.get().getApplicationContext(), uris[0]);
            } else {
                Logger.e(new Exception("GenerateThumbsTask: weakActivity is null"));
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean v) {
            // Set whether or not generation ran in doInBackground.
            completeThumbs = true;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Lists one extra leading row for the original before the filters.
     */
    public class ContentAdapter extends BaseAdapter {
        private List<Filter> mData;

        public void setData(List<Filter> _mData) {
            mData = new ArrayList<>();
            mData.addAll(_mData);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The extra row is the original; for example, 10 filters give 11 rows.
            return mData.size() + 1;
        }

        @Override
        public Filter getItem(int i) {
            // Row 0 is the original, which has no filter.
            return i == 0 ? null : mData.get(i - 1);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            ViewHolderItem viewHolder;
            // Inflates the row and caches its two child views in a holder on the tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_common_hlist, null);
                viewHolder = new ViewHolderItem();

                viewHolder.tvFilterName = (TextViewGothamMedium) convertView.findViewById(R.id.textViewLabel);
                viewHolder.imgvThumb = (ImageView) convertView.findViewById(R.id.imageViewIcon);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolderItem) convertView.getTag();
            }

            // Clears the recycled row's previous picture before the new one is set.
            viewHolder.imgvThumb.setImageURI(null);

            if (completeThumbs) {
                // The file name follows the list position: row 0 loads filter0.jpg and row 3 loads
                // filter3.jpg.
                final String thumbPath = String.format(Util.getSaveFolderPath(Util.SaveFileType.Filter) + "/filter%s.jpg", position);
                viewHolder.imgvThumb.setImageURI(Uri.parse(thumbPath));
                viewHolder.imgvThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                viewHolder.imgvThumb.setImageURI(Uri.parse(Util.getSaveFolderPath(Util.SaveFileType.Thumb) + "/" + SharedConstants.BORDER_LIB_THUMB));
                viewHolder.imgvThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            // Only the row that matches the stitch layout's stored position gets a white
            // background.
            if (position == stitchLayout.getFilterPosition()) {
                convertView.findViewById(R.id.layoutImageContainer).setBackgroundColor(Color.WHITE);
            } else {
                convertView.findViewById(R.id.layoutImageContainer).setBackgroundColor(Color.TRANSPARENT);
            }

            // Filter rows take their label from mData at position-1; row 0 uses the
            // original-package string.
            if (position > 0) {
                viewHolder.tvFilterName.setText(mData.get(position - 1).getLabel());
            } else {
                viewHolder.tvFilterName.setText(getString(R.string.original_package));
            }
            viewHolder.tvFilterName.setBackgroundColor(getResources().getColor(R.color.transparent));
            viewHolder.tvFilterName.setTextColor(getResources().getColor(R.color.white));

            return convertView;
        }
    }

    /**
     * Caches a row's thumbnail and label views for reuse.
     */
    public class ViewHolderItem {
        ImageView imgvThumb;
        TextViewGothamMedium tvFilterName;
    }
}
