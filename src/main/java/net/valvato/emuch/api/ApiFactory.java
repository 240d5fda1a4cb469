/*
 * Hands out request objects for each cloud command through one lazily created factory. Every
 * getter builds a new api object and passes the caller's two cache flags straight to its
 * constructor, so a listener or cache strategy set on one object never reaches another. Two
 * getters take no flags: the update-check one uses its no-argument constructor, and the
 * notification one fixes both flags to false. Callers keep and own the returned object for the
 * life of their request.
 */
package net.valvato.emuch.api;

/**
 * Api factory, every getter returns a new Api instance
 */
public class ApiFactory {
	/**
	 * Created on the first getInstance call and never reset afterwards.
	 */
	private static ApiFactory instance = null;

	/**
	 * Synchronized so that two threads making the first call at once cannot both see null and
	 * build two factories.
	 */
	public static synchronized ApiFactory getInstance() {
		if (instance == null) {
			instance = new ApiFactory();
		}
		return instance;
	}
	
	/**
	 * cacheable lets a successful reply be saved to the cache database, and readable also lets a
	 * cached copy reach the listener before the network result; both are read by
	 * BaseApi.asyncRequest.
	 */
	public ReadChannelsApi getReadChannelsApi(boolean cacheable, boolean readable) {
		return new ReadChannelsApi(cacheable, readable);
	}
	
	public ReadChannelArticlesApi getReadChannelArticlesApi(boolean cacheable, boolean readable) {
		return new ReadChannelArticlesApi(cacheable, readable);
	}
	
	public ReadSiteArticlesApi getReadSiteArticlesApi(boolean cacheable, boolean readable) {
		return new ReadSiteArticlesApi(cacheable, readable);
	}
	
	public ReadArticleApi getReadArticleApi(boolean cacheable, boolean readable) {
		return new ReadArticleApi(cacheable, readable);
	}
	
	public UserApi getUserApi(boolean cacheable, boolean readable) {
		return new UserApi(cacheable, readable);
	}
	
	public CommentsApi getCommentsApi(boolean cacheable, boolean readable) {
		return new CommentsApi(cacheable, readable);
	}
	
	public CommentAddApi getCommentAddApi(boolean cacheable, boolean readable) {
		return new CommentAddApi(cacheable, readable);
	}
	
	public CommentDigApi getCommentDigApi(boolean cacheable, boolean readable) {
		return new CommentDigApi(cacheable, readable);
	}
	
	public SubscriptionAddApi getSubscriptionAddApi(boolean cacheable, boolean readable) {
		return new SubscriptionAddApi(cacheable, readable);
	}
	
	public SubscriptionDelApi getSubscriptionDelApi(boolean cacheable, boolean readable) {
		return new SubscriptionDelApi(cacheable, readable);
	}
	
	public SubscriptionMyApi getSubscriptionMyApi(boolean cacheable, boolean readable) {
		return new SubscriptionMyApi(cacheable, readable);
	}
	
	public SubscriptionCategoriesApi getSubscriptionCategoriesApi(boolean cacheable, boolean readable) {
		return new SubscriptionCategoriesApi(cacheable, readable);
	}
	
	public SubscriptionSitesApi getSubscriptionSitesApi(boolean cacheable, boolean readable) {
		return new SubscriptionSitesApi(cacheable, readable);
	}
	
	public SubscriptionSearchApi getSubscriptionSearchApi(boolean cacheable, boolean readable) {
		return new SubscriptionSearchApi(cacheable, readable);
	}
	
	public FavoriteAddApi getFavoriteAddApi(boolean cacheable, boolean readable) {
		return new FavoriteAddApi(cacheable, readable);
	}
	
	public FavoriteDelApi getFavoriteDelApi(boolean cacheable, boolean readable) {
		return new FavoriteDelApi(cacheable, readable);
	}
	
	public FavoriteMyApi getFavoriteMyApi(boolean cacheable, boolean readable) {
		return new FavoriteMyApi(cacheable, readable);
	}
	
	/**
	 * Takes no flags, so caching for the update check is whatever UpdateCheckApi's own constructor
	 * chooses.
	 */
	public UpdateCheckApi getUpdateCheckApi() {
		return new UpdateCheckApi();
	}
	
	public UpdateSplashApi getUpdateSplashApi(boolean cacheable, boolean readable) {
		return new UpdateSplashApi(cacheable, readable);
	}
	
	/**
	 * Both flags are false, so BaseApi neither reads nor saves the cache for notification
	 * requests.
	 */
	public NotifyApi getNotifyApi() {
		return new NotifyApi(false,false);
	}
	
}
