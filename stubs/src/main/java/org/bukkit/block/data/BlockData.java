// Stand-in for the Bukkit API, not the real one: a block's look, which the stand-in does not draw.
package org.bukkit.block.data;

public class BlockData {
}
