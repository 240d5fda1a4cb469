/*
 * Defines a callback with no arguments, fired when a subscription state has changed.
 */
package net.valvato.emuch.listener;

public interface OnSubscriptionChangedListener {

	public void onSubscriptionChanged();

}
