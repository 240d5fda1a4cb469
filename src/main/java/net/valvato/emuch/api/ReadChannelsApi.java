/*
 * Fetches the channel list into a ReadChannelsModel; it needs no caller params and never rebuilds
 * a model from cache.
 */
package net.valvato.emuch.api;

import java.util.HashMap;

import net.valvato.emuch.model.ReadChannelsModel;
import net.valvato.framework.http.HttpResponse;

public class ReadChannelsApi extends BaseApi<ReadChannelsModel> {
	public ReadChannelsApi(boolean cacheable, boolean readable) {
		super(cacheable, readable);
		mCommand = PORTAL_CHANNEL;
	}

	@Override
	public boolean isParamsValid(HashMap<String, Object> params) {
		// Always valid; BaseApi adds the command and common params itself.
		return true;
	}

	@Override
	protected ReadChannelsModel handleResponse(HttpResponse response) throws Exception {
		if (response.exception != null) {
			throw response.exception;
		}
		return ReadChannelsModel.parseJson(response.responseBody);
	}

	@Override
	public ReadChannelsModel getCachedModel(String json) {
		// Null means no cached channel list is delivered first, whatever the flags.
		return null;
	}
}
