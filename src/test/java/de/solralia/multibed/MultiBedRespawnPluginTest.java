/*
 * Drives the plug-in end to end through the stubs. Each test gets a fresh server folder, a world
 * with two north-facing beds and a newly loaded plug-in, then acts as one player: clicking blocks
 * and menu slots, dying, respawning and ticking the scheduler. Results are read back from the open
 * top inventory and the received messages, both turned to plain text, and from beds.yml, which
 * beds() reloads from disk on every call. The stub disable drops every listener and task, so
 * restart() and the after-each disable keep handlers from leaking between tests.
 */
package de.solralia.multibed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test loads the plug-in from plugin.yml as a server does and acts as a player. */
class MultiBedRespawnPluginTest {
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();
    private static final String SAVED = "Saved this bed as Bed 9.";
    private static final String REMOVED = "That bed is gone and was removed.";

    /**
     * JUnit makes a new empty folder for each test, so config.yml and beds.yml start absent;
     * file() resolves them under plugins/MultiBedRespawn/.
     */
    @TempDir
    File server;
    private World world;
    private JavaPlugin plugin;
    private final Player alex = new Player(UUID.randomUUID());
    /**
     * YAML path prefix for Alex's beds, so slots + "9.x" reads players.<uuid>.slots.9.x.
     */
    private final String slots = "players." + alex.getUniqueId() + ".slots.";

    @BeforeEach
    void start() throws Exception {
        world = Bukkit.createWorld("world");
        // Each bed's foot is at z 0 and, since it faces north, its head is at z -1, both at y 64
        // on the stone ground.
        world.placeBed(3, 64, 0, BlockFace.NORTH);
        world.placeBed(5, 64, 0, BlockFace.NORTH);
        plugin = Bukkit.loadPlugin(server);
    }

    @AfterEach
    void stop() {
        // Disabling also swaps in a new PluginManager and scheduler, so nothing from this test's
        // plug-in reacts in the next one.
        Bukkit.disablePlugin(plugin);
    }

    @Test
    void enableWritesConfigAndBedsAreSavedOnTimerAndDisable() {
        assertTrue(file("config.yml").isFile());
        click(3, 64, 0, false);
        // The delete succeeding shows the right-click wrote beds.yml at once; from here the file
        // stays gone until something writes it again.
        assertTrue(file("beds.yml").delete());
        // 5999 ticks are not enough for the periodic save, but the next single tick is.
        ticks(5999);
        assertFalse(file("beds.yml").exists());
        ticks(1);
        assertTrue(file("beds.yml").delete());
        Bukkit.disablePlugin(plugin);
        assertTrue(file("beds.yml").exists());
    }

    @Test
    void rightClickOnEitherHalfSavesTheQuickBedOnce() {
        // A click on the head half, at z -1, stores the foot's position, z 0, as Bed 9.
        click(3, 64, -1, false);
        assertEquals(0, beds().getInt(slots + "9.z"));
        assertEquals("world", beds().getString(slots + "9.world"));
        assertTrue(file("beds.yml").delete());
        // Clicking the same bed again only answers that it is already Bed 9 and writes nothing,
        // which the missing file checks at the end.
        click(3, 64, 0, false);
        // An off-hand click, a left-click and a click on the stone under a bed must all be
        // ignored, since the message list at the end holds only two entries.
        alex.interact(Action.RIGHT_CLICK_BLOCK, EquipmentSlot.OFF_HAND, world.getBlockAt(5, 64, 0));
        alex.interact(Action.LEFT_CLICK_BLOCK, EquipmentSlot.HAND, world.getBlockAt(5, 64, 0));
        click(5, 63, 0, false);
        // With another listener cancelling the click, the bed at x 5 is expected to be neither
        // saved nor answered.
        Bukkit.getPluginManager().registerEvents(new Deny(), plugin);
        click(5, 64, 0, false);
        assertEquals(List.of(SAVED, "This bed is already Bed 9."), messages());
        assertFalse(file("beds.yml").exists());
    }

