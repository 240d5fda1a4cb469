package net.valvato.framework.timelooper;

import android.os.Handler;
import android.os.Looper;

/**
 * One alarm at a time on the main looper: each startLoop replaces the alarm still pending.
 */
public class TimeLooper {

	private static final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * A single listener; initLooper replaces it, and null silences the alarm.
	 */
	private static TimeLoopListener mListener;

	/**
	 * Fires once; the listener calls startLoop again to repeat.
	 */
	private static final Runnable mAlarm = new Runnable() {
		@Override
		public void run() {
			if (mListener != null) {
				mListener.onAlarm();
			}
		}
	};

	public static void initLooper(TimeLoopListener listener) {
		mListener = listener;
	}

	public static void startLoop(int seconds) {
		// Removing first keeps at most one alarm pending.
		mHandler.removeCallbacks(mAlarm);
		// Long math keeps large second counts from overflowing int; 3 s becomes 3000 ms.
		mHandler.postDelayed(mAlarm, seconds * 1000L);
	}

	public static void endLoop() {
		mHandler.removeCallbacks(mAlarm);
	}
}
