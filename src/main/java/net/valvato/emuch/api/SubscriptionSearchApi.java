/*
 * Wraps the subscription search command as a BaseApi subclass that needs a words parameter. A
 * response becomes a SubscriptionSearchModel by rethrowing its stored exception or else parsing
 * its body as JSON. Cache data always maps to null.
 */
package net.valvato.emuch.api;

import java.util.ArrayList;
import java.util.HashMap;

import net.valvato.emuch.model.SubscriptionSearchModel;
import net.valvato.framework.http.HttpResponse;

public class SubscriptionSearchApi extends
		BaseApi<SubscriptionSearchModel> {

	public SubscriptionSearchApi(boolean cacheable, boolean readable) {
		super(cacheable, readable);
		mCommand = SUBSCRIPTION_SEARCH;
	}

	@Override
	public boolean isParamsValid(HashMap<String, Object> params) {
		// Only the presence of the words key is checked; an empty or null search term still
		// passes.
		ArrayList<String> requiredKeys = new ArrayList<String>();
		requiredKeys.add("words");
		return params.keySet().containsAll(requiredKeys);
	}

	@Override
	protected SubscriptionSearchModel handleResponse(HttpResponse response) throws Exception {
		if (response.exception != null) {
			throw response.exception;
		}
		return SubscriptionSearchModel.parseJson(response.responseBody);
	}

	@Override
	public SubscriptionSearchModel getCachedModel(String cacheData) {
		return null;
	}
}
