/*
 * Base class for background work whose callbacks land on the main thread. A subclass supplies
 * doInBackground. execute() sets the status to running, calls onPreExecute on the caller's thread,
 * and hands the object to AsyncQueue at its priority. The pool thread runs run(), which posts the
 * result, progress and errors as Messages to a main-looper Handler. That Handler dispatches them
 * to onPostExecute, onProgressUpdate and onProgressFailed. cancel() shares mStatus with these
 * steps to suppress work or its result.
 */
package net.valvato.framework.asynctask;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * ClassName: AsyncRunnable
 * Function: 所有需要land在mHandler中执行的行为都可以继承该类
 */
public abstract class AsyncRunnable<Progress, Result> implements Runnable {

    private final int MESSAGE_POST_RESULT = 0x1;
    private final int MESSAGE_POST_PROGRESS = 0x2;
    private final int MESSAGE_POST_ERROR = 0x3;
    private final int MESSAGE_POST_CANCEL = 0x4;

    private final int STATUS_PENDING = 0x5;
    private final int STATUS_RUNNING = 0x6;
    private final int STATUS_FINISHED = 0x7;
    private final int STATUS_CANCELLED = 0x8;

    private int mPriority;
    private int mStatus;

    /**
     * Bound to the main looper, so every handleMessage callback runs on the main thread whatever
     * thread sent the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    finish((Result) msg.obj);
                    break;
                case MESSAGE_POST_PROGRESS:
                    onProgressUpdate((Progress) msg.obj);
                    break;
                case MESSAGE_POST_CANCEL:
                    onCancelled();
                case MESSAGE_POST_ERROR:
                    onProgressFailed((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    public AsyncRunnable() {
        this(AsyncQueue.NORMAL_LEVEL);
    }

    public AsyncRunnable(int priority) {
        mPriority = priority;
        mStatus = STATUS_PENDING;
    }

    public final int getPriority() {
        return mPriority;
    }

    public final void setPriority(int priority) {
        mPriority = priority;
    }

    protected void onPreExecute() {

    }

    protected abstract Result doInBackground();

    protected void onPostExecute(Result result) {

    }

    protected void onProgressUpdate(Progress progress) {

    }

    protected void onProgressFailed(String errorMsg) {

    }

    protected void onCancelled() {

    }

    /**
     * 开启异步工作
     */
    public final void execute() {
        mStatus = STATUS_RUNNING;
        onPreExecute();
        // The priority is read at submission, so setPriority only has an effect before execute is
        // called.
        AsyncQueue.getInstance().execute(this, mPriority);
    }

    @Override
    public final void run() {
        // Cancelling before a pool thread picks the task up skips doInBackground entirely.
        if (mStatus != STATUS_CANCELLED) {
            Result result = doInBackground();
            sendResult(result);
        }
    }

    protected final void publishProgress(Progress progress) {
        Message msg = mHandler.obtainMessage(MESSAGE_POST_PROGRESS);
        msg.obj = progress;
        msg.sendToTarget();
    }

    /**
     * Can be called from doInBackground; the message reaches onProgressFailed on the main thread.
     */
    protected final void handleError(String errorMsg) {
        Message msg = mHandler.obtainMessage(MESSAGE_POST_ERROR);
        msg.obj = errorMsg;
        msg.sendToTarget();
    }

    public final void cancel() {
        // Once finish has run, cancel does nothing and sends no message.
        if (mStatus != STATUS_FINISHED) {
            mStatus = STATUS_CANCELLED;
            Message msg = mHandler.obtainMessage(MESSAGE_POST_CANCEL);
            msg.sendToTarget();
        }
    }

    private void sendResult(Result result) {
        Message msg = mHandler.obtainMessage(MESSAGE_POST_RESULT);
        msg.obj = result;
        msg.sendToTarget();
    }

    private void finish(Result result) {
        // A result that arrives after cancel is dropped, but the status still ends as finished.
        if (mStatus != STATUS_CANCELLED) {
            onPostExecute(result);
        }
        mStatus = STATUS_FINISHED;
    }

}
