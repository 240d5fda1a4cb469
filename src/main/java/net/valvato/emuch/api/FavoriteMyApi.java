/*
 * Fetches the user's favorites into a FavoriteMyModel, and can rebuild the same model from cached
 * JSON so a list may be shown before the network reply arrives.
 */
package net.valvato.emuch.api;

import java.util.HashMap;

import net.valvato.emuch.model.FavoriteMyModel;
import net.valvato.framework.http.HttpResponse;

import org.json.JSONException;

public class FavoriteMyApi extends BaseApi<FavoriteMyModel> {
	public FavoriteMyApi(boolean cacheable, boolean readable) {
		super(cacheable, readable);
		mCommand = FAVORITE_MY;
	}

	@Override
	public boolean isParamsValid(HashMap<String, Object> params) {
		// Needs no caller params; the command and common params are added by BaseApi.
		return true;
	}

	@Override
	protected FavoriteMyModel handleResponse(HttpResponse response) throws Exception {
		if (response.exception != null) {
			throw response.exception;
		}
		return FavoriteMyModel.parseJson(response.responseBody);
	}

	@Override
	public FavoriteMyModel getCachedModel(String json) {
		// A JSONException is swallowed and null returned, which onPreExecute treats as having no
		// cached copy.
		FavoriteMyModel model = null;
		try {
			model = FavoriteMyModel.parseJson(json);
		} catch (JSONException e) {
		}
		return model;
	}
}
