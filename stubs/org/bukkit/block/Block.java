// Stand-in for the Bukkit API: one block of a world, its parts named as the API's getters.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public record Block(World getWorld, int getX, int getY, int getZ, Material getType) { }
