/*
 * Callback contract that reports each successful result, flagged when it is the last one, or an
 * error message.
 */
package net.valvato.framework.asynctask;

public interface AsyncListener<Result> {
	public void onSucceed(Result obj, boolean isLastResult);

	public void onFailed(String errorMsg);
}
