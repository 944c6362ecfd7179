// Stand-in for the Bukkit API: an explosion, with the blocks it will destroy.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.block.Block;

public final class EntityExplodeEvent {
    private final Location location;
    private final List<Block> blocks;

    public EntityExplodeEvent(Location location, List<Block> blocks) {
        this.location = location;
        this.blocks = blocks;
    }

    public Location getLocation() { return location; }

    public List<Block> blockList() { return blocks; }
}
