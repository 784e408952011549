// Stand-in for a Paper server console: loads the plug-in from plugin.yml with the data folder
// plugins/MultiBedRespawn/ under the current folder, makes the flat world "world", and turns
// typed player actions into the server's events, one tick after each.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * main loads the plug-in, then reads one command per line until input ends or a line says stop,
 * and runs as many scheduler ticks as run returns: N for tick N, one otherwise. Players live in a
 * name-keyed map from join to quit. join derives the UUID from the name, and its anonymous Player
 * prints messages, opened menus with their non-empty lore lines, and teleports. A runtime failure,
 * including a command naming an unknown player, prints the usage line and the loop goes on. The
 * plug-in is disabled at the end.
 */
public final class StubServer {
    private static final String USAGE = "usage: bed X Y Z FACING | break X Y Z | join NAME | click NAME X Y Z"
            + " | shiftclick NAME X Y Z | slot NAME N | close NAME | die NAME | respawn NAME | quit NAME"
            + " | tick N | stop";
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();
    private static final Map<String, Player> players = new HashMap<>();
    private static final World world = Bukkit.createWorld("world");

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        JavaPlugin plugin = Bukkit.loadPlugin(new File("."));
        System.out.println(USAGE);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.strip().equals("stop"); line = input.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            try {
                for (int ticks = run(line.strip().split("\\s+")); ticks > 0; ticks--) {
                    Bukkit.getScheduler().tick();
                }
            } catch (RuntimeException exception) {
                // An unknown command, a missing or bad number, or an unknown player.
                System.out.println(USAGE);
            }
        }
        Bukkit.disablePlugin(plugin);
    }

    /** Does what the server would for the command and gives the number of ticks to run after it. */
    private static int run(String[] words) {
        switch (words[0]) {
            case "bed" -> world.placeBed(number(words[1]), number(words[2]), number(words[3]),
                    BlockFace.valueOf(words[4].toUpperCase(Locale.ROOT)));
            case "break" -> world.setBlockData(number(words[1]), number(words[2]), number(words[3]),
                    new BlockData(Material.AIR));
            case "join" -> players.put(words[1], join(words[1]));
            case "click", "shiftclick" -> {
                Block block = world.getBlockAt(number(words[2]), number(words[3]), number(words[4]));
                Player player = players.get(words[1]);
                player.setSneaking(words[0].equals("shiftclick"));
                player.interact(Action.RIGHT_CLICK_BLOCK, EquipmentSlot.HAND, block);
            }
            case "slot" -> players.get(words[1]).clickSlot(number(words[2]));
            case "close" -> players.get(words[1]).closeInventory();
            case "die" -> players.get(words[1]).die();
            case "respawn" -> players.get(words[1]).respawn();
            case "quit" -> players.remove(words[1]).quit();
            case "tick" -> {
                return number(words[1]);
            }
            default -> throw new IllegalArgumentException(words[0]);
        }
        return 1;
    }

    private static int number(String word) {
        return Integer.parseInt(word);
    }

    /** The same name always gives the same UUID, so beds.yml finds the player's beds after a restart. */
    private static Player join(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return new Player(uuid) {
            @Override
            public void sendMessage(Component message) {
                super.sendMessage(message);
                System.out.println(name + ": " + PLAIN.serialize(message));
            }

            @Override
            public InventoryView openInventory(Inventory inventory) {
                System.out.println(name + " sees the menu \"" + PLAIN.serialize(inventory.title()) + "\"");
                for (int slot = 0; slot < inventory.getSize(); slot++) {
                    ItemStack item = inventory.getItem(slot);
                    if (item != null) {
                        String lore = item.getItemMeta().lore().stream().map(PLAIN::serialize)
                                .filter(text -> !text.isEmpty()).collect(Collectors.joining(", "));
                        System.out.println("  slot " + slot + ": " + PLAIN.serialize(item.getItemMeta().displayName())
                                + (lore.isEmpty() ? "" : " (" + lore + ")"));
                    }
                }
                return super.openInventory(inventory);
            }

            @Override
            public boolean teleport(Location location) {
                System.out.println(name + " is teleported to " + location.getWorld().getName() + " "
                        + location.getX() + " " + location.getY() + " " + location.getZ());
                return super.teleport(location);
            }
        };
    }
}
