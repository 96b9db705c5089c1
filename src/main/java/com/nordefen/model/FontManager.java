/*
 * Loads the font list from the bundled fonts.json asset into a static list that getData serves.
 * load must run first, because sData is null until then. Each call builds a new list rather than
 * appending to the old one.
 */
package com.nordefen.model;

import android.content.Context;

import com.nordefen.BaseApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontManager{
	
	private static List<Font> sData; 
	
	public static void load() throws Exception {
		Context ctx = BaseApp.getInstance();
		
		sData = new ArrayList<Font>();
		
		BufferedReader br = new BufferedReader(new InputStreamReader(ctx.getAssets().open("fonts" + ".json")));
		try{
			StringBuilder filecontent = new StringBuilder();
			String line;
			// Lines are joined without separators, which JSON parsing tolerates because newlines
			// are only whitespace.
			while((line = br.readLine()) != null){
				filecontent.append(line);
			}
			JSONArray json = new JSONArray(filecontent.toString());
			for(int i = 0; i < json.length(); i ++){
				sData.add(parse(json.getJSONObject(i)));
			}
		}finally{
			br.close();
		}
	}

	/**
	 * A missing title or filename throws and aborts the whole load.
	 */
	public static Font parse(JSONObject ob) throws Exception{
		Font object = new Font();
		object.setTitle(ob.getString("title"));
		object.setFilename(ob.getString("filename"));
		return object;
	}

	public static List<Font> getData() {
		return sData;
	}	
}
