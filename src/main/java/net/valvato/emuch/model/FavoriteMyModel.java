/*
 * Parses one page of the user's favorite articles. The constructor creates an empty list right
 * after BaseModel parses the envelope. parseJson then fills that list, along with the channel,
 * page and total, when the code is 0. Because the list is made in the constructor, getArticles is
 * never null for any instance, even after a failed code.
 */
package net.valvato.emuch.model;

import java.util.ArrayList;

import net.valvato.emuch.model.submodel.ArticleItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取收藏列表。
 */
public class FavoriteMyModel extends BaseModel {

    private int mCnId; // 频道ID

    private int mCurrent; // 为此次请求内容的页数

    private int mTotal; // 该频道的总文章数量

    private ArrayList<ArticleItem> mArticles; // 包含所有文章的数组

    public FavoriteMyModel(String json) {
        super(json);
        // Runs after super(json), so the list exists before parseJson appends to it; a failed code
        // returns this empty list.
        mArticles = new ArrayList<ArticleItem>();
    }

    public int getCnId() {
        return mCnId;
    }

    public int getCurrent() {
        return mCurrent;
    }

    public int getTotal() {
        return mTotal;
    }

    public ArrayList<ArticleItem> getArticles() {
        return mArticles;
    }

    public static FavoriteMyModel parseJson(String json) throws JSONException {
        FavoriteMyModel favoriteMyModel = null;
        if (json != null) {
            favoriteMyModel = new FavoriteMyModel(json);
            if (favoriteMyModel.mCode == 0) {
                favoriteMyModel.mCnId = favoriteMyModel.mRes.optInt("cnId", 0);
                favoriteMyModel.mCurrent = favoriteMyModel.mRes.optInt("current", 0);
                // Missing counts give 0, so a total of 0 with an empty list covers both an empty
                // favorites page and a reply without these keys.
                favoriteMyModel.mTotal = favoriteMyModel.mRes.optInt("total", 0);
                // A missing articles key leaves the list empty.
                JSONArray articles = favoriteMyModel.mRes.optJSONArray("articles");
                // Articles are appended in array order; an element that is not an object throws
                // JSONException out of parseJson.
                for (int i = 0; articles != null && i < articles.length(); i++) {
                    JSONObject jsonItem = articles.getJSONObject(i);
                    ArticleItem articleItem = ArticleItem.parseJson(jsonItem);
                    favoriteMyModel.mArticles.add(articleItem);
                }
            }
        }
        return favoriteMyModel;
    }
}