    @Test
    void shiftClickSavesOrSwapsBedsOneToEight() {
        // The sneak-click is cancelled and opens the menu, where an empty bed slot shows a light
        // gray pane and slot 8 a barrier.
        assertTrue(click(3, 64, 0, true).isCancelled());
        assertEquals(Material.LIGHT_GRAY_STAINED_GLASS_PANE, menu().getItem(0).getType());
        assertEquals(Material.BARRIER, menu().getItem(8).getType());
        alex.clickSlot(0);
        click(5, 64, 0, true);
        assertEquals("Bed 1 [World: world, X: 3  Y: 64  Z: 0, , Click to replace this bed]", cell(0));
        alex.clickSlot(1);
        // Picking Bed 2 for the bed already in Bed 1 swaps them, so x 5 ends in slot 1 and x 3 in
        // slot 2.
        click(3, 64, 0, true);
        alex.clickSlot(1);
        assertEquals(5, beds().getInt(slots + "1.x"));
        assertEquals(3, beds().getInt(slots + "2.x"));
        click(3, 64, 0, true);
        alex.closeInventory();
        click(3, 64, 0, true);
        // Breaking the bed while its menu is open makes the next pick fail and close the menu; a
        // null holder means the player's own inventory is back.
        air(3, 64, 0);
        alex.clickSlot(4);
        assertNull(menu().getHolder());
        assertEquals(List.of("Saved this bed as Bed 1.", "Saved this bed as Bed 2.", "Swapped this bed with Bed 2.",
                "Nothing was changed.", "The new bed is gone."), messages());
    }

    @Test
    void respawnOpensTheBedMenuUntilABedIsChosen() {
        click(3, 64, 0, false);
        alex.die();
        // The bed menu is not open in the respawn event itself, only one tick later.
        alex.respawn();
        assertNull(menu().getHolder());
        ticks(1);
        assertEquals("Choose a bed", PLAIN.serialize(menu().title()));
        assertEquals("Bed 9 (Quick) [World: world, X: 3  Y: 64  Z: 0, , Click to respawn here]", cell(8));
        // Closing the choice menu without a pick reopens it on the next tick, which the slot click
        // below needs.
        alex.closeInventory();
        ticks(1);
        alex.clickSlot(8);
        assertNull(menu().getHolder());
        // 3.5 65.01 0.5 is the centre of the block above the foot at (3, 64, 0), raised by 0.01.
        assertEquals("3.5 65.01 0.5", at(alex.getLocation()));
        alex.die();
        air(3, 64, 0);
        alex.respawn();
        assertEquals(List.of(SAVED, "You have no beds left."), messages());
    }

    @Test
    void quitDropsThePendingChoiceButKeepsTheBeds() {
        click(3, 64, 0, false);
        alex.die();
        // The quit drops the pending choice: a Player object with the same UUID gets no menu after
        // this respawn, but does after a new death.
        alex.quit();
        Player back = new Player(alex.getUniqueId());
        back.respawn();
        ticks(1);
        assertNull(back.getOpenInventory().getTopInventory().getHolder());
        back.die();
        back.respawn();
        ticks(1);
        assertNotNull(back.getOpenInventory().getTopInventory().getHolder());
    }

    @Test
    void bedsSurviveARestart() throws Exception {
        click(3, 64, 0, true);
        alex.clickSlot(2);
        click(5, 64, 0, false);
        assertEquals(5, beds().getInt(slots + "9.x"));
        // A null text reloads the beds.yml just written, so this checks the load path only.
        restart("beds.yml", null);
        respawn();
        assertEquals("Bed 3 [World: world, X: 3  Y: 64  Z: 0, , Click to respawn here]", cell(2));
        assertEquals("Bed 9 (Quick) [World: world, X: 5  Y: 64  Z: 0, , Click to respawn here]", cell(8));
    }

