/*
 * Pairs a category id with its name; both parseJson overloads end in the two-argument constructor,
 * with 0 and an empty name for missing keys.
 */
package net.valvato.emuch.model.submodel;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItem {
	private int mCategoryId;
	private String mCategoryName;
	
	public CategoryItem(int categoryId, String categoryName) {
		mCategoryId = categoryId;
		mCategoryName = categoryName;
	}
	/**
	 * Malformed text throws JSONException; null text returns null.
	 */
	public static CategoryItem parseJson(String data) throws JSONException{
		CategoryItem object = null;
		if(data != null){
			JSONObject obj = new JSONObject(data);
			object = parseJson(obj);
		}
		return object;
	}
	
	/**
	 * Never throws, since only opt reads are used.
	 */
	public static CategoryItem parseJson(JSONObject data){
		CategoryItem object = null;
		if(data != null){
			object = new CategoryItem(data.optInt("categoryId", 0), data.optString("categoryName", ""));
		}
		return object;
	}
	public int getCategoryId() {
		return mCategoryId;
	}
	public String getCategoryName() {
		return mCategoryName;
	}
}
