/*
 * Holds one subscribable site: id, name, logo, address, follower count, new-item count, follow
 * flag and latest subject with its posted value. parseJson fills these from JSON, and addFollow,
 * delFollow, setFollowed and cleanNew then adjust the counts and flag locally.
 */
package net.valvato.emuch.model.submodel;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteItem {
	public static String DEMO_DATA = "{\"sId\":1,\"sName\":\"八通网\",\"sLogo\":\"http://images.example/logo/0\",\"sURL\":\"http://baidu.com\",\"follows\":10000,\"followed\":true}";
	
	private int mSId;
	private String mSName;
	private String mSLogo;
	private String mSURL;
	private int mFollows;
	private int mNew;
	private boolean isFollowed;
	private String mSubject;
	private int mPosted;
	
	/**
	 * Malformed text throws JSONException; null text returns null.
	 */
	public static SiteItem parseJson(String data) throws JSONException{
		SiteItem object = null;
		if(data != null){
			JSONObject obj = new JSONObject(data);
			object = parseJson(obj);
		}
		return object;
	}
	
	public static SiteItem parseJson(JSONObject data){
		SiteItem object = null;
		if(data != null){
			object = new SiteItem();
			object.mSId = data.optInt("sId", 0);
			object.mSName = data.optString("sName", "");
			object.mSLogo = data.optString("sLogo", "");
			object.mSURL = data.optString("sURL", "");
			object.mFollows= data.optInt("follows", 0);
			object.mNew= data.optInt("new", 0);
			// Unlike the other strings, subject has no explicit fallback and uses optString's own
			// default.
			object.mSubject= data.optString("subject");
			object.mPosted= data.optInt("posted", 0);
			
			int followed = data.optInt("followed", 0);
			
			// Only a value that optInt reads as 1 marks the site as followed; anything else,
			// including a missing key, gives false.
			if(followed == 1){
				object.isFollowed = true;
			}else{
				object.isFollowed = false;
			}
		}
		return object;
	}
	public int getSId() {
		return mSId;
	}
	public String getSName() {
		return mSName;
	}
	public String getSLogo() {
		return mSLogo;
	}
	public String getSURL() {
		return mSURL;
	}
	public int getFollows() {
		return mFollows;
	}
	/**
	 * Changes only the count; isFollowed is updated separately with setFollowed.
	 */
	public void addFollow() {
		this.mFollows++;
	}
	public void delFollow() {
		this.mFollows--;
	}
	public boolean isFollowed() {
		return isFollowed;
	}
	public void setFollowed(boolean isFollowed) {
		this.isFollowed = isFollowed;
	}
	public int getNew() {
		return mNew;
	}
	public void cleanNew() {
		mNew = 0;
	}
	public String getSubject() {
		return mSubject;
	}
	public int getPosted() {
		return mPosted;
	}
}
