/*
 * Wraps the subscription-sites command as a BaseApi subclass that lists sites for one category and
 * so needs a categoryId parameter. A response becomes a SubscriptionSitesModel by rethrowing its
 * stored exception or else parsing its body as JSON. Cache data always maps to null.
 */
package net.valvato.emuch.api;

import java.util.ArrayList;
import java.util.HashMap;

import net.valvato.emuch.model.SubscriptionSitesModel;
import net.valvato.framework.http.HttpResponse;

public class SubscriptionSitesApi extends
		BaseApi<SubscriptionSitesModel> {

	public SubscriptionSitesApi(boolean cacheable, boolean readable) {
		super(cacheable, readable);
		mCommand = SUBSCRIPTION_SITES;
	}

	@Override
	public boolean isParamsValid(HashMap<String, Object> params) {
		// Only the presence of the categoryId key is checked, not its type or value.
		ArrayList<String> requiredKeys = new ArrayList<String>();
		requiredKeys.add("categoryId");
		return params.keySet().containsAll(requiredKeys);
	}

	@Override
	protected SubscriptionSitesModel handleResponse(HttpResponse response)
			throws Exception {
		if (response.exception != null) {
			throw response.exception;
		}
		return SubscriptionSitesModel.parseJson(response.responseBody);
	}

	@Override
	public SubscriptionSitesModel getCachedModel(String cacheData) {
		return null;
	}
}
