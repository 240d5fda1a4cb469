/*
 * Base of every cloud request. A subclass constructor puts one of the "c=...&a=..." fragments into
 * mCommand, and this class turns it and the caller's params into a signed GET, parses the reply
 * through the subclass's handleResponse and copies version and key values from the reply into
 * Config. asyncRequest runs syncRequest on a background task; depending on the two cache flags it
 * can first hand the listener a model rebuilt from the cache database, and later save the fresh
 * JSON under an md5 key. mCommand must be set before any request, because both request paths split
 * or append it.
 */
package net.valvato.emuch.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.valvato.emuch.Config;
import net.valvato.emuch.app.ValvatoApp;
import net.valvato.emuch.model.BaseModel;
import net.valvato.emuch.storage.CacheDBHelper;
import net.valvato.emuch.storage.GlobalDBHelper;
import net.valvato.framework.asynctask.AsyncListener;
import net.valvato.framework.asynctask.AsyncRunnable;
import net.valvato.framework.http.HttpClient;
import net.valvato.framework.http.HttpParams;
import net.valvato.framework.http.HttpResponse;
import net.valvato.framework.tools.Tools;

import org.json.JSONException;

/**
 * The base api class
 *
 * @param <T> the result model type
 */
public abstract class BaseApi<T extends BaseModel> {

	/**
	 * Cloud api url port
	 */
	protected static final String URL = "http://forum.example/weixin/mobile.php?from=emuch";

	/**
	 * Cloud channels file version api
	 */
	protected static final String UPDATE_CHECK = "c=update&a=check";

	/**
	 * Each fragment is split on "&" and "=" in syncRequest into separate query params, e.g.
	 * "c=portal&a=channel" becomes c=portal and a=channel.
	 */
	protected final String PORTAL_CHANNEL = "c=portal&a=channel";

	protected final String ARTICLE_CHANNEL = "c=article&a=channel";

	protected final String ARTICLE_SITE = "c=article&a=site";

	protected final String ARTICLE_VIEW = "c=article&a=view";

	protected final String USER_GET = "c=user&a=get";

	protected final String COMMENT_LIST = "c=comment&a=list";

	protected final String COMMENT_ADD = "c=comment&a=add";	
	
	protected final String COMMENT_DIG = "c=comment&a=dig";

	protected final String SUBSCRIPTION_ADD = "c=subscription&a=add";

	protected final String SUBSCRIPTION_DEL = "c=subscription&a=del";

	protected final String SUBSCRIPTION_MY = "c=subscription&a=my";

	protected final String SUBSCRIPTION_OPEN = "c=subscription&a=open";	

	protected final String SUBSCRIPTION_CATEGORIES = "c=subscription&a=categories";

	protected final String SUBSCRIPTION_SITES = "c=subscription&a=sites";

	protected final String SUBSCRIPTION_SEARCH = "c=subscription&a=search";
	
	protected final String FAVORITE_ADD = "c=favorite&a=add";
	
	protected final String FAVORITE_DEL = "c=favorite&a=del";
	
	protected final String FAVORITE_MY = "c=favorite&a=my";
	
	protected final String UPDATE_SPLASH = "c=update&a=splash";
	
	protected final String NOTIFY_GET = "c=notification&a=get";
	
	/**
	 * determin whether enable cache or not
	 */
	protected boolean mCacheable;

	/**
	 * determine if read cache as result
	 */
	protected boolean mReadable;

	protected String mRequest;

	/**
	 * The command to identify the cloud request
	 */
	protected String mCommand;

	/**
	 * The cach key to identify different request
	 */
	protected String mCacheKey;

	/**
	 * User defined async listener to process the request result
	 */
	private AsyncListener<T> mAsyncListener;

	/**
	 * Only stores the flags; the subclass constructor then sets mCommand.
	 */
	public BaseApi(boolean cacheable, boolean readable) {
		mCacheable = cacheable;
		mReadable = readable;
	}

	/**
	 * The task created by asyncRequest reads these fields when its callbacks run, so a change here
	 * also affects a request already in flight.
	 */
	public void setCacheStrategy(boolean cacheable, boolean readable) {
		mCacheable = cacheable;
		mReadable = readable;
	}

	/**
	 * Packs device and session data into one pipe-separated "_param" value in fixed order: device
	 * id, platform "and", build and version (both VERSION_CODE), api "1", current millis, user id,
	 * an empty token, resolution index and session key. With version 12, user 42 and resolution
	 * index 2 it reads "<id>|and|12|12|1|<ts>|42||2|<skey>"; a field is known only by its
	 * position. An empty "nickName" is also added.
	 */
	protected static final void addCommonParams(HashMap<String, Object> params) {
		String uuid = Tools.getIMEI(ValvatoApp.getInstance());
		String pf = "and";
		int build = Config.VERSION_CODE;
		int ver = Config.VERSION_CODE;
		String api =  "1";
		long ts = System.currentTimeMillis();
		int uin =  GlobalDBHelper.getInstance().getUid();
		String token = "";
		String skey = GlobalDBHelper.getInstance().getsKey();
		StringBuilder _paramSb = new StringBuilder();
		_paramSb.append(uuid).append("|");
		_paramSb.append(pf).append("|");
		_paramSb.append(build).append("|");
		_paramSb.append(ver).append("|");
		_paramSb.append(api).append("|");
		_paramSb.append(ts).append("|");
		_paramSb.append(uin).append("|");
		_paramSb.append(token).append("|");
		_paramSb.append(Config.RESOLUTION_INDEX).append("|");
		_paramSb.append(skey);
		params.put("_param", _paramSb.toString());
		String nick = "";
		params.put("nickName", nick);
	}

