/*
 * Fires its job once, at a fixed wall-clock Date; the Scheduler turns this millisecond value into
 * a delay.
 */
package cn.norrovia.utils.timer.trigger;

import java.util.Date;

import cn.norrovia.utils.timer.schedule.ScheduleJob;

/**
 * Runs its job once, at the given time.
 */
public class DateTrigger extends Trigger {

    private final Date date;

    public DateTrigger(String name, Date date, ScheduleJob job) {
        super(name, job);
        this.date = date;
    }

    @Override
    public long getFireTime() {
        return date.getTime();
    }
}
