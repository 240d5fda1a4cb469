/*
 * Fetches a notification into a NotifyModel. The factory builds it with caching off, and
 * getCachedModel returns null, so results come only from the network.
 */
package net.valvato.emuch.api;

import java.util.ArrayList;
import java.util.HashMap;

import net.valvato.emuch.model.NotifyModel;
import net.valvato.framework.http.HttpResponse;

public class NotifyApi extends BaseApi<NotifyModel>{
	public NotifyApi(boolean cacheable, boolean readable) {
		super(cacheable, readable);
		mCommand = NOTIFY_GET;
	}

	@Override
	public boolean isParamsValid(HashMap<String, Object> params) {
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("noId");
		// Valid only when a "noId" key is present; its value is not inspected.
		return params.keySet().containsAll(keys);
	}

	@Override
	protected NotifyModel handleResponse(HttpResponse response) throws Exception {
		if (response.exception != null) {
			throw response.exception;
		}
		return NotifyModel.parseJson(response.responseBody);
	}

	@Override
	public NotifyModel getCachedModel(String json) {
		// Null means no cached notification is ever delivered before the network reply.
		return null;
	}
}
