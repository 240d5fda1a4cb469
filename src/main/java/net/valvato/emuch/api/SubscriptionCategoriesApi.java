/*
 * Wraps the subscription-categories command as a BaseApi subclass with no required parameters. A
 * response is turned into a SubscriptionCategoriesModel by rethrowing any exception stored on it
 * or else parsing its body as JSON.
 */
package net.valvato.emuch.api;

import java.util.HashMap;

import net.valvato.emuch.model.SubscriptionCategoriesModel;
import net.valvato.framework.http.HttpResponse;

public class SubscriptionCategoriesApi extends
		BaseApi<SubscriptionCategoriesModel> {

	public SubscriptionCategoriesApi(boolean cacheable, boolean readable) {
		super(cacheable, readable);
		mCommand = SUBSCRIPTION_CATEGORIES;
	}

	@Override
	public boolean isParamsValid(HashMap<String, Object> params) {
		// Any map passes, including an empty one, since the command needs no keys.
		return true;
	}

	@Override
	protected SubscriptionCategoriesModel handleResponse(HttpResponse response)
			throws Exception {
		if (response.exception != null) {
			throw response.exception;
		}
		return SubscriptionCategoriesModel.parseJson(response.responseBody);
	}

	@Override
	public SubscriptionCategoriesModel getCachedModel(String cacheData) {
		// Always null, so this command never rebuilds a model from cache data.
		return null;
	}
}
