/*
 * Stand-in for com.androidcat.utilities.WeakHandler (androidcat utilities library, not on any
 * registry): a Handler on the creating thread's Looper. The message queue holds posted runnables
 * only weakly; this object holds them until they run or are removed, so they live as long as the
 * owner of the WeakHandler (e.g. the Activity) and no longer.
 */
package com.androidcat.utilities;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

public class WeakHandler {

    private final Handler mHandler = new Handler();
    /** wrapper in the queue -> the runnable it stands for (the only strong reference to it) */
    private final Map<WeakRunnable, Runnable> mPending = new IdentityHashMap<WeakRunnable, Runnable>();

    public final boolean post(Runnable r) {
        WeakRunnable w = new WeakRunnable(this, r);
        synchronized (mPending) {
            mPending.put(w, r);
        }
        return mHandler.post(w);
    }

    public final void removeCallbacks(Runnable r) {
        synchronized (mPending) {
            for (Iterator<Map.Entry<WeakRunnable, Runnable>> it = mPending.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<WeakRunnable, Runnable> e = it.next();
                if (e.getValue() == r) {
                    mHandler.removeCallbacks(e.getKey());
                    it.remove();
                }
            }
        }
    }

    private static class WeakRunnable implements Runnable {
        private final WeakReference<WeakHandler> owner;
        private final WeakReference<Runnable> target;

        WeakRunnable(WeakHandler owner, Runnable target) {
            this.owner = new WeakReference<WeakHandler>(owner);
            this.target = new WeakReference<Runnable>(target);
        }

        @Override
        public void run() {
            WeakHandler h = owner.get();
            Runnable r = target.get();
            if (h != null) {
                synchronized (h.mPending) {
                    h.mPending.remove(this);
                }
            }
            if (r != null) {
                r.run();
            }
        }
    }
}
