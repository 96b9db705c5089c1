/*
 * Shows the active slot's adjustment features in a horizontal list and swaps to a seek bar to edit
 * the tapped one. A tap backs up the stitch layout's adjustment, records each affected slot's
 * current value and opens the seeker. Releasing the bar previews the change through the stitch
 * layout; accept writes the value into the feature of the active slot or of every cell, and cancel
 * puts back the recorded values and the backup. selectedPosition, newAdjustValue and seekChanged
 * carry state between these listeners, and subclasses fill in their own controls through the
 * abstract hooks.
 */
package com.nordefen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.nordefen.activity.MainActivityBase;
import com.nordefen.model.AdjustFeatureNew;
import com.nordefen.ui.CustomSeekBar;
import com.nordefen.ui.TextViewGothamMedium;
import com.nordefen.ui.ZoomableView;
import com.nordefen.util.Logger;
import com.munkee.nordefen.R;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

public abstract class AdjustFragmentBase extends BaseFragment {
    /**
     * Protected so subclasses can reach the bar; its range is set to 0..10 in onViewCreated.
     */
    protected CustomSeekBar mSeekBar;
    public boolean isOnAdjustment = false;
    private LinearLayout layoutOptions;
    private ZoomableView activeSlot;
    private HListView tabberListView;
    private HListView adjustListview;
    private RelativeLayout layoutAds;
    private BaseAdapter listviewAdapter;
    private ImageButton btnAccept;
    private ImageButton btnCancel;
    /**
     * Last raw progress from the bar, 0..10; accept shifts it down by 5 for negative-mode features
     * before storing it.
     */
    private int newAdjustValue;
    /**
     * Stays -1 until a list item is tapped; accept, cancel and applyAdjust index the adjust list
     * with it, so they rely on that tap having happened.
     */
    private int selectedPosition = -1;
    /**
     * Cached list size that the adapter reports as its count; it is refreshed only in
     * onViewCreated and loadAdjust, so it stays 0 when no slot is active.
     */
    private int adjustListCount = 0;
    /**
     * Set when the user lifts off the bar and cleared on each item tap; accept writes values only
     * when it is set.
     */
    private boolean seekChanged = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_hlist_seeker, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes, so its fields survive
        // activity recreation.
        setRetainInstance(true);
        super.onViewCreated(view, savedInstanceState);

        layoutOptions = (LinearLayout) getView().findViewById(R.id.layoutOptions);
        // The ad container and tab bar belong to the activity layout, not this fragment's view, so
        // they are looked up on the activity.
        layoutAds = (RelativeLayout) getActivity().findViewById(R.id.adContainer);
        tabberListView = (HListView) getActivity().findViewById(R.id.hlvTabbar);
        // The subclass hook runs once the options layout is found and before the listeners below
        // are wired.
        initiateOwnUIElements();
        LinearLayout layoutButtons = (LinearLayout) getView().findViewById(R.id.layoutButtons);

        adjustOptionsLayout(layoutButtons);


        activeSlot = getInstaSizeCanvas().getStitchLayout().getActiveSlot();
        if (activeSlot != null) {
            // A slot builds its adjust list lazily, so it is created here on first use.
            if (activeSlot.getAdjustList() == null) {
                activeSlot.resetAdjustList(getActivity().getApplicationContext());
                Logger.i("onViewCreated: Reset adjustlist");
            } else
                Logger.i("onViewCreated: adjustlist is not null");
            adjustListCount = activeSlot.getAdjustList().size();
        } else {
            Logger.e(new Exception("onViewCreated: Active slot null"));
        }

