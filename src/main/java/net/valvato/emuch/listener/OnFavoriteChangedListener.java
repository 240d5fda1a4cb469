/*
 * Defines a callback with no arguments, fired when a favorite state has changed.
 */
package net.valvato.emuch.listener;

public interface OnFavoriteChangedListener {

	public void onFavoriteChanged();

}
