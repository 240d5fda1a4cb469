/*
 * Builds subscription data for one category from a server JSON response: parseJson copies the
 * category id, name, current value and site list out of the inherited mRes, but only when the
 * inherited mCode is 0.
 */
package net.valvato.emuch.model;

import java.util.ArrayList;

import net.valvato.emuch.model.submodel.SiteItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionSitesModel extends BaseModel {
	private int mCategoryId;
	private String mCategoryName;
	private int mCurrent;
	private ArrayList<SiteItem> mSites;

	public SubscriptionSitesModel(String rawData) {
		super(rawData);
	}
	/**
	 * Null input gives null, and a nonzero code gives an object whose fields stay unset.
	 */
	public static SubscriptionSitesModel parseJson(String data) throws JSONException{
		SubscriptionSitesModel object = null;
		if(data != null){
			object = new SubscriptionSitesModel(data);
			if(object.mCode == 0){
				object.mCategoryId = object.mRes.optInt("categoryId", 0);
				object.mCategoryName = object.mRes.optString("categoryName", "");
				object.mCurrent = object.mRes.optInt("current", -1);
				JSONArray sites = object.mRes.optJSONArray("sites");
				
				// mSites stays null when "sites" is missing or is not an array, so getSites can
				// return null; an element that is not an object makes getJSONObject throw.
				if(sites != null){
					object.mSites = new ArrayList<SiteItem>();
					
					for(int i = 0; i < sites.length(); i++){
						JSONObject s = sites.getJSONObject(i);
						SiteItem item = SiteItem.parseJson(s);
						object.mSites.add(item);
					}
				}
			}
		}
		return object;
	}
	public int getCategoryId() {
		return mCategoryId;
	}
	public String getCategoryName() {
		return mCategoryName;
	}
	public ArrayList<SiteItem> getSites() {
		return mSites;
	}
	public int getCurrent() {
		return mCurrent;
	}
}
