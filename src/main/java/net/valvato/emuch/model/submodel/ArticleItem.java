/*
 * Maps one article entry from JSON: the String overload of parseJson only builds a JSONObject and
 * delegates to the JSONObject overload, which fills every field with a fallback for missing keys.
 * No method changes an item after parsing.
 */
package net.valvato.emuch.model.submodel;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleItem {
	public static String DEMO_DATA_TOP = "";
	public static String DEMO_DATA_NORMAL = "";
	
	private String mAId;
	private int mAType;
	private int mCnId;
	private int mSId;
	private String mSName;
	private String mSURL;
	private String mSubject;
	private String mSummary;
	private long mPosted;
	private String mImageUrl;
	private int mCommentNum;
	private boolean isFavorite;
	
	/**
	 * Throws JSONException on malformed text; null text gives null.
	 */
	public static ArticleItem parseJson(String data) throws JSONException{
		ArticleItem object = null;
		if(data != null){
			JSONObject obj = new JSONObject(data);
			object = parseJson(obj);
		}
		return object;
	}
	
	/**
	 * Never throws, because every read uses an opt method; null input gives null.
	 */
	public static ArticleItem parseJson(JSONObject data){
		ArticleItem object = null;
		if(data != null){
			object = new ArticleItem();
			
			object.mAId = data.optString("aId", "");
			object.mAType = data.optInt("aType", 0);
			object.mCnId = data.optInt("cnId", 0);
			object.mSId = data.optInt("sId", 0);
			object.mSName = data.optString("sName", "");
			object.mSURL = data.optString("sURL", "");
			object.mSubject = data.optString("subject", "");
			// Collapses each run of CRLF pairs into one, so "a\r\n\r\n\r\nb" becomes "a\r\nb"; a
			// lone "\n" is left as it is.
			object.mSummary = data.optString("summary", "").replaceAll("(\\r\\n)+", "\r\n");
			object.mPosted = data.optLong("posted");
			object.mImageUrl = data.optString("imageURL", "");
			object.mCommentNum= data.optInt("commentNum", 0);
			// True only when "isfavorite" equals 1; 0, 2 or a missing key all give false.
			object.isFavorite = (data.optInt("isfavorite", 0) != 1) ? false : true;
		}
		return object;
	}
	public String getAId() {
		return mAId;
	}
	public int getAType() {
		return mAType;
	}
	public int getCnId() {
		return mCnId;
	}
	public int getSId() {
		return mSId;
	}
	public String getSName() {
		return mSName;
	}
	public String getSubject() {
		return mSubject;
	}
	public String getSummary() {
		return mSummary;
	}
	public long getPosted() {
		return mPosted;
	}
	public String getImageUrl() {
		return mImageUrl;
	}
	public String getSUrl() {
		return mSURL;
	}
	public int getCommentNum() {
		return mCommentNum;
	}
	public boolean isFavorite() {
		return isFavorite;
	}
}
