/*
 * Keeps one pending main-thread task per trigger name, in a map guarded by the instance lock.
 * schedule first cancels any task of that name, then posts the new one.
 */
package cn.norrovia.utils.timer.schedule;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import cn.norrovia.utils.timer.trigger.Trigger;

/**
 * Runs triggers on the main thread when their time comes. A trigger replaces a pending one of
 * the same name.
 */
public class Scheduler {

    private static final Scheduler instance = new Scheduler();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Map<String, Runnable> pending = new HashMap<>();

    public static Scheduler getInstance() {
        return instance;
    }

    public synchronized void schedule(final Trigger trigger) {
        cancel(trigger.getName());
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (Scheduler.this) {
                    // A task already taken off the handler queue may have been cancelled or
                    // replaced meanwhile, so it runs only if it is still the one registered for
                    // its name.
                    if (pending.get(trigger.getName()) != this) {
                        return;
                    }
                    pending.remove(trigger.getName());
                }
                // Runs after the lock is released, when the name is already free, so the job may
                // schedule its own name again.
                trigger.getJob().execute(trigger);
            }
        };
        pending.put(trigger.getName(), task);
        // A fire time in the past gives a delay of 0.
        handler.postDelayed(task, Math.max(0, trigger.getFireTime() - System.currentTimeMillis()));
    }

    public synchronized void cancel(String name) {
        Runnable task = pending.remove(name);
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }
}
