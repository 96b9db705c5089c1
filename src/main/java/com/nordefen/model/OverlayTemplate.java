/*
 * An overlay template with label colors, whose filename serves as a format pattern for building
 * numbered Overlay instances.
 */
package com.nordefen.model;

public class OverlayTemplate extends Asset {
	
	private String labelBGColor; 
	private String labelTextColor; 

	public String getLabelBGColor() {
		return labelBGColor;
	}

	public void setLabelBGColor(String labelBGColor) {
		this.labelBGColor = labelBGColor;
	}

	public String getLabelTextColor() {
		return labelTextColor;
	}

	public void setLabelTextColor(String labelTextColor) {
		this.labelTextColor = labelTextColor;
	}

	public Overlay generateOverlay(int num){
		
		Overlay ov = new Overlay();
		// For a pattern like "ov_%d.png", num 3 gives "ov_3.png".
		ov.setFilename(String.format(getFilename(), num));
		
		return ov; 
	}
}
