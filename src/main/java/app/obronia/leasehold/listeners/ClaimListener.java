/*
 * Each block event first asks the registry whether another player's claim governs the block, and
 * cancels the event if so. Only a place or break that passes this check goes on to create or
 * remove a claim. A claim is created when the placed block's type matches the configured anchor
 * material. It is removed when its owner breaks its anchor. Explosions skip the ownership check
 * and spare every claimed block.
 */
package app.obronia.leasehold.listeners;

import app.obronia.leasehold.LeaseholdPlugin;
import app.obronia.leasehold.claim.Claim;
import app.obronia.leasehold.claim.ClaimRegistry;
import app.obronia.leasehold.claim.ClaimState;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

/**
 * Claims land where a player places the anchor block, releases it when the owner breaks the
 * anchor, and keeps other players and explosions from changing claimed blocks.
 */
public final class ClaimListener implements Listener {

    private final LeaseholdPlugin plugin;

    public ClaimListener(LeaseholdPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent e) {
        // Checking the guard first keeps a player from claiming inside another player's governed
        // land.
        if (guarded(e.getBlock(), e.getPlayer())) e.setCancelled(true);
        else if (e.getBlock().getType() == Material.matchMaterial(plugin.getConfig().getString("anchor"))) {
            claim(e.getBlock(), e.getPlayer().getUniqueId());
        }
    }

    @EventHandler
    public void onBreak(BlockBreakEvent e) {
        Block b = e.getBlock();
        // A null result here means the block anchors no claim.
        Claim anchored = plugin.registry().anchoredAt(b.getWorld().getUID(), b.getX(), b.getY(), b.getZ());
        if (guarded(b, e.getPlayer())) e.setCancelled(true);
        else if (anchored != null && anchored.owner.equals(e.getPlayer().getUniqueId())) plugin.registry().remove(anchored);
    }

    @EventHandler
    public void onExplode(EntityExplodeEvent e) {
        // No owner is checked here, so blocks in every claim are spared, the exploder's own
        // included.
        plugin.registry().spare(e.getLocation().getWorld().getUID(), e.blockList());
    }

    /** A new claim centred on the anchor block. */
    private void claim(Block b, UUID owner) {
        ClaimRegistry registry = plugin.registry();
        int radius = plugin.getConfig().getInt("claim-radius");
        // Arguments run left to right, so the id is taken and the owner's claims are counted
        // before the add. An owner's first claim gets priority 1 and the second gets 2. After a
        // removal, a new claim can share a priority with an existing one.
        registry.add(new Claim(registry.takeId(), owner, b.getWorld().getUID(), b.getX(), b.getY(), b.getZ(),
                radius, radius, plugin.getConfig().getInt("claim-rent"), (int) registry.countOf(owner) + 1,
                ClaimState.ACTIVE, 0, b.getType(), System.currentTimeMillis()));
    }

    /** Whether another player's claim governs the block. */
    private boolean guarded(Block b, Player p) {
        Claim governing = plugin.registry().governing(b.getWorld().getUID(), b.getX(), b.getY(), b.getZ());
        // Unclaimed land and the player's own governing claim both leave the block open.
        return governing != null && !governing.owner.equals(p.getUniqueId());
    }
}
