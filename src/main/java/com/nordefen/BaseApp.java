package com.nordefen;

import android.app.Application;

import com.nordefen.model.BorderManager;
import com.nordefen.model.FilterManager;
import com.nordefen.model.OverlayManager;
import com.nordefen.model.StickerManager;
import com.nordefen.model.StitchManager;
import com.nordefen.util.Logger;

/**
 * The application. The managers read their assets through getInstance(), and onCreate loads
 * them once; a manager that fails to load is logged and the others still load.
 */
public class BaseApp extends Application {

	private static BaseApp sInstance;

	public static BaseApp getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;

		try {
			StitchManager.load();
		} catch (Exception e) {
			Logger.e(e);
		}
		try {
			FilterManager.load();
		} catch (Exception e) {
			Logger.e(e);
		}
		try {
			BorderManager.load();
		} catch (Exception e) {
			Logger.e(e);
		}
		try {
			StickerManager.load();
		} catch (Exception e) {
			Logger.e(e);
		}
		try {
			OverlayManager.load();
		} catch (Exception e) {
			Logger.e(e);
		}
	}
}
