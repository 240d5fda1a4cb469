/*
 * Carries one splash screen entry: id, title, subtitle, image address and a begin/end pair of
 * longs. It is built either from a server response, where parseJson reads mRes when mCode is 0, or
 * directly from values through the field-by-field constructor, which calls the superclass
 * no-argument constructor instead of parsing.
 */
package net.valvato.emuch.model;

import org.json.JSONException;

public class UpdateSplashModel extends BaseModel {
	private int mSplashId;
	private String mTitle;
	private String mSubtitle;
	private String mSplashUrl;
	private long mBegin;
	private long mEnd;
	
	public int getSplashId() {
		return mSplashId;
	}
	public String getTitle() {
		return mTitle;
	}
	public String getSubtitle() {
		return mSubtitle;
	}
	public String getSplashUrl() {
		return mSplashUrl;
	}
	public long getBegin() {
		return mBegin;
	}
	public long getEnd() {
		return mEnd;
	}
	
	public UpdateSplashModel(String rawData) {
		super(rawData);
	}
	public UpdateSplashModel(int splashId, String title, String subtitle,
			String splashUrl, long begin, long end) {
		super();
		this.mSplashId = splashId;
		this.mTitle = title;
		this.mSubtitle = subtitle;
		this.mSplashUrl = splashUrl;
		this.mBegin = begin;
		this.mEnd = end;
	}
	public static UpdateSplashModel parseJson(String data) throws JSONException{
		UpdateSplashModel object = null;
		if(data != null){
			object = new UpdateSplashModel(data);
			// Missing keys give 0 for the numbers and optString's default for the strings, not
			// null.
			if(object.mCode == 0){
				object.mSplashId = object.mRes.optInt("splashId");
				object.mTitle= object.mRes.optString("title");
				object.mSubtitle= object.mRes.optString("subtitle");
				object.mSplashUrl= object.mRes.optString("splashUrl");
				object.mBegin = object.mRes.optLong("begin");
				object.mEnd = object.mRes.optLong("end");
			}
		}
		return object;
	}
}
