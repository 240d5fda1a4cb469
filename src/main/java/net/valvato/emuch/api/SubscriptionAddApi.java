/*
 * Sends the subscription-add command for a site and parses the reply into a SubscriptionModel; no
 * cached model is ever produced.
 */
package net.valvato.emuch.api;

import java.util.ArrayList;
import java.util.HashMap;

import net.valvato.emuch.model.SubscriptionModel;
import net.valvato.framework.http.HttpResponse;

public class SubscriptionAddApi extends BaseApi<SubscriptionModel> {
	public SubscriptionAddApi(boolean cacheable, boolean readable) {
		super(cacheable, readable);
		mCommand = SUBSCRIPTION_ADD;
	}

	@Override
	public boolean isParamsValid(HashMap<String, Object> params) {
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("sId");
		// Valid only when an "sId" key is present; its value is not checked.
		return params.keySet().containsAll(keys);
	}

	@Override
	protected SubscriptionModel handleResponse(HttpResponse response) throws Exception {
		if (response.exception != null) {
			throw response.exception;
		}
		return SubscriptionModel.parseJson(response.responseBody);
	}

	@Override
	public SubscriptionModel getCachedModel(String json) {
		// Null means BaseApi never delivers a cached subscription result first, whatever the
		// flags.
		return null;
	}
}
