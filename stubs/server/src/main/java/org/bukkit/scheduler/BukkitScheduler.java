// Stand-in for the server API: sync tasks run on server ticks (Server.tick), in due order; async tasks run on
// other threads. A delay of 0 or 1 means the next tick; a period below 1 means run once.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/**
 * A concrete class here, unlike Bukkit, where BukkitScheduler is an interface with many more
 * methods.
 */
public class BukkitScheduler {
    private final Server server;
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Scheduler async task");
        t.setDaemon(true);
        return t;
    });
    private int nextId = 1;
    private long currentTick;

    public BukkitScheduler(Server server) {
        this.server = server;
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable task, boolean sync, long delay, long period) {
        // A disabled plug-in gets an IllegalStateException here; the server throws
        // IllegalPluginAccessException with this message.
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        BukkitTask t = new BukkitTask(nextId++, plugin, task, sync, currentTick + Math.max(1, delay), period < 1 ? -1 : period);
        // Async tasks with no delay start at once here, whereas the server's scheduler starts them
        // on a following tick.
        if (!sync && delay <= 0) {
            async.execute(() -> run(t));
            if (t.period < 0) {
                return t;
            }
        }
        tasks.add(t);
        return t;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, Math.max(1, period));
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period).getTaskId();
    }

    public synchronized void cancelTask(int id) {
        tasks.removeIf(t -> {
            if (t.id == id) {
                t.cancel();
            }
            return t.id == id;
        });
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> {
            if (t.owner == plugin) {
                t.cancel();
            }
            return t.owner == plugin;
        });
    }

    public synchronized long getCurrentTick() {
        return currentTick;
    }

    /** One server tick: the sync tasks that are due run here, in order; due async tasks start on other threads. */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (BukkitTask t : tasks) {
                if (t.nextRun <= currentTick) {
                    due.add(t);
                }
            }
            due.sort(Comparator.<BukkitTask>comparingLong(t -> t.nextRun).thenComparingInt(t -> t.id));
        }
        for (BukkitTask t : due) {
            if (t.cancelled) {
                continue;
            }
            if (t.sync) {
                run(t);
            } else {
                async.execute(() -> run(t));
            }
            synchronized (this) {
                if (t.period > 0 && !t.cancelled) {
                    t.nextRun = currentTick + t.period;
                } else {
                    tasks.remove(t);
                }
            }
        }
    }

    private void run(BukkitTask t) {
        try {
            t.task.run();
        } catch (Throwable e) {
            server.getLogger().log(Level.WARNING, "Task #" + t.id + " for " + t.owner.getDescription().getFullName()
                    + " generated an exception", e);
        }
    }
}
