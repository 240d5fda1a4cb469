/*
 * Routes Runnable tasks by priority into three fixed thread pools (1, 3 and 2 threads) held by a
 * lazily created singleton. Normal-level work can overflow into the low pool, and high-level work
 * into the low or normal pool, when the target pool looks busy.
 */
package net.valvato.framework.asynctask;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * ClassName: AsyncQueue
 * Function: 线程池管理
 */
public class AsyncQueue {

    public static final int HIGH_LEVEL = 0;
    public static final int NORMAL_LEVEL = 1;
    public static final int LOW_LEVEL = 2;

    private AsyncQueue() {
    }

    private final int HIGH_POOL_SIZE = 1;
    private final int NORMAL_POOL_SIZE = 3;
    private final int LOW_POOL_SIZE = 2;

    private ThreadPoolExecutor mHighPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(HIGH_POOL_SIZE);
    private ThreadPoolExecutor mNormalPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(NORMAL_POOL_SIZE);
    private ThreadPoolExecutor mLowPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(LOW_POOL_SIZE);

    private static AsyncQueue mInstance = null;

    /**
     * The instance is created on the first call, with no synchronization.
     */
    public static AsyncQueue getInstance() {
        if (mInstance == null) {
            mInstance = new AsyncQueue();
        }
        return mInstance;
    }

    public void execute(Runnable task) {
        execute(task, NORMAL_LEVEL);
    }

    /**
     * A null task is ignored, and a priority other than the three level constants matches no case,
     * so that task is never run.
     */
    public void execute(Runnable task, int priority) {
        if (task != null) {
            switch (priority) {
                case HIGH_LEVEL:
                    // The high pool has one thread. When it is busy, an idle low-pool thread is
                    // tried first, then an idle normal-pool thread. Otherwise the task waits in
                    // the high pool's queue. getActiveCount is only an estimate, so a pool picked
                    // as idle may already be full.
                    if (mHighPool.getActiveCount() == HIGH_POOL_SIZE && mLowPool.getActiveCount() < LOW_POOL_SIZE) {
                        mLowPool.execute(task);
                    } else if (mHighPool.getActiveCount() == HIGH_POOL_SIZE && mNormalPool.getActiveCount() < NORMAL_POOL_SIZE) {
                        mNormalPool.execute(task);
                    } else {
                        mHighPool.execute(task);
                    }
                    break;
                case NORMAL_LEVEL:
                    // When all three normal threads are busy and the low pool has room, the task
                    // goes to the low pool.
                    if (mNormalPool.getActiveCount() == NORMAL_POOL_SIZE && mLowPool.getActiveCount() < LOW_POOL_SIZE) {
                        mLowPool.execute(task);
                    } else {
                        mNormalPool.execute(task);
                    }
                    break;
                case LOW_LEVEL:
                    mLowPool.execute(task);
                    break;
            }
        }
    }


}
