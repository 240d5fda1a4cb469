/*
 * Sends the comment-add command and parses the reply body into a CommentAddModel. For a cached
 * reply it hands the stored JSON straight to the model's constructor rather than to parseJson.
 */
package net.valvato.emuch.api;

import java.util.ArrayList;
import java.util.HashMap;

import net.valvato.emuch.model.CommentAddModel;
import net.valvato.framework.http.HttpResponse;

public class CommentAddApi extends BaseApi<CommentAddModel> {
	public CommentAddApi(boolean cacheable, boolean readable) {
		super(cacheable, readable);
		mCommand = COMMENT_ADD;
	}

	@Override
	public boolean isParamsValid(HashMap<String, Object> params) {
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("aId");
		keys.add("content");
		// Both "aId" and "content" keys must be present; their values aren't checked, so an empty
		// content still passes.
		return params.keySet().containsAll(keys);
	}

	@Override
	protected CommentAddModel handleResponse(HttpResponse response) throws Exception {
		// A transport error is rethrown before any parsing, so syncRequest's caller sees the
		// original exception.
		if (response.exception != null) {
			throw response.exception;
		}
		return CommentAddModel.parseJson(response.responseBody);
	}

	@Override
	public CommentAddModel getCachedModel(String json) {
		return new CommentAddModel(json);
	}
}
