/*
 * Turns an article reply string into an object. The constructor lets BaseModel read the code, res
 * and sys parts, then parseJson copies the res fields, the content blocks and two comment lists
 * into fields. Only parseJson fills the article fields, and only when the code is 0, so callers
 * should use it rather than the constructor. Each list stays null when its key is absent, so those
 * getters may return null. setFavoriteState is the one mutator, so the cached favorite flag can
 * follow a later change.
 */
package net.valvato.emuch.model;

import java.util.ArrayList;

import net.valvato.emuch.model.submodel.CommentItem;
import net.valvato.emuch.model.submodel.ContentItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 获取文章的具体返回值。
 * 
 */
public class ArticleModel extends BaseModel {
    private String mAId;// 文章id
    private int mCnId; // 频道ID

    private int mSId; // 文章所属站点的信息
    private String mSName; // 文章所属站点的名字

    private String mSubject; // 文章的题目
    private long mPosted; // 文章的发布时间(UNIX时间戳)

    private String mSource; // 文章的来源

    private String mSourceUrl; // 文章的来源URL

    private boolean isFollowed; // 此文章所属站点是否被订阅

    private boolean isFavorite; // 此文章的是否被添加为收藏

    private ArrayList<ContentItem> mContents; // 包含文章正文的内容数组

    private int mCommentCount;// 该文章评论总数

    private String mAuthor; // 作者

    private int mCurrent; // 当前页

    private ArrayList<CommentItem> mCommentHots; // 包含热门评论的数组

    private ArrayList<CommentItem> mCommentRecently; // 包含最近评论的数组

    public ArticleModel(String json) {
        super(json);
    }

    /**
     * Returns null for null input. Otherwise the article fields stay at Java defaults (null, 0,
     * false) unless the code is 0. JSONException comes from getJSONObject when an array element is
     * not an object, because BaseModel swallows errors during the outer parse.
     */
    public static ArticleModel parseJson(String json) throws JSONException {
        ArticleModel article = null;
        if (json != null) {
            article = new ArticleModel(json);

            if (article.mCode == 0) {
                // Keys absent from res fall back to the given defaults, so an empty res yields aId
                // "", ids 0 and posted 0.
                article.mAId = article.mRes.optString("aId", "");
                article.mCnId = article.mRes.optInt("cnId", 0);
                article.mCurrent = article.mRes.optInt("current", 0);

                article.mSId = article.mRes.optInt("sId", 0);
                article.mSName = article.mRes.optString("sName", "");

                article.mSubject = article.mRes.optString("subject", "");
                article.mPosted = article.mRes.optLong("posted", 0);

                // optString without a default gives an empty string, not null, when source or
                // sourceURL is missing.
                article.mSource = article.mRes.optString("source");
                article.mSourceUrl = article.mRes.optString("sourceURL");

                // Only the integer 1 counts as true; any other value, such as 2 or a missing key,
                // gives false.
                article.isFollowed = article.mRes.optInt("followed", 0) == 1;// true:已订阅
                                                                             // false：未订阅
                article.isFavorite = article.mRes.optInt("isFavorite", 0) == 1;// 默认为0，没有加入收藏
                // Content blocks are parsed in array order. A missing content key leaves mContents
                // null, while an empty array gives an empty list.
                JSONArray jsonArray = article.mRes.optJSONArray("content");
                if (jsonArray != null) {
                    article.mContents = new ArrayList<ContentItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        ContentItem contentItem = ContentItem.parseJson(jsonItem);
                        article.mContents.add(contentItem);
                    }
                }

                article.mAuthor = article.mRes.optString("author", "");
                article.mCommentCount = article.mRes.optInt("commentNum", 0);
                // Hot comments go to their own list and keep server order; the list stays null if
                // commentsHot is absent.
                JSONArray commentsHot = article.mRes.optJSONArray("commentsHot");
                if (commentsHot != null) {
                    article.mCommentHots = new ArrayList<CommentItem>();
                    for (int i = 0; i < commentsHot.length(); i++) {
                        JSONObject commentHot = commentsHot.getJSONObject(i);
                        CommentItem commentHotItem = CommentItem.parseJson(commentHot);
                        article.mCommentHots.add(commentHotItem);
                    }
                }

                // Recent comments are built the same way but stored separately from hot ones, so a
                // comment present in both arrays appears in both lists.
                JSONArray commentsRecently = article.mRes.optJSONArray("commentsRecently");
                if (commentsRecently != null) {
                    article.mCommentRecently = new ArrayList<CommentItem>();
                    for (int i = 0; i < commentsRecently.length(); i++) {
                        JSONObject comment = commentsRecently.getJSONObject(i);
                        CommentItem commentItem = CommentItem.parseJson(comment);
                        article.mCommentRecently.add(commentItem);
                    }
                }
            }
        }
        return article;
    }

    public String getAId() {
        return mAId;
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

    public long getPosted() {
        return mPosted;
    }

    public String getSource() {
        return mSource;
    }

    public String getSourceUrl() {
        return mSourceUrl;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Only the in-memory flag changes; the raw reply kept in mJson still holds the value the
     * server sent.
     */
    public void setFavoriteState(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public ArrayList<ContentItem> getContents() {
        return mContents;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public ArrayList<CommentItem> getCommentHots() {
        return mCommentHots;
    }

    public ArrayList<CommentItem> getCommentRecently() {
        return mCommentRecently;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public int getCurrent() {
        return mCurrent;
    }
}
