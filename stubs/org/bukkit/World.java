// Stand-in for the Bukkit API: a world, named here by its UID alone.
package org.bukkit;

import java.util.UUID;

public record World(UUID getUID) { }
