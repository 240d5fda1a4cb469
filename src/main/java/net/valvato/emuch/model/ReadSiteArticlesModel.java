/*
 * Parses one page of a single site's articles. BaseModel supplies the code and res. parseJson then
 * copies the channel, page, follow state, site name and URL, and fills the article list when the
 * code is 0. The list is created before any key is read, so a successful reply always yields a
 * non-null getArticles.
 */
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
		ReadSiteArticlesModel readSiteArticles = null;
		if (json != null) {
			readSiteArticles = new ReadSiteArticlesModel(json);

			if (readSiteArticles.mCode == 0) {
				// Made first so the list exists even when the article key is missing; a failed
				// code leaves it null.
				readSiteArticles.mArticles = new ArrayList<ArticleItem>();

				readSiteArticles.mCnId = readSiteArticles.mRes.optInt
						("cnId", 0);
				readSiteArticles.mCurrent = readSiteArticles.mRes.optInt(
						"current", 0);
				// Only followed equal to the integer 1 counts as subscribed.
				readSiteArticles.mFollowed = readSiteArticles.mRes
						.optInt("followed", 0) == 1;
				// optString without a default gives an empty string when sName or sURL is missing.
				readSiteArticles.mSiteName = readSiteArticles.mRes
						.optString("sName");
				readSiteArticles.mUrl = readSiteArticles.mRes
						.optString("sURL");
				// The key is the singular "article"; its absence leaves the list empty.
				JSONArray jsonArray = readSiteArticles.mRes
						.optJSONArray("article");
				// Articles keep array order; an element that is not an object throws JSONException
				// out of parseJson.
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject jsonItem = jsonArray.getJSONObject(i);
					ArticleItem articleItem = ArticleItem.parseJson(jsonItem);
					readSiteArticles.mArticles.add(articleItem);
				}

			}
		}
		return readSiteArticles;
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