    @Test
    void textsComeFromConfigAsMiniMessage() throws Exception {
        // The plug-in is expected to use this config.yml; keys left out keep their default texts,
        // as the lore in cell(3) shows.
        restart("config.yml", "menu-title: '<red>Pick one'\nmessages:\n  quick-bed-saved: ' '\n"
                + "  bed-replaced: '<b>Slot {number}</b>'\n");
        // The world name holds a MiniMessage tag that must show literally in the lore, unlike
        // texts from config.
        World odd = Bukkit.createWorld("<red>odd");
        odd.placeBed(0, 64, 0, BlockFace.NORTH);
        // This right-click saves the quick bed, whose message is configured as a single space; no
        // message at all is expected for it.
        alex.interact(Action.RIGHT_CLICK_BLOCK, EquipmentSlot.HAND, odd.getBlockAt(0, 64, 0));
        alex.setSneaking(true);
        alex.interact(Action.RIGHT_CLICK_BLOCK, EquipmentSlot.HAND, odd.getBlockAt(0, 64, 0));
        alex.clickSlot(3);
        respawn();
        assertEquals("Pick one", PLAIN.serialize(menu().title()));
        assertEquals("Bed 4 [World: <red>odd, X: 0  Y: 64  Z: 0, , Click to respawn here]", cell(3));
        // {number} became 4 for slot 3, and the bold tag is gone in plain text.
        assertEquals(List.of("Slot 4"), messages());
    }

    @Test
    void safeSpotIsTheFirstFreeSideElseAboveTheBed() {
        world.placeBed(10, 64, -3, BlockFace.NORTH);
        click(10, 64, -3, false);
        // Stone at y 65 over the 3 by 3 blocks round the foot at (10, 64, -3), leaving only (11,
        // 65, -3) open.
        for (int x = 9; x <= 11; x++) {
            for (int z = -4; z <= -2; z++) {
                if (x != 11 || z != -3) {
                    world.setBlockData(x, 65, z, new BlockData(Material.STONE));
                }
            }
        }
        // floor(-2.5) is -3, so the spot is block (11, 64, -3), east of the foot, whose block
        // above stayed free.
        assertEquals("11.5 64.01 -2.5", respawnAndPickQuickBed());
        world.setBlockData(11, 65, -3, new BlockData(Material.STONE));
        // With that last block filled, the player is put above the foot block instead, at y 65.1.
        assertEquals("10.5 65.1 -2.5", respawnAndPickQuickBed());
    }

    @Test
    void replacementMenuOverwritesKeepsOwnSlotAndIgnoresOtherClicks() {
        click(3, 64, 0, true);
        alex.clickSlot(0);
        click(3, 64, 0, true);
        // Picking the bed's own slot reports a swap but leaves x 3 in Bed 1.
        alex.clickSlot(0);
        assertEquals(3, beds().getInt(slots + "1.x"));
        click(3, 64, 0, true);
        // Raw slot 20 lies past the menu's size, in the player's own inventory; the click is
        // cancelled and the menu stays open.
        assertTrue(alex.clickSlot(20).isCancelled());
        assertNotNull(menu().getHolder());
        alex.clickSlot(8);
        click(5, 64, 0, true);
        // Choosing an occupied slot for another bed overwrites it and reports it as saved.
        alex.clickSlot(0);
        assertEquals(5, beds().getInt(slots + "1.x"));
        assertEquals(List.of("Saved this bed as Bed 1.", "Swapped this bed with Bed 1.", "Nothing was changed.",
                "Saved this bed as Bed 1."), messages());
    }

    @Test
    void vanishedBedsAreClearedFromTheBedMenu() {
        click(3, 64, 0, true);
        alex.clickSlot(0);
        click(5, 64, 0, false);
        alex.getMessages().clear();
        respawn();
        air(3, 64, 0);
        // The bed in slot 0 was broken after the menu opened, so picking it removes it and empties
        // that cell instead of teleporting.
        alex.clickSlot(0);
        assertNull(menu().getItem(0));
        assertNotNull(menu().getItem(8));
        Inventory redrawn = menu();
        ticks(1);
        // The same Inventory object is still shown a tick later, so the cell was cleared in place
        // and no new menu was opened.
        assertSame(redrawn, menu());
        air(5, 64, 0);
        // Picking the last bed after it is gone leaves no beds, so after a tick the menu is closed
        // and the player never moved, with location still null.
        alex.clickSlot(8);
        ticks(1);
        assertNull(menu().getHolder());
        assertNull(alex.getLocation());
        assertEquals(List.of(REMOVED, REMOVED), messages());
    }

