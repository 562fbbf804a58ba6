// Stand-in for the Bukkit API, not the real one: a block (a bed, say) explodes.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

/**
 * Not cancellable here, unlike Bukkit's.
 */
public class BlockExplodeEvent extends Event {

    private final List<Block> blocks;

    public BlockExplodeEvent(List<Block> blocks) {
        this.blocks = blocks;
    }

    /** The blocks the explosion will destroy; handlers may take some out. */
    public List<Block> blockList() {
        return blocks;
    }
}
