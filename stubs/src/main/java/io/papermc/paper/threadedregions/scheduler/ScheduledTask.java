// Stand-in for Paper's ScheduledTask.
package io.papermc.paper.threadedregions.scheduler;

/**
 * Paper's task has cancel and state methods; this declares none.
 */
public interface ScheduledTask {
}