    @Test
    void bedsFileReadsTheOldListAndSkipsBadKeysAndUnloadedWorlds() throws Exception {
        UUID bob = UUID.randomUUID();
        // Alex's entries use the old list form, numbered from 1 by position; the nether entries
        // are dropped because no world of that name exists, leaving slots 1 and 3 for Alex and
        // slot 2 for Bob.
        restart("beds.yml", "players:\n  " + alex.getUniqueId() + ":\n"
                + "  - {world: world, x: 1, y: 64, z: 0}\n  - {world: nether, x: 2, y: 64, z: 0}\n"
                + "  - {world: world, x: 3, y: 64, z: 0}\n  not-a-uuid: []\n"
                + "  " + bob + ":\n    slots:\n      2: {world: world, x: 4, y: 64, z: 0}\n"
                + "      3: {world: nether, x: 5, y: 64, z: 0}\n");
        // Disabling saves, so the file is read back in the slots form.
        Bukkit.disablePlugin(plugin);
        assertEquals(Set.of("1", "3"), beds().getConfigurationSection(slots).getKeys(false));
        assertEquals(Set.of("2"), beds().getConfigurationSection("players." + bob + ".slots").getKeys(false));
        assertNull(beds().get("players.not-a-uuid"));
    }

    private File file(String name) {
        return new File(server, "plugins/MultiBedRespawn/" + name);
    }

    private YamlConfiguration beds() {
        // A missing file gives an empty configuration in the stub, so getInt then returns 0.
        return YamlConfiguration.loadConfiguration(file("beds.yml"));
    }

    /** Stops the plug-in, writes the file unless text is null, and loads it again. */
    private void restart(String name, String text) throws Exception {
        Bukkit.disablePlugin(plugin);
        if (text != null) {
            Files.writeString(file(name).toPath(), text);
        }
        plugin = Bukkit.loadPlugin(server);
    }

    private PlayerInteractEvent click(int x, int y, int z, boolean sneaking) {
        // Sneaking is set on every call so a previous shift-click does not carry over.
        alex.setSneaking(sneaking);
        return alex.interact(Action.RIGHT_CLICK_BLOCK, EquipmentSlot.HAND, world.getBlockAt(x, y, z));
    }

    private void air(int x, int y, int z) {
        world.setBlockData(x, y, z, new BlockData(Material.AIR));
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            Bukkit.getScheduler().tick();
        }
    }

    private void respawn() {
        alex.die();
        alex.respawn();
        // One tick lets the delayed menu open.
        ticks(1);
    }

    private String respawnAndPickQuickBed() {
        respawn();
        // Raw slot 8 holds Bed 9, the quick bed.
        alex.clickSlot(8);
        return at(alex.getLocation());
    }

    private Inventory menu() {
        // This is the plug-in's menu when one is open; otherwise it is the player's own inventory,
        // whose holder is null.
        return alex.getOpenInventory().getTopInventory();
    }

    private String cell(int slot) {
        ItemMeta meta = menu().getItem(slot).getItemMeta();
        // Gives the display name, a space, then the lore lines as a list, so an empty line shows
        // as ", ,".
        return PLAIN.serialize(meta.displayName()) + " " + meta.lore().stream().map(PLAIN::serialize).toList();
    }

    private List<String> messages() {
        return alex.getMessages().stream().map(PLAIN::serialize).toList();
    }

    private static String at(Location location) {
        return location.getX() + " " + location.getY() + " " + location.getZ();
    }

    /** Another plug-in that denies every click on a block, as in a protected area. */
    public static class Deny implements Listener {
        @EventHandler
        public void onInteract(PlayerInteractEvent event) {
            event.setCancelled(true);
        }
    }
}
