/*
 * Parses one page of an article's comments. BaseModel supplies the code and res, then parseJson
 * copies the article info, the paging numbers, the favorite flag and the recent comments. Unlike
 * ArticleModel, the comment list is created whenever the code is 0, so a successful reply without
 * comments gives an empty list, not null. After a failed code the list is still null.
 */
package net.valvato.emuch.model;

import java.util.ArrayList;

import net.valvato.emuch.model.submodel.CommentItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取评论。
 */
public class CommentsModel extends BaseModel {
    private int mAId; // 文章id
    private int mCnId; // 频道ID
    private int mSId; // 文章所属站点的信息
    private String mSName; // 文章所属站点的名字
    private int mCurrent; // 当前页
    private int mTotal; // 文章评论总数
    private String mSubject; // 文章标题
    private long mPosted;// 文章的发布时间(UNIX时间戳)
    private boolean isFavorite; // 是否收藏
    private ArrayList<CommentItem> mComments; // 所有评论列表

    public CommentsModel(String json) {
        super(json);
    }

    public static CommentsModel parseJson(String json) throws JSONException {
        CommentsModel comments = null;
        if (json != null) {
            comments = new CommentsModel(json);
            if (comments.mCode == 0) {
                comments.mAId = comments.mRes.optInt("aId", 0);
                comments.mCnId = comments.mRes.optInt("cnId", 0);

                comments.mSId = comments.mRes.optInt("sId", 0);
                comments.mSName = comments.mRes.optString("sName", "");

                // Both values fall back to 0. For example, {"current":2,"total":45} in res gives
                // getCurrent 2 and getTotal 45.
                comments.mCurrent = comments.mRes.optInt("current", 0);
                comments.mTotal = comments.mRes.optInt("total", 0);

                comments.mSubject = comments.mRes.optString("subject", "");

                comments.mPosted = comments.mRes.optLong("posted", 0);

                // Only the integer 1 marks a favorite; 0, any other number or a missing key gives
                // false.
                comments.isFavorite = comments.mRes.optInt("isFavorite", 0) == 1;

                // A response without commentsRecently leaves the list empty.
                JSONArray commentsRecently = comments.mRes
                        .optJSONArray("commentsRecently");
                // Created before the loop, so every successful parse returns a list for
                // getComments.
                comments.mComments = new ArrayList<CommentItem>();
                // Items keep array order. If an element is not an object, getJSONObject throws
                // JSONException, so the exception propagates and no model is returned.
                for (int i = 0; commentsRecently != null && i < commentsRecently.length(); i++) {
                    JSONObject comment = commentsRecently.getJSONObject(i);
                    CommentItem commentItem = CommentItem.parseJson(comment);
                    comments.mComments.add(commentItem);
                }
            }
        }
        return comments;
    }

    public int getAId() {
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

    public int getCurrent() {
        return mCurrent;
    }

    public int getTotal() {
        return mTotal;
    }

    public String getSubject() {
        return mSubject;
    }

    public long getPosted() {
        return mPosted;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public ArrayList<CommentItem> getComments() {
        return mComments;
    }

}
