// Stand-in for the Bukkit API, not the real one: the block state (a shulker box's, say) inside an item.
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

public class BlockStateMeta implements ItemMeta {

    private final BlockState blockState;

    public BlockStateMeta(BlockState blockState) {
        this.blockState = blockState;
    }

    public boolean hasBlockState() {
        return blockState != null;
    }

    public BlockState getBlockState() {
        return blockState;
    }
}
