// Stand-in for the Bukkit API, not the real one: a stack of items, up to 64.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    /** How many items one slot holds. */
    public static final int MAX_STACK_SIZE = 64;

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    public ItemMeta getItemMeta() {
        return meta;
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta;
    }

    /** True when the two stack together: the same material, and neither holds anything. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && meta == null && other.meta == null;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta;
        return copy;
    }
}
