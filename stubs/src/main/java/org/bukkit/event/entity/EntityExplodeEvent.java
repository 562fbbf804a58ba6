// Stand-in for the Bukkit API, not the real one: an entity (TNT, a creeper) explodes.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

/**
 * Not cancellable here, unlike Bukkit's.
 */
public class EntityExplodeEvent extends Event {

    private final List<Block> blocks;

    public EntityExplodeEvent(List<Block> blocks) {
        this.blocks = blocks;
    }

    /** The blocks the explosion will destroy; handlers may take some out. */
    public List<Block> blockList() {
        return blocks;
    }
}