        /**
         * Initialize Seeker listview
         */
        adjustListview = (HListView) getView().findViewById(
                R.id.hListView);
        adjustListview.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap starts a fresh edit: the change flag is cleared, the layout's
                // adjustment is backed up for cancel, and the feature's current value is stored
                // per slot.
                seekChanged = false;
                selectedPosition = position;
                getInstaSizeCanvas().getStitchLayout().backupAdjustment();
                if (getInstaSizeCanvas().getStitchLayout().isApplyAllCells()) {
                    // Every child of the stitch layout is cast to ZoomableView, so apply-all mode
                    // expects the layout to hold only slots.
                    for (int i = 0; i<getInstaSizeCanvas().getStitchLayout().getChildCount();  i++) {
                        ZoomableView slot = (ZoomableView) getInstaSizeCanvas().getStitchLayout().getChildAt(i);
                        if (slot!= null)
                            slot.setLastAdjustValue(slot.getAdjustList().get(selectedPosition).getValue());
                    }
                } else {
                    activeSlot.setLastAdjustValue(activeSlot.getAdjustList().get(selectedPosition).getValue());
                }
                changeViewToSeeker();
            }
        });
        listviewAdapter = new ContentAdapter();
        adjustListview.setAdapter(listviewAdapter);

        /**
         * Initialize Seekbar
         */
        mSeekBar = (CustomSeekBar) getView().findViewById(R.id.sbAdjust);
        // Progress runs 0..10; for a negative-mode feature accept subtracts 5, so progress 7 is
        // stored as 2 and progress 0 as -5.
        mSeekBar.setMax(10);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Only remembered here; the adjustment is applied when the finger lifts, not on
                // every step of a drag.
                newAdjustValue = value;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekChanged = true;
                // Previews the value on the canvas; the feature values change only on accept.
                applyAdjust(newAdjustValue);
            }
        });

        btnAccept = (ImageButton) getView().findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a release on the bar since the tap, the feature values are left as they
                // were.
                if (seekChanged) {
                    // Shift the value for features in negative mode
                    if (activeSlot.getAdjustList().get(selectedPosition).isNegativeMode())
                        newAdjustValue -= 5;

                    if (getInstaSizeCanvas().getStitchLayout().isApplyAllCells()) {
                        for (int i = 0; i<getInstaSizeCanvas().getStitchLayout().getChildCount();  i++) {
                            ZoomableView slot = (ZoomableView) getInstaSizeCanvas().getStitchLayout().getChildAt(i);
                            // The same value goes to the feature at selectedPosition in every
                            // slot.
                            if (slot!= null) slot.getAdjustList().get(selectedPosition).setValue(newAdjustValue);
                        }

                    } else
                        activeSlot.getAdjustList().get(selectedPosition).setValue(newAdjustValue);
                }
                changeViewToCover();
            }
        });

        btnCancel = (ImageButton) getView().findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });


    }

    /**
     * Applies the adjustment for the given seekbar value to the stitch layout
     */
    private void applyAdjust(int progressVal) {
        // Scaled by the bar maximum, so progress 7 becomes 70 and the full range maps to 0..100.
        int progress = progressVal * mSeekBar.getMax();

        // The feature converts the raw progress into the value passed to the stitch layout, given
        // the bar's 0..max range.
        float seekValue = activeSlot.getAdjustList().get(selectedPosition).getCorrectAdjustValue(progressVal, 0, mSeekBar.getMax());

        getInstaSizeCanvas().getStitchLayout().applyAdjust(
                activeSlot.getAdjustList().get(selectedPosition).getAdjustType(), seekValue,
                progress);

    }

    /**
     * Loads the seekbar state for the given feature
     */
    private void loadSeekBarView(AdjustFeatureNew adjustFeature) {
        mSeekBar.setNegativeMode(adjustFeature.isNegativeMode());
        mSeekBar.invalidate();
        mSeekBar.setProgress(adjustFeature.getValueForSeekbar());
    }

    //Subclass initiates its own UI elements
    public abstract void initiateOwnUIElements();

    //Subclass will change their own elements based on seeker adjusts
    public abstract void changeOwnUIElementsToSeeker(String label);

    public abstract void changeOwnUIElementsToCover(String label);

    /**
     * Controls the animation of fragment when changing from cover view to seeker view
     */
    private void changeViewToSeeker() {
        // Both the instance and the static view mode change, so the activity sees the same mode as
        // this fragment.
        viewMode = ViewMode.Seekbar;
        MainActivityBase.FragViewMode = ViewMode.Seekbar;
        // The fragment tagged FRAGTAG is hidden and then shown again with the overshoot animation,
        // so the switch replays that entrance.
        Fragment fragment = getFragmentManager().findFragmentByTag(BaseFragment.FRAGTAG);

        FragmentTransaction trHide = getFragmentManager().beginTransaction();
        trHide.hide(fragment);
        trHide.commit();

        layoutOptions.setVisibility(View.VISIBLE);
        tabberListView.setVisibility(View.GONE);
        adjustListview.setVisibility(View.GONE);

        AdjustFeatureNew selectedFeature = activeSlot.getAdjustList().get(selectedPosition);
        loadSeekBarView(selectedFeature);

        // Moves the ad container below the seek bar options while they are shown.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutAds.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, layoutOptions.getId());

        changeOwnUIElementsToSeeker(selectedFeature.getLabel());

        FragmentTransaction trShow = getFragmentManager().beginTransaction();
        trShow.setCustomAnimations(R.anim.overshoot, R.anim.fragment_hide);
        trShow.show(fragment);
        trShow.commit();

    }

    /**
     * Controls the animation of fragment when changing from seeker view to cover view
     */

    private void changeViewToCover() {
        // Reverse of changeViewToSeeker: mode back to Cover, options hidden, tab bar and feature
        // list shown again.
        viewMode = ViewMode.Cover;
        MainActivityBase.FragViewMode = ViewMode.Cover;
        Fragment fragment = getFragmentManager().findFragmentByTag(BaseFragment.FRAGTAG);

        FragmentTransaction trHide = getFragmentManager().beginTransaction();
        trHide.hide(fragment);
        trHide.commit();

        FragmentTransaction trShow = getFragmentManager().beginTransaction();
        trShow.setCustomAnimations(R.anim.overshoot, R.anim.fragment_hide);
        trShow.show(fragment);
        trShow.commit();

        layoutOptions.setVisibility(View.GONE);
        tabberListView.setVisibility(View.VISIBLE);
        adjustListview.setVisibility(View.VISIBLE);

        changeOwnUIElementsToCover(getResources().getText(R.string.adjust_title).toString());

        // Redraws the rows so labels and colours show the values just accepted or restored.
        listviewAdapter.notifyDataSetChanged();
    }

    /**
     * Re-reads the current active slot and its adjust list and redraws the list; it uses the
     * adapter, so it needs onViewCreated to have run first.
     */
    public void loadAdjust() {
        activeSlot = getInstaSizeCanvas().getStitchLayout().getActiveSlot();
        if (activeSlot != null) {
            if (activeSlot.getAdjustList() == null) {
                activeSlot.resetAdjustList(getActivity().getApplicationContext());
                Logger.i("loadAdjust: Reset adjustlist");
            } else
                Logger.i("loadAdjust: adjustlist is not null");
            adjustListCount = activeSlot.getAdjustList().size();
        } else {
            Logger.e(new Exception("loadAdjust: Active slot null"));
        }
        listviewAdapter.notifyDataSetChanged();
    }

    @Override
    public void apply() {
    }

    @Override
    public void cancel() {
        Logger.i("cancel adjustment");
        // Puts back the value recorded for each slot at the item tap, returns to the list, then
        // restores the layout adjustment backed up at that tap, undoing any preview.
        if (getInstaSizeCanvas().getStitchLayout().isApplyAllCells()) {
            for (int i = 0; i<getInstaSizeCanvas().getStitchLayout().getChildCount();  i++) {
                ZoomableView slot = (ZoomableView) getInstaSizeCanvas().getStitchLayout().getChildAt(i);
                if (slot!= null) slot.getAdjustList().get(selectedPosition).setValue(slot.getLastAdjustValue());
            }

        } else
        activeSlot.getAdjustList().get(selectedPosition).setValue(activeSlot.getLastAdjustValue());
        changeViewToCover();
        getInstaSizeCanvas().getStitchLayout().restoreAdjustment();
    }

    private class ContentAdapter extends BaseAdapter {

        public ContentAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // Uses the cached count, not the live list size, so rows track only what onViewCreated
            // or loadAdjust last read.
            return adjustListCount;
        }

        @Override
        public Object getItem(int position) {
            // Items and ids are not used; getView reads features straight from the active slot.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderItem viewHolder = null;
            // Row views are recycled; the view holder stored in the tag avoids repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_adjust, null);

                viewHolder = new ViewHolderItem();
                viewHolder.tvLabel = (TextViewGothamMedium) convertView.findViewById(R.id.tvLabel);
                viewHolder.tvValue = (TextViewGothamMedium) convertView.findViewById(R.id.tvCount);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolderItem) convertView.getTag();
            }
            // With no active slot, a recycled row keeps whatever text it last showed.
            if (activeSlot != null) {
                AdjustFeatureNew feature = activeSlot.getAdjustList().get(position);
                viewHolder.tvValue.setText(feature.getValueLabel());
                viewHolder.tvLabel.setText(feature.getLabel());

                // A zero value counts as unchanged, so its label is dimmed; any other value shows
                // in white.
                if (feature.getValue() == 0) {
                    viewHolder.tvLabel.setTextColor(getResources().getColor(R.color.dim_gray));
                } else {
                    viewHolder.tvLabel.setTextColor(getResources().getColor(R.color.white));
                }
            }
            return convertView;
        }
    }

    /**
     * Caches the label and value views of one row.
     */
    public class ViewHolderItem {
        TextViewGothamMedium tvLabel;
        TextViewGothamMedium tvValue;
    }
}
