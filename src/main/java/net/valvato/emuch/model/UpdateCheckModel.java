/*
 * Holds an update-check result: version id and name, force flag, download address and release
 * brief. parseJson reads them from the inherited mRes only when the inherited mCode is 0.
 */
package net.valvato.emuch.model;

import org.json.JSONException;

public class UpdateCheckModel extends BaseModel {
	private int mVersionId;
	private String mVersion;
	private int mForce;
	private String mDownloadUrl;
	private String mBrief;
	
	/**
	 * Fills every field with fixed values and, unlike the other constructor, takes no raw response
	 * text.
	 */
	public UpdateCheckModel(){
		mVersionId = 25;
		mVersion = "1.1";
		mForce = 0;
		mDownloadUrl = "http://download.example/mobile%2Fapp.apk";
		mBrief = "优化 启动速度\r\n新增 更加易用功能";
	}
	
	public UpdateCheckModel(String rawData) {
		super(rawData);
	}
	public static UpdateCheckModel parseJson(String data) throws JSONException{
		UpdateCheckModel object = null;
		if(data != null){
			object = new UpdateCheckModel(data);
			// With a nonzero code the fields keep their Java defaults; missing numeric keys give 0
			// and missing string keys give optString's non-null default.
			if(object.mCode == 0){
				object.mVersion = object.mRes.optString("version");
				object.mVersionId = object.mRes.optInt("versionId", 0);
				object.mForce= object.mRes.optInt("force", 0);
				object.mDownloadUrl = object.mRes.optString("download");
				object.mBrief = object.mRes.optString("brief");
			}
		}
		return object;
	}
	public int getVersionId() {
		return mVersionId;
	}
	public String getVersion() {
		return mVersion;
	}
	public int getForce() {
		return mForce;
	}
	public String getDownloadUrl() {
		return mDownloadUrl;
	}
	public String getBrief() {
		return mBrief;
	}
}
