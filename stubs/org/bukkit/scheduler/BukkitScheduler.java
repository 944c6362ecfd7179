// Stand-in for the Bukkit API: repeating tasks on a tick clock that the stand-in server advances.
package org.bukkit.scheduler;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {
    /** Each task's next tick and period. */
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private long tick;

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.put(task, new long[] {tick + delay, Math.max(1, period)});
    }

    /** Advances the clock by {@code ticks}, running each task when its tick comes; returns the tick. */
    public long advance(long ticks) {
        for (long end = tick + ticks; tick < end; ) {
            tick++;
            tasks.forEach((task, at) -> {
                if (at[0] > tick) return;
                at[0] += at[1];
                task.run();
            });
        }
        return tick;
    }
}
