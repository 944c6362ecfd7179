/*
 * Builds the plug-in's shared state in a fixed order. The ledger exists from construction, and the
 * store is made at enable. Loading the store fills that ledger and returns the claims the registry
 * starts from. The listeners and timers reach the ledger and registry back through this class.
 * Every upkeep run and the disable hook write the claims, the next id and the balances back
 * through the store.
 */
package app.obronia.leasehold;

import app.obronia.leasehold.claim.ClaimRegistry;
import app.obronia.leasehold.claim.ClaimStore;
import app.obronia.leasehold.listeners.ClaimListener;
import app.obronia.leasehold.listeners.RentListener;
import app.obronia.leasehold.rent.RentLedger;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in: loads claims and balances at enable, runs rent accrual and the upkeep sweep on
 * timers, and saves everything at disable.
 */
public final class LeaseholdPlugin extends JavaPlugin {

    private final RentLedger ledger = new RentLedger();
    private ClaimStore store;
    private ClaimRegistry registry;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        store = new ClaimStore(new File(getDataFolder(), "claims.yml"), getLogger());
        // The load fills the ledger in place and also returns the claims and next id, so the
        // ledger must already exist, which its field initializer ensures.
        registry = new ClaimRegistry(store.load(ledger));
        RentListener rent = new RentListener(this);
        getServer().getPluginManager().registerEvents(rent, this);
        getServer().getPluginManager().registerEvents(new ClaimListener(this), this);
        // Seconds become server ticks at 20 a second, so 60 seconds gives 1200 ticks; the first
        // run also waits one full period.
        long accrueTicks = getConfig().getLong("accrue-interval-seconds") * 20;
        // Minutes become ticks at 60 × 20 a minute, so 1 minute gives 1200 ticks.
        long upkeepTicks = getConfig().getLong("upkeep-interval-minutes") * 60 * 20;
        getServer().getScheduler().runTaskTimer(this, rent::accrue, accrueTicks, accrueTicks);
        getServer().getScheduler().runTaskTimer(this, this::upkeep, upkeepTicks, upkeepTicks);
    }

    @Override
    public void onDisable() {
        save();
    }

    public int rentPerInterval() { return getConfig().getInt("rent-per-interval"); }

    public RentLedger ledger() { return ledger; }

    public ClaimRegistry registry() { return registry; }

    private void upkeep() {
        // Hours become milliseconds to compare with suspension stamps taken from
        // System.currentTimeMillis; 2 hours gives 7,200,000.
        long graceMs = getConfig().getLong("grace-hours") * 3_600_000L;
        registry.sweep(ledger, System.currentTimeMillis(), graceMs, getConfig().getInt("floor-radius"));
        // Saving right after the sweep writes its state changes and debits without waiting for
        // disable.
        save();
    }

    private void save() {
        store.save(registry.claims(), registry.nextId(), ledger);
    }
}
