package app.obronia.leasehold.listeners;

import app.obronia.leasehold.LeaseholdPlugin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Accrues rent for online players.
 *
 * <p>A player earns the per-interval rate on an accrual only if their block position
 * changed since the previous accrual, so a player standing still earns nothing.
 */
public final class RentListener implements Listener {

    private final LeaseholdPlugin plugin;
    /** Last block position seen per player, for the presence gate. */
    private final Map<UUID, String> lastSeenAt = new ConcurrentHashMap<>();

    public RentListener(LeaseholdPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Seed the position so the first accrual compares against where they logged in.
        lastSeenAt.put(e.getPlayer().getUniqueId(), posKey(e));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        lastSeenAt.remove(e.getPlayer().getUniqueId());
    }

    private String posKey(PlayerJoinEvent e) {
        Location l = e.getPlayer().getLocation();
        // The key holds block coordinates only, so equal coordinates compare equal whatever the
        // world.
        return l.getBlockX() + ":" + l.getBlockY() + ":" + l.getBlockZ();
    }

    /**
     * Credits every online player the per-interval rate, unless they have not moved a
     * block since the previous accrual.
     */
    public void accrue() {
        // Read once, so every player in one sweep gets the same rate.
        int baseRate = plugin.rentPerInterval();
        for (Player p : plugin.getServer().getOnlinePlayers()) {
            Location l = p.getLocation();
            String now = l.getBlockX() + ":" + l.getBlockY() + ":" + l.getBlockZ();
            // Always record the position, even when nothing is credited.
            String prev = lastSeenAt.put(p.getUniqueId(), now);
            // A player with no recorded position is credited.
            if (prev != null && prev.equals(now)) continue; // static
            // A rate of zero or below credits nothing; see credit.
            plugin.ledger().credit(p.getUniqueId(), baseRate);
        }
    }
}
