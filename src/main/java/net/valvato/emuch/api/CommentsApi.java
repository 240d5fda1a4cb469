/*
 * Fetches the comment list for an article and parses it into a CommentsModel; no cached copy is
 * ever rebuilt.
 */
package net.valvato.emuch.api;

import java.util.ArrayList;
import java.util.HashMap;

import net.valvato.emuch.model.CommentsModel;
import net.valvato.framework.http.HttpResponse;

public class CommentsApi extends BaseApi<CommentsModel> {
	public CommentsApi(boolean cacheable, boolean readable) {
		super(cacheable, readable);
		mCommand = COMMENT_LIST;
	}

	@Override
	public boolean isParamsValid(HashMap<String, Object> params) {
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("aId");
		keys.add("start");
		// Both "aId" and "start" keys must be present; only the keys are checked.
		return params.keySet().containsAll(keys);
	}

	@Override
	protected CommentsModel handleResponse(HttpResponse response) throws Exception {
		if (response.exception != null) {
			throw response.exception;
		}
		return CommentsModel.parseJson(response.responseBody);
	}

	@Override
	public CommentsModel getCachedModel(String json) {
		// Null here means a cached comment list is never delivered first, even when both cache
		// flags are set.
		return null;
	}
}
