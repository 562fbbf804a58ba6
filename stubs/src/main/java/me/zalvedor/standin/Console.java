// Stand-in for the Minecraft server's console, not the real one: it loads a plug-in's jar into the
// stand-in server, reads lines until "stop" or the end of input, and does the host's part of each action.
package me.zalvedor.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.ShulkerBox;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BundleMeta;

public class Console {

    private final Server server;
    private final CommandSender sender;

    public Console(Server server) {
        this.server = server;
        this.sender = server::print;
    }

    /** Starts a server in the folder "run" with the plug-in jar named by the first argument. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("run"), System.out);
        URL jar = new File(args[0]).toURI().toURL();
        server.loadPlugin(new URLClassLoader(new URL[] {jar}, Console.class.getClassLoader()));
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // Input is read only until "stop" or its end.
        while ((line = in.readLine()) != null && console.execute(line)) {
            // each line is run by execute
        }
        server.stop();
    }

    /** Runs one console line and prints its outcome; false on "stop". */
    public boolean execute(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "stop" -> {
                    return false;
                }
                case "" -> {
                    // nothing typed
                }
                case "tab" -> {
                    List<String> options = server.tabComplete(sender, line.stripLeading().substring(3).stripLeading()
                            .replaceFirst("^/", ""));
                    server.print(options == null || options.isEmpty() ? "(no completions)" : String.join(" ", options));
                }
                case "join" -> server.print(server.join(words[1]).getName() + " joined the game");
                case "tp" -> {
                    Player player = player(words[1]);
                    player.teleport(new Location(server.getWorld(), Double.parseDouble(words[2]),
                            Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                    server.print("Teleported " + player.getName() + " to " + words[2] + " " + words[3] + " " + words[4]);
                }
                case "give" -> give(player(words[1]), stack(words), Arrays.copyOfRange(words, 4, words.length));
                case "drop" -> server.getWorld().dropItemNaturally(player(words[1]).getLocation(), stack(words));
                case "pickup" -> pickup(player(words[1]));
                case "click" -> moveIn(player(words[1]), stack(words), true);
                case "drag" -> moveIn(player(words[1]), stack(words), false);
                case "mine" -> mine(player(words[1]), material(words[2]));
                case "explode" -> explode("block".equals(words[1]), Arrays.copyOfRange(words, 2, words.length));
                // The scheduler moves only on a "tick" line, one step per tick asked for. A real
                // server ticks on its own, about twenty times a second.
                case "tick" -> {
                    int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int i = 0; i < ticks; i++) {
                        server.getScheduler().tick();
                    }
                }
                case "inv" -> inventory(player(words[1]));
                default -> {
                    if (!words[0].startsWith("/")) {
                        server.print("Unknown verb: " + words[0]);
                    } else if (!server.dispatchCommand(sender, line.trim().substring(1))) {
                        server.print("Unknown command: " + words[0]);
                    }
                }
            }
        } catch (RuntimeException e) {
            server.print("Could not run \"" + line.trim() + "\": " + e);
        }
        return true;
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " online");
        }
        return player;
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("no material " + name);
        }
        return material;
    }

    /** The stack that "<verb> <player> <MATERIAL> <n>" names. */
    private static ItemStack stack(String[] words) {
        return new ItemStack(material(words[2]), Integer.parseInt(words[3]));
    }

    /** Puts the stack into the player's inventory, inside each bundle or shulker box named, innermost first. */
    private void give(Player player, ItemStack stack, String[] containers) {
        ItemStack given = stack;
        String inside = "";
        for (String name : containers) {
            Material container = material(name);
            ItemStack content = given;
            given = new ItemStack(container, 1);
            if (container == Material.BUNDLE) {
                given.setItemMeta(new BundleMeta(new ArrayList<>(List.of(content))));
            } else if (container == Material.SHULKER_BOX) {
                ShulkerBox box = new ShulkerBox();
                box.getInventory().addItem(content);
                given.setItemMeta(new BlockStateMeta(box));
            } else {
                throw new IllegalArgumentException("a container is BUNDLE or SHULKER_BOX");
            }
            inside += " in a " + container;
        }
        boolean fitted = player.getInventory().addItem(given).isEmpty();
        server.print((fitted ? "Gave " : "No room for all of ") + stack.getAmount() + " " + stack.getType()
                + inside + " to " + player.getName());
    }

    /** The player picks up each item lying at their feet, unless a handler cancels it. */
    private void pickup(Player player) {
        // Items are picked up only on a "pickup" line. A real server lets players collect nearby
        // items by itself as they come close.
        for (Entity entity : player.getNearbyEntities(0.5, 0.5, 0.5)) {
            if (!(entity instanceof Item item)) {
                continue;
            }
            Material type = item.getItemStack().getType();
            int lying = item.getItemStack().getAmount();
            EntityPickupItemEvent event = new EntityPickupItemEvent(player, item);
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) {
                Map<Integer, ItemStack> notFitted = player.getInventory().addItem(item.getItemStack());
                if (notFitted.isEmpty()) {
                    item.remove();
                } else {
                    item.setItemStack(notFitted.get(0));
                }
            }
            int left = server.getWorld().getEntities().contains(item) ? item.getItemStack().getAmount() : 0;
            server.print(player.getName() + " picked up " + (lying - left) + " " + type + ", "
                    + left + " left on the ground");
        }
    }

    /** A shift-click of the stack from an open chest, or a drag of it, into the player's inventory. */
    private void moveIn(Player player, ItemStack stack, boolean click) {
        Event event = click ? new InventoryClickEvent(player, stack, null) : new InventoryDragEvent(player, stack);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.print("The move was cancelled");
            return;
        }
        int amount = stack.getAmount();
        Map<Integer, ItemStack> left = player.getInventory().addItem(stack);
        server.print("Moved " + (amount - (left.isEmpty() ? 0 : left.get(0).getAmount())) + " " + stack.getType()
                + " into " + player.getName() + "'s inventory");
    }

    /** The player breaks a block of that material beside them, unless a handler cancels it. */
    private void mine(Player player, Material type) {
        Location at = player.getLocation();
        Block block = new Block(type, new Location(at.getWorld(), at.getX() + 1, at.getY(), at.getZ()));
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.print("Breaking " + type + " was cancelled");
            return;
        }
        block.setType(Material.AIR);
        server.print(player.getName() + " broke " + type);
        if (event.isDropItems()) {
            // The drop is always one of the broken block itself. A real server drops what the
            // block yields for the tool, such as a diamond rather than diamond ore.
            server.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(type, 1));
        }
    }

    /** An explosion of an entity (TNT, a creeper) or of a block (a bed) over blocks of those materials. */
    private void explode(boolean ofBlock, String[] materials) {
        List<Block> blocks = new ArrayList<>();
        for (int i = 0; i < materials.length; i++) {
            blocks.add(new Block(material(materials[i]), new Location(server.getWorld(), i, 64, 10)));
        }
        Event event = ofBlock ? new BlockExplodeEvent(blocks) : new EntityExplodeEvent(blocks);
        server.getPluginManager().callEvent(event);
        List<String> destroyed = new ArrayList<>();
        if (!event.isCancelled()) {
            // Each block left in the list becomes air with no drops. A real explosion can drop
            // some of the blocks it destroys.
            for (Block block : blocks) {
                destroyed.add(block.getType().name());
                block.setType(Material.AIR);
            }
        }
        server.print("The explosion destroyed: " + (destroyed.isEmpty() ? "nothing" : String.join(", ", destroyed)));
    }

    /** Prints the player's items by material, those inside bundles and shulker boxes apart. */
    private void inventory(Player player) {
        List<ItemStack> slots = new ArrayList<>(Arrays.asList(player.getInventory().getStorageContents()));
        slots.addAll(Arrays.asList(player.getInventory().getArmorContents()));
        slots.add(player.getInventory().getItemInOffHand());
        Map<String, Integer> counts = new TreeMap<>();
        for (ItemStack stack : slots) {
            if (stack == null || stack.getType() == Material.AIR) {
                continue;
            }
            counts.merge(stack.getType().name(), stack.getAmount(), Integer::sum);
            List<ItemStack> inside = new ArrayList<>();
            if (stack.getItemMeta() instanceof BundleMeta bundle) {
                inside.addAll(bundle.getItems());
            } else if (stack.getItemMeta() instanceof BlockStateMeta meta && meta.getBlockState() instanceof ShulkerBox box) {
                inside.addAll(Arrays.asList(box.getInventory().getContents()));
            }
            for (ItemStack item : inside) {
                if (item != null) {
                    counts.merge(item.getType() + " in " + stack.getType(), item.getAmount(), Integer::sum);
                }
            }
        }
        List<String> lines = new ArrayList<>();
        counts.forEach((name, count) -> lines.add(name + " " + count));
        server.print(player.getName() + " holds: " + (lines.isEmpty() ? "nothing" : String.join(", ", lines)));
    }
}
