/*
 * Loads the bundled stitches.json asset as a raw JSON array, and getStich wraps the entry at a
 * given index in a new Stitch. load must run first, since sData is null until then.
 */
package com.nordefen.model;

import android.content.Context;

import com.nordefen.BaseApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONArray;

public class StitchManager{
	
	private static JSONArray sData;
	public static void load() throws Exception {
		Context ctx = BaseApp.getInstance();
		BufferedReader br = new BufferedReader(new InputStreamReader(ctx.getAssets().open("stitches" + ".json")));
		try{
			StringBuilder filecontent = new StringBuilder();
			String line;
			while((line = br.readLine()) != null){
				filecontent.append(line);
			}
			sData = new JSONArray(filecontent.toString());
		}finally{
			br.close();
		}
	}

	public static JSONArray getData() {
		return sData;
	}	
	
	/**
	 * Throws if i is out of range or the entry is not a JSON object.
	 */
	public static Stitch getStich(int i) throws Exception{
		return new Stitch(sData.getJSONObject(i));
	}
	
}
