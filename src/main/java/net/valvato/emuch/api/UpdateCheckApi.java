/*
 * Runs the update-check request on its own rather than through a BaseApi subclass, while borrowing
 * BaseApi's static helpers and command string. syncRequest builds the parameter map, sends a GET,
 * parses an UpdateCheckModel and copies its channel, splash and auth key into static Config
 * fields. asyncRequest runs syncRequest on a background AsyncRunnable and reports to one listener
 * held in a field. Every call shares that field, so a later asyncRequest or cancelAsyncRequest
 * changes where an earlier task's results go.
 */
package net.valvato.emuch.api;

import java.util.ArrayList;
import java.util.HashMap;

import net.valvato.emuch.Config;
import net.valvato.emuch.model.UpdateCheckModel;
import net.valvato.framework.asynctask.AsyncListener;
import net.valvato.framework.asynctask.AsyncRunnable;
import net.valvato.framework.http.HttpClient;
import net.valvato.framework.http.HttpParams;
import net.valvato.framework.http.HttpResponse;

import org.json.JSONException;

public class UpdateCheckApi {

	/**
	 * Read by the task's callbacks when they fire, not when the task starts, so setting it to null
	 * silences a task that is already running.
	 */
	private AsyncListener<UpdateCheckModel> mAsyncListener;

	public boolean isParamsValid(HashMap<String, Object> params) {
		ArrayList<String> requiredKeys = new ArrayList<String>();
		requiredKeys.add("versionId");
		return params.keySet().containsAll(requiredKeys);
	}

	/**
	 * 同步阻塞调用
	 * 
	 * @throws Exception
	 */
	public UpdateCheckModel syncRequest(HashMap<String, Object> params)
			throws Exception {
		// A null map is replaced so that common and command parameters can still be added.
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		BaseApi.addCommonParams(params);
		// Splits the command string into key=value pairs. Only parts that split into exactly two
		// pieces are added, so in "a=b&c" only a=b is kept.
		String[] pairs = BaseApi.UPDATE_CHECK.split("&");
		for (int i = 0; i < pairs.length; i++) {
			String[] pair = pairs[i].split("=");
			if (pair.length == 2) {
				params.put(pair[0], pair[1]);
			}
		}
		// Runs after the common and command pairs are in the map, so signParams is given the full
		// parameter set.
		BaseApi.signParams(params, false);
		HttpParams httpParams = new HttpParams(params);
		HttpResponse response = HttpClient.getInstance().get(
				"http://mobile-api.example/weixin/mobile.php?from=emuch", httpParams);
		UpdateCheckModel result = handleResponse(response);
		// Config is updated only after a parse with no exception; a thrown exception leaves the
		// earlier Config values in place.
		Config.CLOUD_CHANNEL_VERSION = result.getChannel();
		Config.CLOUD_SPLASH_VERSION = result.getSplash();
		Config.PRIVATE_KEY = result.getAuthKey();
		return result;
	}

	protected UpdateCheckModel handleResponse(HttpResponse response)
			throws Exception {
		if (response.exception != null) {
			throw response.exception;
		}
		return UpdateCheckModel.parseJson(response.responseBody);
	}

	/**
	 * 异步非阻塞调用
	 * 
	 * @param params
	 *            请求参数.
	 * @param listener
	 *            回调接口 AsyncListener.
	 */
	public final void asyncRequest(final HashMap<String, Object> params, final AsyncListener<UpdateCheckModel> listener) {
		// Replaces the listener that any earlier, still running task will also report to.
		mAsyncListener = listener;

		AsyncRunnable<String, UpdateCheckModel> task = new AsyncRunnable<String, UpdateCheckModel>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected UpdateCheckModel doInBackground() {
				try {
					UpdateCheckModel result = syncRequest(params);
					// A result counts as success only when its code is 0; any other code is passed
					// to handleError as its decimal string, for example "3".
					if (result.getCode() == 0) {
						return result;
					} else {
						handleError(result.getCode() + "");
					}
				} catch (JSONException e) {
					handleError(e.getMessage());
				} catch (Exception e) {
					handleError(e.getMessage());
				}
				return null;
			}

			@Override
			protected void onPostExecute(UpdateCheckModel result) {
				// Same check as in doInBackground, so a null or non-zero result never reaches
				// onSucceed; failures are reported only through onProgressFailed.
				if (result != null && result.getCode() == 0) {
					if (mAsyncListener != null) {
						mAsyncListener.onSucceed(result, false);
					}
				}
			}

			@Override
			protected void onProgressFailed(String error) {				
				if (mAsyncListener != null) {
					mAsyncListener.onFailed(error);
				}
			}
		};

		task.execute();
	}

	/**
	 * 取消异步请求.
	 */
	public void cancelAsyncRequest() {
		// Only drops the listener; the background task keeps running and still writes Config when
		// it finishes.
		mAsyncListener = null;
	}
}
