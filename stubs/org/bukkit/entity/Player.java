// Stand-in for the Bukkit API: an online player.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;

public final class Player {
    private final UUID uuid;
    private Location location;

    public Player(UUID uuid, Location location) {
        this.uuid = uuid;
        this.location = location;
    }

    public UUID getUniqueId() { return uuid; }

    public Location getLocation() { return location; }

    /**
     * Only sets the location, firing no PlayerTeleportEvent as Bukkit does.
     */
    public void teleport(Location to) { location = to; }
}
