package com.nordefen.model;

import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;

public class TextItem extends BaseItem {
	
	public Font font;
	public TextPaint paint;
	
	/**
	 * Text height plus the close icon height: a 120 layout with a 40 icon gives 160.
	 */
	public int countHeight(){
		height = layout.getHeight() + iconClose.getIntrinsicHeight();
		return height;
	}
	
	@Override
	public boolean isInSideItem(float x, float y) {
		// Exact bounds, unlike StickerItem's padded hit area.
		return this.x <= x && x <= this.x + width && this.y <= y && y <= this.y + height;
	}
	
	public boolean isIconClose(float x, float y){
		// kiem tra truoc xem co ở ben trong item ko, sai thì ko cần check tiếp
		boolean result = false;
		if(isInSideItem(x, y)){
			float dx = x - this.x;
			float dy = y - this.y;
			// Top-right zone: within one close icon of the right and top edges.
			if(dx > width - iconClose.getIntrinsicWidth() && dy < iconClose.getIntrinsicHeight()){
				result = true;
			}
		}
		
		return result;
	}
	
	public boolean isIconRotate(float x, float y){
		// kiem tra truoc xem co ở ben trong item ko, sai thì ko cần check tiếp
		boolean result = false;
		if(isInSideItem(x, y)){
			float dx = x - this.x;
			float dy = y - this.y;
			// Bottom-left zone, sized by the rotate icon.
			if(dx < iconRotate.getIntrinsicWidth() && dy > height - iconRotate.getIntrinsicHeight()){
				result = true;
			}
		}
		
		return result;
	}
	
	public boolean isIconEdit(float x, float y){
		// kiem tra truoc xem co ở ben trong item ko, sai thì ko cần check tiếp
		boolean result = false;
		if(isInSideItem(x, y)){
			float dx = x - this.x;
			float dy = y - this.y;
			// Top-left zone, sized by the edit icon.
			if(dx < iconEdit.getIntrinsicWidth() && dy < iconEdit.getIntrinsicHeight()){
				result = true;
			}
		}
		
		return result;
	}

	public CharSequence text() {
		return layout.getText();
	}

	public DynamicLayout layout;

	public void createLayout(String text){
		layout = new DynamicLayout(text, paint, contentWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f,
				false);
		countHeight();
	}
	
	public void updateLayout() {
		// Skips the rebuild when contentWidth() is zero or less, keeping the old layout and
		// height.
		if(contentWidth() > 0){
			layout = new DynamicLayout(text(), paint, contentWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f,
					false);
			countHeight();
		}
	}
	
	/**
	 * Order matters: the new layout makes text() return newText, width comes from it, then
	 * updateLayout rebuilds at the new width. Text measuring 200 gives 220 plus padding.
	 */
	public void updateWithNewString(String newText) {
		layout = new DynamicLayout(newText, paint, contentWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
		float textWidth = (float) (paint.measureText(text()
				.toString()) * 1.1);
		width = (int) (textWidth) + paddingLeft + paddingRight;
		updateLayout();
	}

	public boolean isIconZoom(float x, float y) {
		// kiem tra truoc xem co ở ben trong item ko, sai thì ko cần check tiếp
		boolean result = false;
		if (isInSideItem(x, y)) {
			float dx = x - this.x;
			float dy = y - this.y;
			// Bottom-right zone, sized by the close icon, not the zoom icon.
			if (dx > width - iconClose.getIntrinsicWidth() && dy > height - iconClose.getIntrinsicHeight()) {
				result = true;
			}
		}

		return result;
	}
	
	@Override
	public TextItem clone(){
        try {
            return (TextItem) super.clone();
        } catch (CloneNotSupportedException e) {
        		e.printStackTrace();
            throw new RuntimeException();
        }
    }
}
