/*
 * Plain holder for a named tool entry with title, label and icon resource, enabled from
 * construction.
 */
package com.nordefen.model;

public class Feature {
    public String name;
    public String title;
    public int iconId;
    public boolean enable;
    public String label;

    public Feature(String name, String title, String label, int iconId) {
        this.name = name;
        this.title = title;
        this.iconId = iconId;
        this.enable = true;
        this.label = label;
    }

    public void setIconId(int iconId){
        this.iconId = iconId;
    }
}
