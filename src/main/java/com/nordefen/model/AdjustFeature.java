/*
 * Plain holder for one adjustment tool's type, title, label and icon resource, enabled from
 * construction.
 */
package com.nordefen.model;

import com.nordefen.util.RSFilterUtil;

public class AdjustFeature {
    public RSFilterUtil.AdjustType adjustType;
    public String title;
    public int iconId;
    public boolean enable;
    public String label;

    public AdjustFeature(RSFilterUtil.AdjustType adjustType, String title, String label, int iconId) {
        this.adjustType = adjustType;
        this.title = title;
        this.iconId = iconId;
        this.enable = true;
        this.label = label;
    }

    public void setIconId(int iconId){
        this.iconId = iconId;
    }
}
