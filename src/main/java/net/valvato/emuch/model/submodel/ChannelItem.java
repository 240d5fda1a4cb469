/*
 * Holds a channel id and name, filled either by the two-argument constructor or by parseJson,
 * whose String overload parses text and delegates to the JSONObject overload.
 */
package net.valvato.emuch.model.submodel;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelItem {
	private int mCnId;
	private String mName;
	
	/**
	 * Leaves the id at 0 and the name null until parseJson sets them.
	 */
	public ChannelItem(){
	}

	public ChannelItem(int cnId, String name) {
		super();
		mCnId = cnId;
		mName = name;
	}
	public static ChannelItem parseJson(String data) throws JSONException{
		ChannelItem object = null;
		if(data != null){
			JSONObject obj = new JSONObject(data);
			object = parseJson(obj);
		}
		return object;
	}
	
	public static ChannelItem parseJson(JSONObject data){
		ChannelItem object = null;
		if(data != null){
			object = new ChannelItem();
			object.mCnId = data.optInt("cnId", 0);
			object.mName = data.optString("name", "");
		}
		return object;
	}
	public int getCnId() {
		return mCnId;
	}
	public String getName() {
		return mName;
	}
}
