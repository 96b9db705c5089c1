package com.nordefen.model;

import android.graphics.drawable.Drawable;

public class StickerItem extends BaseItem {
	
	public Drawable mSticker;

	public String stickerPackageName = "";
	
	@Override
	public boolean isInSideItem(float x, float y) {
		// Hit area extends past the bounds by half the rotate icon width plus 10 on every side; a
		// 40-wide icon adds 30.
		return this.x - iconRotate.getIntrinsicWidth() / 2 - 10 <= x 
				&& x <= this.x + width + iconRotate.getIntrinsicWidth() / 2 + 10
				&& this.y - iconRotate.getIntrinsicWidth() / 2 - 10 <= y
				&& y <= this.y + height + iconRotate.getIntrinsicWidth() / 2 + 10;
	}
	
	public boolean isIconClose(float x, float y){
		// kiem tra truoc xem co ở ben trong item ko, sai thì ko cần check tiếp
		boolean result = false;
		if(isInSideItem(x, y)){
			float dx = x - this.x;
			float dy = y - this.y;
			// Top-right zone. Width 200 with a 40x40 icon: dx > 180 and dy < 20.
			if(dx > width - iconClose.getIntrinsicWidth() + iconClose.getIntrinsicWidth()/2.0f && dy < iconClose.getIntrinsicHeight() - iconClose.getIntrinsicWidth()/2.0f){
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
			// Bottom-left zone; integer halving. Height 100 with a 40x40 icon: dx < 20 and dy >
			// 80.
			if(dx < iconRotate.getIntrinsicWidth() - iconRotate.getIntrinsicWidth()/2 && dy > height - iconRotate.getIntrinsicHeight() + iconRotate.getIntrinsicWidth()/2){
				result = true;
			}
		}
		
		return result;
	}
	
	public boolean isIconZoom(float x, float y){
		// kiem tra truoc xem co ở ben trong item ko, sai thì ko cần check tiếp
		boolean result = false;
		if(isInSideItem(x, y)){
			float dx = x - this.x;
			float dy = y - this.y;
			// Bottom-right zone. Width 200, height 100, 40x40 icon: dx > 180 and dy > 80.
			if(dx > width - iconZoom.getIntrinsicWidth() + iconZoom.getIntrinsicWidth()/2 
					&& dy > height - iconZoom.getIntrinsicHeight() + iconZoom.getIntrinsicWidth()/2){
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	public StickerItem clone(){
        try {
			return (StickerItem) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
    }
	
}
