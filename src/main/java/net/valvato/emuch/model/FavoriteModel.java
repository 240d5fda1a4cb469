/*
 * Parses the reply to a favorite action. When the code is 0, the whole res object is handed to
 * ArticleItem.parseJson as a single article; otherwise mArticles stays null.
 */
package net.valvato.emuch.model;

import net.valvato.emuch.model.submodel.ArticleItem;

import org.json.JSONException;

/**
 * 收藏。
 * 
 */
public class FavoriteModel extends BaseModel {

    private ArticleItem mArticles; // 收藏的文章

    public FavoriteModel(String json) {
        super(json);
    }

    public static FavoriteModel parseJson(String json) throws JSONException {
        FavoriteModel favoriteModel = null;
        if (json != null) {
            favoriteModel = new FavoriteModel(json);

            if (favoriteModel.mCode == 0) {
                // Reads res itself as the article source, not an array inside it.
                favoriteModel.mArticles = ArticleItem.parseJson(favoriteModel.mRes);

            }
        }
        return favoriteModel;
    }

    public ArticleItem getArticles() {
        return mArticles;
    }

}