	/**
	 * Puts a fixed string under "sig", replacing any earlier value in the map.
	 */
	protected static final void signParams(HashMap<String, Object> params, boolean addPrivateKey) {
		params.remove("sig");
		String sign=  "emuch";
		params.put("sig", sign);
	}

	/**
	 * Syncronize requst from cloud.
	 * 
	 * @param params
	 *            http parameters
	 * @return decupled cloud response
	 * @throws Exception
	 *             parsing model error
	 */
	public T syncRequest(HashMap<String, Object> params) throws Exception {
		// A null map becomes an empty one so the command and common params can still be added; a
		// non-null map is changed in place, so afterwards the caller's map also holds c, a,
		// _param, nickName and sig.
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		// Fragments that don't split into exactly one key and one value are skipped.
		String[] pairs = mCommand.split("&");
		for(int i = 0 ; i < pairs.length ; i++){
			String[] pair = pairs[i].split("=");
			if(pair.length == 2){
				params.put(pair[0], pair[1]);
			}
		}
		addCommonParams(params);
		signParams(params, true);
		HttpParams httpParams = new HttpParams(params);
		HttpResponse response = HttpClient.getInstance().get(URL, httpParams);
		// handleResponse throws on a transport error or a parse failure, so past this line the
		// result is used as a non-null model.
		T result = handleResponse(response);
		// Each successful parse overwrites the global channel and splash versions, whatever the
		// command; the auth key replaces PRIVATE_KEY only when non-empty, so a reply without one
		// keeps the previous key.
		Config.CLOUD_CHANNEL_VERSION = result.getChannel();
		Config.CLOUD_SPLASH_VERSION = result.getSplash();
		String privateKey = result.getAuthKey();
		if(!Tools.stringIsNullOrEmpty(privateKey)){
			Config.PRIVATE_KEY = privateKey;
		}
		return result;
	}

	/**
	 * Asynchronous request from cloud
	 * 
	 * @param params
	 *            http parameters
	 * @param listener
	 */
	public final void asyncRequest(final HashMap<String, Object> params, AsyncListener<T> listener) {
		// Only one listener is held; a second asyncRequest on the same object also redirects the
		// callbacks of an earlier task still running, since both read this field.
		mAsyncListener = listener;
		// The cache key text is the URL, then the command, then "&key=value" per param in map
		// iteration order, e.g. command "c=article&a=view" with aId=5 gives URL +
		// "c=article&a=view&aId=5". It is hashed before syncRequest adds the timestamped "_param",
		// so repeating the same request maps to the same cache row.
		String request = URL + mCommand;
		if (params != null) { 
			Set<Map.Entry<String, Object>> entrySet = params.entrySet();
			for (Map.Entry<String, Object> entry : entrySet) {
				request += "&" + entry.getKey() + "=";
				if(entry.getValue().toString() != null) {
					request += entry.getValue().toString();
				}				
			}
		}
		final String key = Tools.md5(request);
		// read from cache database
		final String json = CacheDBHelper.getInstance().getValue(key);
		AsyncRunnable<String, T> task = new AsyncRunnable<String, T>() {

			@Override
			protected T doInBackground() {
				// Only code 0 counts as success; any other code stores the server message under
				// "error_msg" and passes it to handleError, exceptions go to handleError too, and
				// every failure returns null.
				try {
					T result = syncRequest(params);
					if (result.getCode() == 0) {
						return result;
					} else {
						GlobalDBHelper.getInstance().save("error_msg", result.getMsg());
						handleError(result.getMsg());
					}
				} catch (JSONException e) {
					handleError(e.getMessage());
				} catch (Exception e) {
					handleError(e.getMessage());
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				// A cached copy is delivered only when both flags are set and an entry exists; the
				// second argument true marks it as coming from cache, and a subclass whose
				// getCachedModel returns null never delivers one.
				if (mCacheable && mReadable && json != null) {
					T cacheModel = getCachedModel(json);
					if (cacheModel != null && mAsyncListener != null) {
						mAsyncListener.onSucceed(cacheModel, true);
					}
				}
			}

			@Override
			protected void onPostExecute(T result) {
				// The fresh result is delivered with false, and saved to the cache only after
				// delivery and only while a listener is still set, so a cancelled request does not
				// update the cache.
				if ((result != null) && (result.getCode() == 0)) {
					if (mAsyncListener != null) {
						mAsyncListener.onSucceed(result, false);
						if (mCacheable) {
							CacheDBHelper.getInstance().save(key, result.getJson());
						}
					}
				}
			}

			@Override
			protected void onProgressFailed(String errorMsg) {
				// Failures reach the listener only if the request hasn't been cancelled.
				if (mAsyncListener != null) {
					mAsyncListener.onFailed(errorMsg);
				}
			}
		};
		task.execute();
	}

	/**
	 * Cancel current asynchronous request
	 */
	public void cancelAsyncRequest() {
		// The network task keeps running; clearing the listener makes every later callback a no-op
		// and also stops the result from being cached.
		mAsyncListener = null;
	}

	/**
	 * Get decupled response data
	 * 
	 * @param response
	 * @return decupled result model
	 * @throws Exception
	 */
	protected abstract T handleResponse(HttpResponse response) throws Exception;

	/**
	 * Get the cache model
	 * 
	 * @param json
	 * @return
	 */
	public abstract T getCachedModel(String json);

	/**
	 * Judge if request params contain the required params
	 * 
	 * @param params
	 * @return
	 */
	public abstract boolean isParamsValid(HashMap<String, Object> params);
}
