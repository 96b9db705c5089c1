/*
 * Holds one adjustment's type, label and integer value. It formats the value for display, turns it
 * into a seekbar position, and maps seekbar progress into the adjust type's own range.
 */
package com.nordefen.model;

import com.nordefen.util.RSFilterUtil;

public class AdjustFeatureNew {
    private RSFilterUtil.AdjustType adjustType;
    private String label;
    private int value;
    private boolean negativeMode = false;

    public AdjustFeatureNew(RSFilterUtil.AdjustType _adjustType, String _label, int _value, boolean _negativeMode) {
        adjustType = _adjustType;
        label = _label;
        value = _value;
        negativeMode = _negativeMode;
    }

    public RSFilterUtil.AdjustType getAdjustType() {
        return adjustType;
    }

    public void setAdjustType(RSFilterUtil.AdjustType adjustType) {
        this.adjustType = adjustType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Only positive values get a plus sign: 3 gives "+3", 0 gives "0" and -2 gives "-2".
     */
    public String getValueLabel() {
        String valLabel = "" + this.value;
        if (value > 0)
            valLabel = "+" + this.value;

        return valLabel;
    }

    public boolean isNegativeMode() {
        return negativeMode;
    }

    public void setNegativeMode(boolean negativeMode) {
        this.negativeMode = negativeMode;
    }

    /**
     * In negative mode the value is shifted up by 5 so the seekbar can start at zero; for example,
     * -5 becomes 0 and 0 becomes 5.
     */
    public int getValueForSeekbar() {
        int seekbarVal = value;
        if (negativeMode)seekbarVal += 5;
        return seekbarVal;
    }

    /**
     * Linear map from [lowerLimit, higherLimit] onto the type's [low, high]; for example, progress
     * 5 over 0..10 with type limits -1..1 gives 0.
     */
    public float getCorrectAdjustValue(float progressVal, float lowerLimit, float higherLimit) {
        return adjustType.getLowLimit() + (adjustType.getHighLimit() - adjustType.getLowLimit()) * ((progressVal - lowerLimit) / (higherLimit - lowerLimit));
    }
}
