/*
 * Parses one page of a channel's article list. BaseModel reads the envelope, then parseJson copies
 * the channel id and page number and builds the normal and top article lists when the code is 0.
 * The two lists are read the same way but independently, so a reply may carry one, both or
 * neither. Each list stays null when its key is absent, so callers need a null check for either
 * one.
 */
package net.valvato.emuch.model;

import java.util.ArrayList;

import net.valvato.emuch.model.submodel.ArticleItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *             'articles'	文章数据	array	N
 *             'articlesTop'	文章数据	array	N
 */
public class ReadChannelArticlesModel extends BaseModel {

    private int mCnId; // 频道ID

    private int mCurrent; // 为此次请求内容的页数

    private ArrayList<ArticleItem> mArticles; // 包含所有文章的数组

    private ArrayList<ArticleItem> mArticlesTop; // 置顶文章的数组

    public ReadChannelArticlesModel(String json) {
        super(json);
    }

    /**
     * Returns null for null input; a non-zero code leaves every field at its default.
     */
    public static ReadChannelArticlesModel parseJson(String json) throws JSONException {
        ReadChannelArticlesModel readChannelArticles = null;
        if (json != null) {
            readChannelArticles = new ReadChannelArticlesModel(json);

            if (readChannelArticles.mCode == 0) {
                readChannelArticles.mCnId = readChannelArticles.mRes.optInt("cnId", 0);
                readChannelArticles.mCurrent = readChannelArticles.mRes.optInt("current",
                        0);
                // Items keep array order. An element that is not an object throws JSONException,
                // which propagates so that no model is returned.
                JSONArray jsonArray = readChannelArticles.mRes.optJSONArray("articles");
                if (jsonArray != null) {
                    readChannelArticles.mArticles = new ArrayList<ArticleItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        ArticleItem articleItem = ArticleItem.parseJson(jsonItem);
                        readChannelArticles.mArticles.add(articleItem);
                    }
                }

                // Top articles go to their own list, separate from mArticles; an article present
                // in both arrays appears in both lists.
                JSONArray topJsonArray = readChannelArticles.mRes
                        .optJSONArray("articlesTop");
                if (topJsonArray != null) {
                    readChannelArticles.mArticlesTop = new ArrayList<ArticleItem>();
                    for (int i = 0; i < topJsonArray.length(); i++) {
                        JSONObject jsonItem = topJsonArray.getJSONObject(i);
                        ArticleItem articleItem = ArticleItem.parseJson(jsonItem);
                        readChannelArticles.mArticlesTop.add(articleItem);
                    }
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

    public ArrayList<ArticleItem> getArticlesTop() {
        return mArticlesTop;
    }

}
