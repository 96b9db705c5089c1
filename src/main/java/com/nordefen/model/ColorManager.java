/*
 * Lazily created singleton holding the colors.json array of color strings. getColor parses one
 * entry by index.
 */
package com.nordefen.model;

import android.content.Context;
import android.graphics.Color;

import com.nordefen.BaseApp;
import com.nordefen.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONArray;

public class ColorManager {
    private static ColorManager sInstance;
    private JSONArray mJson;

    private ColorManager() {
    }

    private void load() throws Exception {
        Context ctx = BaseApp.getInstance();

        BufferedReader br = new BufferedReader(new InputStreamReader(ctx.getAssets().open("colors.json")));
        try {
            StringBuilder filecontent = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null)
                filecontent.append(line);

            mJson = new JSONArray(filecontent.toString());
        } finally {
            br.close();
        }
    }

    /**
     * sInstance is assigned before load, so if load throws, the instance is still returned with
     * mJson null. In that case getCount gives 0 and getColor gives white.
     */
    public static ColorManager getInstance() {
        if (sInstance == null) {
            try {
                sInstance = new ColorManager();
                sInstance.load();
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        return sInstance;
    }

    /**
     * An index out of range or a string Color.parseColor rejects is logged and yields white.
     */
    public int getColor(int i) {
        int parseColor;
        try {
            parseColor = Color.parseColor(mJson.getString(i));
        } catch (Exception e) {
            Logger.e(e);
            parseColor = Color.WHITE;
        }
        return parseColor;
    }

    public int getCount() {
        return mJson != null ? mJson.length() : 0;
    }
}
