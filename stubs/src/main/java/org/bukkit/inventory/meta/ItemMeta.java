// Stand-in for the Bukkit API, not the real one: what an item holds beside its material.
package org.bukkit.inventory.meta;

/**
 * Empty here, unlike Bukkit's.
 */
public interface ItemMeta {
}
