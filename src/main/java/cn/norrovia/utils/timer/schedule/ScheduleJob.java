/*
 * Work the Scheduler runs on the main thread, given the firing trigger.
 */
package cn.norrovia.utils.timer.schedule;

import cn.norrovia.utils.timer.trigger.Trigger;

public interface ScheduleJob {
    void execute(Trigger trigger);
}
