/*
 * Fetches a channel's article list into a ReadChannelArticlesModel. With both cache flags on, the
 * list last saved for the same request can be shown before the network reply, since getCachedModel
 * parses stored JSON with the same parser.
 */
package net.valvato.emuch.api;

import java.util.ArrayList;
import java.util.HashMap;

import net.valvato.emuch.model.ReadChannelArticlesModel;
import net.valvato.framework.http.HttpResponse;

import org.json.JSONException;

public class ReadChannelArticlesApi extends BaseApi<ReadChannelArticlesModel> {
	public ReadChannelArticlesApi(boolean cacheable, boolean readable) {
		super(cacheable, readable);
		mCommand = ARTICLE_CHANNEL;
	}

	@Override
	public boolean isParamsValid(HashMap<String, Object> params) {
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("cnId");
		// Valid only when a "cnId" key is present; its value is not checked.
		return params.keySet().containsAll(keys);
	}

	@Override
	protected ReadChannelArticlesModel handleResponse(HttpResponse response) throws Exception {
		if (response.exception != null) {
			throw response.exception;
		}
		return ReadChannelArticlesModel.parseJson(response.responseBody);
	}

	@Override
	public ReadChannelArticlesModel getCachedModel(String json) {
		// Parsing uses the same parseJson as live replies, so a cached entry looks like a fresh
		// one; a JSONException yields null, which onPreExecute treats as no cached copy.
		ReadChannelArticlesModel model = null;
		try {
			model = ReadChannelArticlesModel.parseJson(json);
		} catch (JSONException e) {
		}
		return model;
	}
}
