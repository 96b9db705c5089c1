/*
 * Describes one filter read from JSON: a GPUImage class name, an adjust value, display label and
 * colors, a GPU-support flag and a LUT file name. getGPUImageFilter builds a filter instance from
 * the name and applies the adjust value to it.
 */
package com.nordefen.model;

import android.graphics.PointF;

import com.nordefen.util.FilterAdjuster;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

import org.json.JSONObject;

public class Filter {
    private String mName;
    private int mAdjusterValue;
    private String mLabel;
    private String labelBGClor;
    private String labelTextColor;
    private boolean supportGPUImage;
    private String LUTFileName;

    public static class FilterTool
    {
        /**
         * The vignette is built directly with explicit arguments. Any other name must be a class
         * in the gpuimage package with a public no-argument constructor; otherwise reflection
         * throws, and the exception propagates to the caller.
         */
        public static GPUImageFilter createFilterByName(String fname) throws Exception {
            GPUImageFilter filter;
            if (fname.equals("GPUImageVignetteFilter")) {
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;

                // Centered at (0.5, 0.5) in black, starting at 0.3 and ending at 0.75.
                filter = new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
            }
            else {
                filter = (GPUImageFilter) Class.forName(String.format("jp.co.cyberagent.android.gpuimage.%s", fname)).newInstance();
            }

            return  filter;
        }
    }

    public Filter() {
    }

    public Filter(String name, int value) {
        mName = name;
        mAdjusterValue = value;
    }

    /**
     * All seven keys are required; any missing one makes the constructor throw.
     */
    public Filter(JSONObject ob) throws Exception {
        mName = ob.getString("name");
        mAdjusterValue = ob.getInt("adjustVal");
        mLabel = ob.getString("label");
        labelBGClor = ob.getString("label_bg_color");
        labelTextColor = ob.getString("label_text_color");
        supportGPUImage = ob.getBoolean("supportGPUImage");
        LUTFileName = ob.getString("LUTFileName");
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getAdjusterValue() {
        return mAdjusterValue;
    }

    public void setAdjusterValue(int adjusterValue) {
        this.mAdjusterValue = adjusterValue;
    }

    public GPUImageFilter getGPUImageFilter() throws Exception {
        GPUImageFilter filter = FilterTool.createFilterByName(mName);

        // Zero leaves the filter at its constructed defaults.
        if (mAdjusterValue != 0) {
            FilterAdjuster adjuster = new FilterAdjuster(filter);
            adjuster.adjust(mAdjusterValue);
        }

        return filter;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    public String getLabelBGClor() {
        return labelBGClor;
    }

    public void setLabelBGClor(String labelBGClor) {
        this.labelBGClor = labelBGClor;
    }

    public String getLabelTextColor() {
        return labelTextColor;
    }

    public void setLabelTextColor(String labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    public boolean supportGPUImage() {
        return supportGPUImage;
    }

    public String getLUTFileName() {
        return LUTFileName;
    }
}
