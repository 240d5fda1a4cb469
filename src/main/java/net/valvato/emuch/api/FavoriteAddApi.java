/*
 * Sends the favorite-add command and parses the reply into a FavoriteModel; it never rebuilds a
 * model from cache.
 */
package net.valvato.emuch.api;

import java.util.ArrayList;
import java.util.HashMap;

import net.valvato.emuch.model.FavoriteModel;
import net.valvato.framework.http.HttpResponse;

public class FavoriteAddApi extends BaseApi<FavoriteModel> {
	public FavoriteAddApi(boolean cacheable, boolean readable) {
		super(cacheable, readable);
		mCommand = FAVORITE_ADD;
	}

	@Override
	public boolean isParamsValid(HashMap<String, Object> params) {
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("aId");
		// Valid only when an "aId" key is present; its value is not checked.
		return params.keySet().containsAll(keys);
	}

	@Override
	protected FavoriteModel handleResponse(HttpResponse response) throws Exception {
		if (response.exception != null) {
			throw response.exception;
		}
		return FavoriteModel.parseJson(response.responseBody);
	}

	@Override
	public FavoriteModel getCachedModel(String json) {
		// Null makes BaseApi skip the early cached delivery for this command, whatever the flags.
		return null;
	}
}
