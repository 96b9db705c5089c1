/*
 * An overlay image asset whose full bitmap is loaded lazily and cached in mBitmap. getBitmap tries
 * data storage first and bundled assets second, and recycleBitmap frees and clears that cache.
 * getThumb and getDrawable load fresh each time without caching.
 */
package com.nordefen.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nordefen.util.Logger;
import com.nordefen.util.Util;

import java.io.InputStream;

public class Overlay extends Asset {

	private Bitmap mBitmap;
	
	@Override
	public void setFilename(String filename){
		this.mFilename = filename;
	}
	@Override
	public String getFilename(){
		return this.mFilename;
	}
	/**
	 * The overridden setFilename and getFilename read and write this field.
	 */
	public String mFilename; 
	
	/**
	 * mBitmap is cleared after recycling, so a later getBitmap loads the bitmap again.
	 */
	public void recycleBitmap(){
		if(mBitmap != null && !mBitmap.isRecycled()){
			mBitmap.recycle();
		}
		mBitmap = null;
	}
	
	/**
	 * Returns null if neither source yields a bitmap, and the next call then retries both sources.
	 */
	public Bitmap getBitmap(Context ctx){
		if(mBitmap == null){
			mBitmap = Util.getBitmapFromData(ctx, getFilename());
		}
		if(mBitmap == null){
			mBitmap = Util.getBitmapFromAsset(ctx, getFilename());
		}
		return mBitmap;
	}
	
	/**
	 * quality is passed straight to the Util loaders. The result is not cached, so each call
	 * decodes again.
	 */
	public Bitmap getThumb(Context ctx, int quality){
		Bitmap result = Util.getBitmapFromData(ctx, getFilename(), quality);
		if(result == null){
			result = Util.getBitmapFromAsset(ctx, getFilename(), quality);
		}
		return result;
	}
	
	/**
	 * Reads only from bundled assets, not data storage. It returns null when the asset can't be
	 * opened or read, and logs the exception.
	 */
	public Drawable getDrawable(Context ctx){
		Drawable drawable = null;
		try (InputStream in = ctx.getAssets().open(getFilename())) {
			drawable = Drawable.createFromStream(in, null);
		} catch (Exception e) {
			Logger.e(e);
		}
		 
		return drawable;
	}
	
}
