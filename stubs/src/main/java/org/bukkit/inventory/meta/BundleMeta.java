// Stand-in for the Bukkit API, not the real one: the items inside a bundle.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public class BundleMeta implements ItemMeta {

    private final List<ItemStack> items;

    public BundleMeta(List<ItemStack> items) {
        this.items = items;
    }

    public List<ItemStack> getItems() {
        return items;
    }
}
