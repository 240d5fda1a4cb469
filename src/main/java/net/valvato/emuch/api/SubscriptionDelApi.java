/*
 * Wraps the subscription delete command as a BaseApi subclass that needs an sId parameter. A
 * response becomes a SubscriptionModel by rethrowing its stored exception or else parsing its body
 * as JSON. Cache data is never turned back into a model.
 */
package net.valvato.emuch.api;

import java.util.ArrayList;
import java.util.HashMap;

import net.valvato.emuch.model.SubscriptionModel;
import net.valvato.framework.http.HttpResponse;

public class SubscriptionDelApi extends
		BaseApi<SubscriptionModel> {

	public SubscriptionDelApi(boolean cacheable, boolean readable) {
		super(cacheable, readable);
		mCommand = SUBSCRIPTION_DEL;
	}

	@Override
	public boolean isParamsValid(HashMap<String, Object> params) {
		// Passes when the map has an sId key, whatever its value (even null); other keys are
		// ignored.
		ArrayList<String> requiredKeys = new ArrayList<String>();
		requiredKeys.add("sId");
		return params.keySet().containsAll(requiredKeys);
	}

	@Override
	protected SubscriptionModel handleResponse(HttpResponse response)
			throws Exception {
		if (response.exception != null) {
			throw response.exception;
		}
		return SubscriptionModel.parseJson(response.responseBody);
	}

	@Override
	public SubscriptionModel getCachedModel(String cacheData) {
		return null;
	}
}
