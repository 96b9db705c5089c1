/*
 * Loads overlay template definitions from the bundled overlays.json asset. load parses each array
 * entry with parse and appends it to a static list. getData returns that list, and getDLCData
 * filters it down to templates not marked as shipped. The list is created once at class init, so
 * calling load twice appends a second copy of every template.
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

public class OverlayManager {
	
	/**
	 * Created eagerly, so getData returns an empty list rather than null before load runs.
	 */
	private static List<OverlayTemplate> sData = new ArrayList<OverlayTemplate>();
	
	public static void load() throws Exception {
		Context ctx = BaseApp.getInstance();

		BufferedReader br = new BufferedReader(new InputStreamReader(ctx.getAssets().open("overlays" + ".json")));
		try{
			StringBuilder filecontent = new StringBuilder();
			String line;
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
	 * Every key is read with a required getter, so a missing or mistyped field throws and stops
	 * load partway. Entries parsed before the failure stay in the list.
	 */
	public static OverlayTemplate parse(JSONObject ob) throws Exception{
		OverlayTemplate object = new OverlayTemplate();
		
		object.setShip(ob.getBoolean("ship"));
		object.setCount(ob.getInt("count"));
		object.setFilename(ob.getString("filename"));
		object.setTitle(ob.getString("title"));
		object.setThumbnail(ob.getString("thumbnail"));
		object.setTrayCover(ob.getString("tray_cover"));
		object.setStoreCover(ob.getString("store_cover"));
		object.setName(ob.getString("name"));
		object.setLabelBGColor(ob.getString("label_bg_color"));
		object.setLabelTextColor(ob.getString("label_text_color"));
		object.setDLCPackageName(ob.getString("dlc_name"));
		
		return object;
	}

	public static List<OverlayTemplate> getData() {
		return sData;
	}	
	
	public static List<Asset> getDLCData(){
		
		ArrayList<Asset> result = new ArrayList<Asset>();
		// Starts at index 1, so the first template is never included even when it is not shipped:
		// with entries [A, B(ship), C], only C is returned.
		for(int i = 1; i < sData.size(); i++){
			if(!sData.get(i).isShip()){
				result.add(sData.get(i));
			}
		}
		
		return result;
	}
}
