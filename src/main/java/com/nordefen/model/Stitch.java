/*
 * Wraps one stitch definition JSON object and exposes its "model" array. getCount counts the leaf
 * entries of that array, descending into nested arrays.
 */
package com.nordefen.model;

import com.nordefen.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Stitch implements Cloneable{
	
	private JSONObject mContent;

	public Stitch(JSONObject ob) {
		mContent = ob;
	}
	
	public JSONArray getModel()throws Exception{
		return mContent.getJSONArray("model");
	}
	
	public int getCount(){
		// Stays -1 when "model" is missing or not an array, because the exception is logged and
		// swallowed.
		int count = -1;
		try {
			count = getCount(mContent.getJSONArray("model"));
		} catch (Exception e) {Logger.e(e);}
		return count;
	}
	
	/**
	 * For example, [1, [2, 3], [[4]]] gives 4. Empty arrays add 0, and a nested JSONObject counts
	 * as one leaf.
	 */
	private static int getCount(JSONArray ar) throws Exception {
		int count = 0;
		for(int i = 0; i < ar.length(); i ++){
			Object ob = ar.get(i);
			if(ob instanceof JSONArray){
				count += getCount((JSONArray) ob);
			}else{
				count += 1;
			}
		}
		return count;
	}
	
	@Override
	public Stitch clone(){
        try {
            Stitch clone = (Stitch) super.clone();

            // The JSONObject is shared, not copied, so changes made through either Stitch show in
            // both.
            clone.mContent = mContent;

            return clone;
        } catch (CloneNotSupportedException e) {
        		e.printStackTrace();
            throw new RuntimeException();
        }
    }
}
