/*
 * Loads sticker pack definitions from the bundled stickers.json asset into a static list that each
 * load replaces. getData returns that list, which is null until load has run. getDLCData selects
 * the packs not marked as shipped.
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

public class StickerManager{
	
	private static List<Sticker> sData; 
	
	public static void load() throws Exception {
		Context ctx = BaseApp.getInstance();
		
		// A fresh list per call means reloading replaces entries rather than duplicating them. If
		// parsing fails midway, the partial list remains.
		sData = new ArrayList<Sticker>();
		
		BufferedReader br = new BufferedReader(new InputStreamReader(ctx.getAssets().open("stickers" + ".json")));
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
	 * All nine keys are required, and any missing one throws and ends load.
	 */
	public static Sticker parse(JSONObject ob) throws Exception{
		Sticker object = new Sticker();
		object.setName(ob.getString("name"));
		object.setTitle(ob.getString("title"));
		object.setCount(ob.getInt("count"));
		object.setFilename(ob.getString("filename"));
		object.setThumbnail(ob.getString("thumbnail"));
		object.setTrayCover(ob.getString("tray_cover"));
		object.setStoreCover(ob.getString("store_cover"));
		object.setDLCPackageName(ob.getString("dlc_name"));
		object.setShip(ob.getBoolean("ship"));
		return object;
	}

	public static List<Sticker> getData() {
		return sData;
	}	
	
	public static List<Asset> getDLCData(){
		
		ArrayList<Asset> result = new ArrayList<Asset>();
		// Index 0 is skipped, so the first pack never appears whatever its ship flag. Calling this
		// before load throws NullPointerException, since sData is still null.
		for(int i = 1; i < sData.size(); i++){
			if(!sData.get(i).isShip()){
				result.add(sData.get(i));
			}
		}
		
		return result;
	}
}
