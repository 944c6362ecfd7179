// Stand-in for the Bukkit API: the blocks the plug-in and its tries use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    LODESTONE, STONE;

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
