/*
 * Reads borders.json from assets into one static list and parses each object into a Border. A
 * border is kept only if it is allowed for the device's country. getDLCData then picks the entries
 * that are not shipped. load must run before either getter, because the list stays null until
 * then.
 */
package com.nordefen.model;

import android.content.Context;

import com.nordefen.BaseApp;
import com.nordefen.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BorderManager {
    private static List<Border> sData;

    public static void load() throws Exception {
        Context ctx = BaseApp.getInstance();
        sData = new ArrayList<Border>();

        // Lines are joined without newlines, which leaves the JSON text valid.
        BufferedReader br = new BufferedReader(new InputStreamReader(ctx.getAssets().open("borders.json")));
        try {
            StringBuilder filecontent = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null)
                filecontent.append(line);

            JSONArray json = new JSONArray(filecontent.toString());
            // Stays empty when there is no locale or the locale has no country, and an empty value
            // turns filtering off.
            String locale = "";
            if (ctx.getResources().getConfiguration().locale != null) {
                locale = ctx.getResources().getConfiguration().locale.getCountry();
            }
            Logger.i("Country Code: " + locale);
            for (int i = 0; i < json.length(); i++) {
                Border sBorder = parse(json.getJSONObject(i));
                // A border is kept when there is no country, it has no list, or its list contains
                // the country; for example, list [US, CA] with country GB is dropped.
                if (locale.isEmpty() || (sBorder.getCountryCodeList() == null || sBorder.getCountryCodeList().isEmpty() || sBorder.getCountryCodeList().contains(locale))) {
                    sData.add(sBorder);
                }
            }
        } finally {
            // Runs even when parsing throws, in which case sData keeps only the borders added so
            // far.
            br.close();
        }
    }

    /**
     * Every key except country_code is required; a missing key makes getString, getInt or
     * getBoolean throw.
     */
    public static Border parse(JSONObject ob) throws Exception {
        Border object = new Border();

        object.setTitle(ob.getString("title"));
        object.setCount(ob.getInt("count"));
        object.setFilename(ob.getString("filename"));
        object.setThumbnail(ob.getString("thumbnail"));
        object.setTrayCover(ob.getString("tray_cover"));
        object.setStoreCover(ob.getString("store_cover"));
        object.setName(ob.getString("name"));
        object.setPrice(ob.getInt("price"));
        object.setLabelBGClor(ob.getString("label_bg_color"));
        object.setLabelTextColor(ob.getString("label_text_color"));
        object.setLabelTextColor(ob.getString("label_text_color"));
        object.setDLCPackageName(ob.getString("dlc_name"));
        object.setShip(ob.getBoolean("ship"));

        if (ob.has("country_code") && !ob.getString("country_code").isEmpty()) {
            // Splits on commas and the spaces around them; for example, "US , CA" gives [US, CA].
            object.setCountryCodeList(Arrays.asList(ob.getString("country_code").trim().split("\\s*,\\s*")));
        }

        return object;
    }

    public static List<Border> getData() {
        return sData;
    }

    public static List<Asset> getDLCData() {
        ArrayList<Asset> result = new ArrayList<Asset>();

        // Starts at 1, so the first border is never included.
        for (int i = 1;i < sData.size();i++) {
            if (!sData.get(i).isShip()) result.add(sData.get(i));
        }

        return result;
    }
}
