package net.valvato.emuch.model;

import java.util.ArrayList;

import net.valvato.emuch.model.submodel.ArticleItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 获取站点文章。
 * 
 */
public class ReadSiteArticlesModel extends BaseModel {

	private int mCnId; // 频道ID;

	private int mCurrent; // 为此次请求内容的页数;

	private ArrayList<ArticleItem> mArticles; // 包含所有文章的数组;

	private ArrayList<ArticleItem> mTopArticles; // 置顶文章

	private boolean mFollowed; // 是否订阅

	private String mSiteName; // 站点名称

	private String mUrl; // 站点url

	public ReadSiteArticlesModel(String json) {
		super(json);
	}

	public static ReadSiteArticlesModel parseJson(String json)
			throws JSONException {
		ReadSiteArticlesModel readChannelArticles = null;
		if (json != null) {
			readChannelArticles = new ReadSiteArticlesModel(json);

			if (readChannelArticles.mCode == 0) {
				// Created before the fields are read, so the list is non-null whenever code is 0.
				readChannelArticles.mArticles = new ArrayList<ArticleItem>();

				readChannelArticles.mCnId = readChannelArticles.mRes.optInt
						("cnId", 0);
				readChannelArticles.mCurrent = readChannelArticles.mRes.optInt(
						"current", 0);
				readChannelArticles.mFollowed = readChannelArticles.mRes
						.optInt("followed", 0) == 1;
				readChannelArticles.mSiteName = readChannelArticles.mRes
						.optString("sName");
				readChannelArticles.mUrl = readChannelArticles.mRes
						.optString("sURL");
				// The key is the singular "article"; its absence leaves the list empty.
				JSONArray jsonArray = readChannelArticles.mRes
						.optJSONArray("article");
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject jsonItem = jsonArray.getJSONObject(i);
					ArticleItem articleItem = ArticleItem.parseJson(jsonItem);
					readChannelArticles.mArticles.add(articleItem);
				}

			}
		}
		return readChannelArticles;
	}

	public int getCnId() {
		return mCnId;
	}

	public int getCurrent() {
		return mCurrent;
	}

	public ArrayList<ArticleItem> getArticles() {
		return mArticles;
	}

	/**
	 * Never assigned in this class, so this always returns null.
	 */
	public ArrayList<ArticleItem> getTopArticles() {
		return mTopArticles;
	}

	public boolean isFollowed() {
		return mFollowed;
	}

	public String getSiteName() {
		return mSiteName;
	}

	public String getURL() {
		return mUrl;
	}

}
