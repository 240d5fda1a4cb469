/*
 * Sends the comment-dig command and parses the reply into a CommentDigModel; no cached copy is
 * ever produced.
 */
package net.valvato.emuch.api;

import java.util.ArrayList;
import java.util.HashMap;

import net.valvato.emuch.model.CommentDigModel;
import net.valvato.framework.http.HttpResponse;

public class CommentDigApi extends BaseApi<CommentDigModel> {
	public CommentDigApi(boolean cacheable, boolean readable) {
		super(cacheable, readable);
		mCommand = COMMENT_DIG;
	}

	@Override
	public boolean isParamsValid(HashMap<String, Object> params) {
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("aId");
		keys.add("cId");
		// Needs both "aId" and "cId" keys present; values are not inspected.
		return params.keySet().containsAll(keys);
	}

	@Override
	protected CommentDigModel handleResponse(HttpResponse response) throws Exception {
		if (response.exception != null) {
			throw response.exception;
		}
		return CommentDigModel.parseJson(response.responseBody);
	}

	@Override
	public CommentDigModel getCachedModel(String json) {
		// Returning null means BaseApi never hands the listener a cached dig result, even with
		// both cache flags on.
		return null;
	}
}
