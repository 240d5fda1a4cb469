package net.valvato.framework.timelooper;

/**
 * Called on the main thread when the alarm armed by TimeLooper.startLoop goes off.
 */
public interface TimeLoopListener {
	/**
	 * Only the listener last passed to TimeLooper.initLooper is called.
	 */
	void onAlarm();
}
