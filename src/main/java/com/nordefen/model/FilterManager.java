/*
 * Reads filters.json from assets and appends one Filter per entry to a static list, which
 * FiltersFragment copies into its adapter.
 */
package com.nordefen.model;

import android.content.Context;

import com.nordefen.BaseApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FilterManager {
    /**
     * Created eagerly, so getData returns an empty list before load, and each further load call
     * appends the entries again.
     */
    private static List<Filter> sData = new ArrayList<Filter>();

    public static void load() throws Exception {
        Context ctx = BaseApp.getInstance();
        BufferedReader br = new BufferedReader(new InputStreamReader(ctx.getAssets().open("filters.json")));
        try {
            StringBuilder filecontent = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                filecontent.append(line);
            }
            JSONArray json = new JSONArray(filecontent.toString());

            for (int i = 0; i < json.length(); i++) {
                Filter filter = new Filter(json.getJSONObject(i));
                // Both branches add the filter, so every entry is kept whatever supportGPUImage
                // says.
                if (filter.supportGPUImage())
                    sData.add(filter);
                else
                    sData.add(filter);
            }
        } finally {
            br.close();
        }
    }

    public static List<Filter> getData() {
        return sData;
    }
}
