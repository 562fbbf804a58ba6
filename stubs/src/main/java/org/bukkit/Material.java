// Stand-in for the Bukkit API, not the real one: the materials the plug-in names and a few items.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, COBWEB, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, GOLD_ORE, DEEPSLATE_GOLD_ORE, NETHER_GOLD_ORE,
    DIAMOND, IRON_INGOT, TNT, ENDER_PEARL, BUNDLE, SHULKER_BOX;

    /** Finds a material by name, in any case; null when there is none. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
