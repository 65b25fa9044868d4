/*
 * Repeats by chaining one-shot DateTriggers on the shared Scheduler under the same key, each tick
 * scheduling the next, while the running set decides whether a tick may act.
 */
package cn.norrovia.base.adv;

import cn.norrovia.utils.timer.schedule.ScheduleJob;
import cn.norrovia.utils.timer.schedule.Scheduler;
import cn.norrovia.utils.timer.trigger.DateTrigger;
import cn.norrovia.utils.timer.trigger.Trigger;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Calls the callback every period ms after start(key) until cancel(key).
 */
public class LoadingTimer {
    private final long period;
    private final LoadingTimerCallback callback;
    /**
     * Keys started and not cancelled; a tick that runs after cancel neither calls back nor repeats.
     */
    private final Set<String> running = Collections.synchronizedSet(new HashSet<String>());

    public LoadingTimer(long period, LoadingTimerCallback callback) {
        this.period = period;
        this.callback = callback;
    }

    public void start(String key) {
        // Added before the first tick is scheduled so that tick finds the key.
        running.add(key);
        scheduleTick(key);
    }

    public void cancel(String key) {
        // Removed first, so a tick already under way when cancel arrives neither calls back, if it
        // has not reached onTick yet, nor reschedules.
        running.remove(key);
        Scheduler.getInstance().cancel(key);
    }

    private void scheduleTick(final String key) {
        Scheduler.getInstance().schedule(new DateTrigger(key, new Date(System.currentTimeMillis() + period), new ScheduleJob() {
            @Override
            public void execute(Trigger trigger) {
                if (!running.contains(key)) {
                    return;
                }
                callback.onTick();
                // Checked again because the callback itself may cancel this key.
                if (running.contains(key)) {
                    scheduleTick(key);
                }
            }
        }));
    }
}
