/*
 * Reads a user's id, name and sKey from a server response through parseJson, only when the
 * inherited mCode is 0.
 */
package net.valvato.emuch.model;

import org.json.JSONException;

public class UserModel extends BaseModel {

private int mUserId;
private String mUserName;
private String sKey;
	
	public UserModel(String rawData) {
		super(rawData);
	}
	public static UserModel parseJson(String data) throws JSONException{
		UserModel object = null;
		if(data != null){
			object = new UserModel(data);
			// Missing keys fall back to 0 and empty strings; a nonzero code leaves all three
			// fields at null or 0.
			if(object.mCode == 0){
				object.mUserId = object.mRes.optInt("userId", 0);
				object.mUserName= object.mRes.optString("userName", "");
				object.sKey= object.mRes.optString("sKey", "");
			}
		}
		return object;
	}
	public int getUserId() {
		return mUserId;
	}
	public String getUserName() {
		return mUserName;
	}
	public String getsKey() {
		return sKey;
	}
}
