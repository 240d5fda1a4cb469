/*
 * Wraps the user-get command as a BaseApi subclass that needs a namepws parameter. A response
 * becomes a UserModel by rethrowing its stored exception or else parsing its body as JSON. Cache
 * data always maps to null.
 */
package net.valvato.emuch.api;

import java.util.ArrayList;
import java.util.HashMap;

import net.valvato.emuch.model.UserModel;
import net.valvato.framework.http.HttpResponse;

public class UserApi extends BaseApi<UserModel> {

	public UserApi(boolean cacheable, boolean readable) {
		super(cacheable, readable);
		mCommand = USER_GET;
	}

	@Override
	public boolean isParamsValid(HashMap<String, Object> params) {
		// Only the namepws key has to be present; its value is not checked.
		ArrayList<String> requiredKeys = new ArrayList<String>();
		requiredKeys.add("namepws");
		return params.keySet().containsAll(requiredKeys);
	}

	@Override
	protected UserModel handleResponse(HttpResponse response)
			throws Exception {
		if (response.exception != null) {
			throw response.exception;
		}
		return UserModel.parseJson(response.responseBody);
	}

	@Override
	public UserModel getCachedModel(String cacheData) {
		return null;
	}
}
