/*
 * Parses the user's subscription categories. After BaseModel reads the envelope, parseJson turns
 * each element of the categories array into a CategoryItem when the code is 0.
 */
package net.valvato.emuch.model;

import java.util.ArrayList;

import net.valvato.emuch.model.submodel.CategoryItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅分类。 获取用户订阅的所有分类，及分类下面的所有站点。
 * 
 */
public class SubscriptionCategoriesModel extends BaseModel {

	private ArrayList<CategoryItem> mCategories; // 包含所有分类的数组

	public SubscriptionCategoriesModel(String json) {
		super(json);
	}

	public static SubscriptionCategoriesModel parseJson(String json)
			throws JSONException {
		SubscriptionCategoriesModel categories = null;
		if (json != null) {
			categories = new SubscriptionCategoriesModel(json);

			if (categories.mCode == 0) {
				JSONArray jsonArray = categories.mRes
						.optJSONArray("categories");
				// A missing categories key or a failed code leaves the list null, while an empty
				// array gives an empty list. Order matches the array.
				if (jsonArray != null) {
					categories.mCategories = new ArrayList<CategoryItem>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonItem = jsonArray.getJSONObject(i);
						CategoryItem categoryItem = CategoryItem.parseJson(jsonItem);
						categories.mCategories.add(categoryItem);
					}
				}

			}
		}
		return categories;
	}

	public ArrayList<CategoryItem> getCategories() {
		return mCategories;
	}

}
