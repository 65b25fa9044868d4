/*
 * Wraps the shared Scheduler: start schedules a one-shot DateTrigger under the caller's key,
 * cancel asks the Scheduler to cancel that key, and the job only calls the listener.
 */
package cn.norrovia.base.adv;

import cn.norrovia.utils.timer.schedule.ScheduleJob;
import cn.norrovia.utils.timer.schedule.Scheduler;
import cn.norrovia.utils.timer.trigger.DateTrigger;
import cn.norrovia.utils.timer.trigger.Trigger;

import java.util.Date;

/**
 * Calls the listener once, delay ms after start(key), unless cancel(key) comes first.
 */
public class AdvTimeoutTimer {
    private final long delay;
    private final TimeoutListener listener;

    public AdvTimeoutTimer(long delay, TimeoutListener listener) {
        this.delay = delay;
        this.listener = listener;
    }

    public void start(String key) {
        // The fire time is the current wall-clock time plus delay, e.g. delay 5000 started at t
        // fires at t+5000 ms.
        Scheduler.getInstance().schedule(new DateTrigger(key, new Date(System.currentTimeMillis() + delay), new ScheduleJob() {
            @Override
            public void execute(Trigger trigger) {
                listener.onTimeout();
            }
        }));
    }

    public void cancel(String key) {
        Scheduler.getInstance().cancel(key);
    }
}
