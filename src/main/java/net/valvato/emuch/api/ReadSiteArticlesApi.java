/*
 * Fetches a site's article list into a ReadSiteArticlesModel; unlike the channel variant it never
 * rebuilds a model from cached JSON.
 */
package net.valvato.emuch.api;

import java.util.ArrayList;
import java.util.HashMap;

import net.valvato.emuch.model.ReadSiteArticlesModel;
import net.valvato.framework.http.HttpResponse;

public class ReadSiteArticlesApi extends BaseApi<ReadSiteArticlesModel> {
	public ReadSiteArticlesApi(boolean cacheable, boolean readable) {
		super(cacheable, readable);
		mCommand = ARTICLE_SITE;
	}

	@Override
	public boolean isParamsValid(HashMap<String, Object> params) {
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("sId");
		// Valid only when an "sId" key is present; its value is not checked.
		return params.keySet().containsAll(keys);
	}

	@Override
	protected ReadSiteArticlesModel handleResponse(HttpResponse response) throws Exception {
		if (response.exception != null) {
			throw response.exception;
		}
		return ReadSiteArticlesModel.parseJson(response.responseBody);
	}

	@Override
	public ReadSiteArticlesModel getCachedModel(String json) {
		// Null means BaseApi never delivers a cached site list first, even with both cache flags
		// on.
		return null;
	}
}
