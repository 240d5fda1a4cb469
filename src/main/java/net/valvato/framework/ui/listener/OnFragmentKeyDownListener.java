package net.valvato.framework.ui.listener;

/**
 * Lets the attached fragment take the Back key before its activity does.
 */
public interface OnFragmentKeyDownListener {
	/**
	 * Called on each Back press before the activity reacts to it.
	 */
	boolean onBackKeyDown();
}
