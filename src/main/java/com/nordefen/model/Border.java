/*
 * An Asset with label colors and an optional list of country codes that limits where it is
 * offered.
 */
package com.nordefen.model;

import java.util.List;

public class Border extends Asset {
    private String labelBGClor;
    private String labelTextColor;
    /**
     * Null means unrestricted; BorderManager.parse fills it only when country_code is present and
     * non-empty.
     */
    private List<String> countryCodeList = null;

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

    public List<String> getCountryCodeList() {
        return countryCodeList;
    }

    public void setCountryCodeList(List<String> countryCodeList) {
        this.countryCodeList = countryCodeList;
    }
}
