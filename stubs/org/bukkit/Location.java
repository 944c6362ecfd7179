// Stand-in for the Bukkit API: a block position in a world, its parts named as the API's getters.
package org.bukkit;

public record Location(World getWorld, int getBlockX, int getBlockY, int getBlockZ) { }
