package cn.norrovia.utils.timer.trigger;

import cn.norrovia.utils.timer.schedule.ScheduleJob;

/**
 * A named job and when the Scheduler runs it.
 */
public abstract class Trigger {

    private final String name;
    private final ScheduleJob job;

    /**
     * name is the key in Scheduler's pending map; a later trigger with the same name replaces a
     * pending one.
     */
    protected Trigger(String name, ScheduleJob job) {
        this.name = name;
        this.job = job;
    }

    public String getName() {
        return name;
    }

    public ScheduleJob getJob() {
        return job;
    }

    /**
     * @return the time of the next run, in milliseconds since the epoch
     */
    public abstract long getFireTime();
}
