/*
 * Fetches one article's view into an ArticleModel; it never rebuilds a model from cached JSON.
 */
package net.valvato.emuch.api;

import java.util.ArrayList;
import java.util.HashMap;

import net.valvato.emuch.model.ArticleModel;
import net.valvato.framework.http.HttpResponse;

public class ReadArticleApi extends BaseApi<ArticleModel> {
	public ReadArticleApi(boolean cacheable, boolean readable) {
		super(cacheable, readable);
		mCommand = ARTICLE_VIEW;
	}

	@Override
	public boolean isParamsValid(HashMap<String, Object> params) {
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("aId");
		// Valid only when an "aId" key is present; its value is not checked.
		return params.keySet().containsAll(keys);
	}

	@Override
	protected ArticleModel handleResponse(HttpResponse response) throws Exception {
		if (response.exception != null) {
			throw response.exception;
		}
		return ArticleModel.parseJson(response.responseBody);
	}

	@Override
	public ArticleModel getCachedModel(String json) {
		// Null means BaseApi never delivers a cached article first, even when both cache flags are
		// set.
		return null;
	}
}
