/*
 * Wraps the splash update command as a BaseApi subclass that needs a splashId parameter. A
 * response becomes an UpdateSplashModel by rethrowing its stored exception or else parsing its
 * body as JSON. Cache data always maps to null.
 */
package net.valvato.emuch.api;

import java.util.ArrayList;
import java.util.HashMap;

import net.valvato.emuch.model.UpdateSplashModel;
import net.valvato.framework.http.HttpResponse;

public class UpdateSplashApi extends
		BaseApi<UpdateSplashModel> {

	public UpdateSplashApi(boolean cacheable, boolean readable) {
		super(cacheable, readable);
		mCommand = UPDATE_SPLASH;
	}

	@Override
	public boolean isParamsValid(HashMap<String, Object> params) {
		// Only the splashId key has to be present; its value is not checked.
		ArrayList<String> requiredKeys = new ArrayList<String>();
		requiredKeys.add("splashId");
		return params.keySet().containsAll(requiredKeys);
	}

	@Override
	protected UpdateSplashModel handleResponse(HttpResponse response)
			throws Exception {
		if (response.exception != null) {
			throw response.exception;
		}
		return UpdateSplashModel.parseJson(response.responseBody);
	}

	@Override
	public UpdateSplashModel getCachedModel(String cacheData) {
		return null;
	}
}
