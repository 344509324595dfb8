/*
 * Stand-in for com.androidcat.utilities.MyCountDownTimer (androidcat utilities library, not on any
 * registry): a count-down like android.os.CountDownTimer. It always ticks on the main Looper, so
 * start() may be called from worker threads that have no running Looper.
 */
package com.androidcat.utilities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public abstract class MyCountDownTimer {

    private static final int MSG = 1;

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mStopTimeInFuture;
    private boolean mCancelled = false;

    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized final void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    public synchronized final MyCountDownTimer start() {
        mCancelled = false;
        mHandler.removeMessages(MSG);
        if (mMillisInFuture <= 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFinish();
                }
            });
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (MyCountDownTimer.this) {
                if (mCancelled) {
                    return;
                }
                final long left = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (left <= 0) {
                    onFinish();
                    return;
                }
                long start = SystemClock.elapsedRealtime();
                onTick(left);
                if (mCancelled) {
                    return;
                }
                long delay;
                if (left < mCountdownInterval) {
                    delay = left - (SystemClock.elapsedRealtime() - start);
                    if (delay < 0) delay = 0;
                } else {
                    delay = mCountdownInterval - (SystemClock.elapsedRealtime() - start);
                    while (delay < 0) delay += mCountdownInterval;
                }
                sendMessageDelayed(obtainMessage(MSG), delay);
            }
        }
    };
}
