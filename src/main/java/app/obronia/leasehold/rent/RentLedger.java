package app.obronia.leasehold.rent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-player rent balances and lifetime earnings, kept in memory.
 *
 * <p>A balance never goes below zero.
 */
public final class RentLedger {

    private final Map<UUID, Integer> balance = new ConcurrentHashMap<>();
    /** What each player has earned over their lifetime. */
    private final Map<UUID, Integer> lifetime = new ConcurrentHashMap<>();

    public int balanceOf(UUID player) {
        return balance.getOrDefault(player, 0);
    }

    public int lifetimeOf(UUID player) {
        return lifetime.getOrDefault(player, 0);
    }

    /**
     * Adds to a balance and to the lifetime total. A non-positive amount is a no-op rather
     * than an error. Returns the balance after.
     */
    public int credit(UUID player, int amount) {
        if (amount <= 0) return balanceOf(player);
        // Lifetime counts credits only; debit never lowers it.
        lifetime.merge(player, amount, Integer::sum);
        return balance.merge(player, amount, Integer::sum);
    }

    /**
     * Removes up to {@code amount}, clamped so the balance never goes below zero. Returns
     * the balance after.
     */
    public int debit(UUID player, int amount) {
        if (amount <= 0) return balanceOf(player);
        // Clamps at zero. For example, 5 minus 8 leaves 0, and an unknown player gets an entry of
        // 0.
        return balance.compute(player, (key, current) -> Math.max(0, (current == null ? 0 : current) - amount));
    }

    /** Overwrites the balance and lifetime directly, used when loading from disk. */
    public void set(UUID player, int amount, int lifetimeAmount) {
        // Negative values from disk are stored as 0.
        balance.put(player, Math.max(0, amount));
        lifetime.put(player, Math.max(0, lifetimeAmount));
    }

    public Map<UUID, Integer> balances() {
        // Callers get a snapshot and cannot change the ledger through it.
        return Map.copyOf(balance);
    }

    public Map<UUID, Integer> lifetimes() {
        return Map.copyOf(lifetime);
    }
}
