// Stand-in for the server API: a Runnable that schedules itself and can cancel itself.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Only four scheduling methods exist here; Bukkit's class also has runTaskLaterAsynchronously and
 * runTaskTimerAsynchronously.
 */
public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized boolean isCancelled() {
        checkScheduled();
        return task.isCancelled();
    }

    public synchronized void cancel() {
        checkScheduled();
        task.getOwner().getServer().getScheduler().cancelTask(task.getTaskId());
    }

    public synchronized int getTaskId() {
        checkScheduled();
        return task.getTaskId();
    }

    public synchronized BukkitTask runTask(Plugin plugin) {
        checkNotScheduled();
        return task = plugin.getServer().getScheduler().runTask(plugin, (Runnable) this);
    }

    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
        checkNotScheduled();
        return task = plugin.getServer().getScheduler().runTaskLater(plugin, (Runnable) this, delay);
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        checkNotScheduled();
        return task = plugin.getServer().getScheduler().runTaskTimer(plugin, (Runnable) this, delay, period);
    }

    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin) {
        checkNotScheduled();
        return task = plugin.getServer().getScheduler().runTaskAsynchronously(plugin, (Runnable) this);
    }

    private void checkNotScheduled() {
        if (task != null) {
            throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        }
    }

    private void checkScheduled() {
        if (task == null) {
            throw new IllegalStateException("Not scheduled yet");
        }
    }
}
