/*
 * Wraps the my-subscriptions command as a BaseApi subclass with no required parameters. It is the
 * only command in this group that can rebuild its model from cache data, using the same JSON
 * parser as for live responses, while any exception stored on a response is rethrown.
 */
package net.valvato.emuch.api;

import java.util.HashMap;

import net.valvato.emuch.model.SubscriptionMyModel;
import net.valvato.framework.http.HttpResponse;

import org.json.JSONException;

public class SubscriptionMyApi extends
		BaseApi<SubscriptionMyModel> {

	public SubscriptionMyApi(boolean cacheable, boolean readable) {
		super(cacheable, readable);
		mCommand = SUBSCRIPTION_MY;
	}

	@Override
	public boolean isParamsValid(HashMap<String, Object> params) {
		return true;
	}

	@Override
	protected SubscriptionMyModel handleResponse(HttpResponse response)
			throws Exception {
		if (response.exception != null) {
			throw response.exception;
		}
		return SubscriptionMyModel.parseJson(response.responseBody);
	}

	@Override
	public SubscriptionMyModel getCachedModel(String cacheData) {
		// Starts as null so that cache data which fails to parse yields null rather than an
		// exception.
		SubscriptionMyModel model = null;
		try {
			model = SubscriptionMyModel.parseJson(cacheData);
		} catch (JSONException e) {
		}
		return model;
	}
}
