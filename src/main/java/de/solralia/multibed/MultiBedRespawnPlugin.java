/*
 * Lets each player keep up to nine bed locations and pick one of them after dying. Sneaking
 * right-clicks open a menu that stores a bed in a permanent slot or swaps it with another. Plain
 * right-clicks fill the quick slot. A death with at least one valid bed flags the player in
 * awaitingChoice, and respawning opens a bed menu one tick later; clicking an icon teleports the
 * player next to that bed and clears the flag, while closing the menu early reopens it. The arrays
 * in bedsByPlayer are edited in place and written to beds.yml after each change, every 6000 ticks
 * and on disable.
 */
package de.solralia.multibed;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Bed;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * The plugin stores Beds 1-8 separately. A normal right-click updates Bed 9,
 * while Shift-right-click opens a chooser to swap or save Beds 1-8.
 */
public final class MultiBedRespawnPlugin extends JavaPlugin implements Listener {
    /**
     * Length of every player's slot array and of both menus; indices 0-7 are permanent slots and
     * index 8 is the quick slot.
     */
    private static final int TOTAL_SLOTS = 9;
    private static final int PERMANENT_SLOTS = 8;
    /**
     * Index 8, the last array index; in the replacement menu this same index holds the Cancel
     * barrier, which is why the click handler tests raw against PERMANENT_SLOTS.
     */
    private static final int QUICK_SLOT = PERMANENT_SLOTS;

    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    /**
     * Each array has TOTAL_SLOTS entries, and null means an empty slot. Handlers mutate these
     * arrays directly, so saveBeds sees changes without a put.
     */
    private final Map<UUID, SavedBed[]> bedsByPlayer = new HashMap<>();
    /**
     * Players who died with a valid bed and have not chosen yet; while a UUID is here, closing the
     * bed menu reopens it. finishChoice and onQuit clear it.
     */
    private final Set<UUID> awaitingChoice = new HashSet<>();
    /**
     * Bed clicked while sneaking, kept from opening the replacement menu until a slot click,
     * Cancel or close.
     */
    private final Map<UUID, PendingReplacement> pendingReplacement = new HashMap<>();

    private File bedsFile;
    private YamlConfiguration bedsConfig;
    private BukkitTask autosaveTask;

    @Override
    public void onEnable() {
        // Messages and the menu title are read from this config later, with fallbacks where a
        // default is given.
        saveDefaultConfig();
        // readBed resolves worlds by name, so only beds in worlds already loaded at this point
        // survive loading.
        loadBeds();

        Bukkit.getPluginManager().registerEvents(this, this);
        // 6000 ticks is five minutes at 20 ticks per second; the sync timer runs saveBeds on the
        // main thread like the event handlers.
        autosaveTask = Bukkit.getScheduler().runTaskTimer(this, this::saveBeds, 6000L, 6000L);

        getLogger().info("MultiBedRespawn enabled. Shift-right-click saves Beds 1-8; normal right-click updates Bed 9.");
    }

    @Override
    public void onDisable() {
        // The field stays null if enabling stopped before the timer was scheduled.
        if (autosaveTask != null) {
            autosaveTask.cancel();
        }
        // Writes the in-memory slots one last time after the timer is stopped.
        saveBeds();
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBedRightClick(PlayerInteractEvent event) {
        // Only the main-hand right-click on a block is handled, so one click is not processed once
        // per hand. A click another plug-in denied saves no bed.
        if (event.getHand() != EquipmentSlot.HAND
                || event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        Block clickedBlock = event.getClickedBlock();
        // The Bed block data type matches every bed color and both halves.
        if (clickedBlock == null || !(clickedBlock.getBlockData() instanceof Bed)) {
            return;
        }

        Player player = event.getPlayer();
        // Both halves of one bed map to the foot block, so clicking either half is treated as the
        // same bed.
        Location bedLocation = normalizeBedLocation(clickedBlock.getLocation());

        if (player.isSneaking()) {
            // Cancelling stops the normal bed use for the sneaking click, so only the menu opens.
            event.setCancelled(true);
            SavedBed[] slots = slots(player.getUniqueId());
            // Yields -1 when the bed is not in slots 0-7; the quick slot is never searched.
            int sourceSlot = findPermanentSlot(slots, bedLocation);
            // Replaces any earlier pending bed of this player.
            pendingReplacement.put(player.getUniqueId(), new PendingReplacement(bedLocation, sourceSlot));
            openReplacementMenu(player);
            return;
        }

        // A normal bed click is not cancelled; it is only additionally saved
        // to the quick slot.
        setQuickBed(player, bedLocation);
    }

    /**
     * Saves the clicked bed into index 8 and writes the whole file at once.
     */
    private void setQuickBed(Player player, Location bedLocation) {
        SavedBed[] slots = slots(player.getUniqueId());
        // Clicking the same bed twice: the second click finds the same block and only sends a
        // message, with no file write.
        if (slots[QUICK_SLOT] != null && sameBlock(slots[QUICK_SLOT].location(), bedLocation)) {
            sendConfiguredMessage(player, "messages.quick-bed-already-saved", Map.of());
            return;
        }

        slots[QUICK_SLOT] = new SavedBed(bedLocation);
        saveBeds();
        sendConfiguredMessage(player, "messages.quick-bed-saved", Map.of());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        UUID uuid = event.getEntity().getUniqueId();
        // Pruning first means a player whose beds were all broken is not flagged.
        removeInvalidBeds(uuid);
        if (hasAnyBed(uuid)) {
            awaitingChoice.add(uuid);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Only players flagged at death get the menu; everyone else respawns untouched.
        if (!awaitingChoice.contains(uuid)) {
            return;
        }

        // Beds may have been broken between death and respawn, so validity is checked again.
        removeInvalidBeds(uuid);
        if (!hasAnyBed(uuid)) {
            awaitingChoice.remove(uuid);
            sendConfiguredMessage(player, "messages.no-valid-beds", Map.of());
            return;
        }

        // The respawn location is left as it is; the menu opens on the next tick, after the event,
        // and rechecks online state and the flag because either may change in between.
        Bukkit.getScheduler().runTask(this, () -> {
            if (player.isOnline() && awaitingChoice.contains(uuid)) {
                openBedMenu(player);
            }
        });
    }

    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();

        // Every click is cancelled while this menu is on top, including clicks in the player's own
        // inventory below, so no item can be moved.
        if (top.getHolder() instanceof ReplacementMenuHolder holder) {
            event.setCancelled(true);
            // Only the player the holder was made for may act on the menu.
            if (!(event.getWhoClicked() instanceof Player player)
                    || !holder.playerId().equals(player.getUniqueId())) {
                return;
            }

            int raw = event.getRawSlot();
            // Raw slots at or beyond the top size belong to the player's own inventory.
            if (raw < 0 || raw >= top.getSize()) {
                return;
            }

            if (raw == PERMANENT_SLOTS) {
                // The pending entry is removed before closing, so the close handler finds nothing
                // and sends no second cancel message.
                pendingReplacement.remove(player.getUniqueId());
                player.closeInventory();
                sendConfiguredMessage(player, "messages.replacement-cancelled", Map.of());
                return;
            }

            if (raw < 0 || raw >= PERMANENT_SLOTS) {
                return;
            }

            PendingReplacement pending = pendingReplacement.get(player.getUniqueId());
            // The new bed may have been broken while the menu was open.
            if (pending == null || !isBedStillPresent(pending.location())) {
                pendingReplacement.remove(player.getUniqueId());
                player.closeInventory();
                sendConfiguredMessage(player, "messages.new-bed-missing", Map.of());
                return;
            }

            SavedBed[] slots = slots(player.getUniqueId());
            int sourceSlot = pending.sourceSlot();
            // Example: bed already in Bed 2 (sourceSlot 1), click Bed 5 (raw 4): indices 1 and 4
            // trade contents, and if Bed 5 was empty, Bed 2 becomes empty. Clicking its own slot
            // leaves the array unchanged.
            if (sourceSlot >= 0 && sourceSlot < PERMANENT_SLOTS) {
                SavedBed temporary = slots[raw];
                slots[raw] = slots[sourceSlot];
                slots[sourceSlot] = temporary;
            } else {
                // An unsaved bed overwrites whatever was in the clicked slot.
                slots[raw] = new SavedBed(pending.location());
            }

            // Removed before closeInventory for the same reason as with Cancel.
            pendingReplacement.remove(player.getUniqueId());
            saveBeds();
            player.closeInventory();
            sendConfiguredMessage(player,
                    sourceSlot >= 0 ? "messages.beds-swapped" : "messages.bed-replaced",
                    Map.of("number", String.valueOf(raw + 1)));
            return;
        }

        if (top.getHolder() instanceof BedMenuHolder holder) {
            event.setCancelled(true);
            if (!(event.getWhoClicked() instanceof Player player)
                    || !holder.playerId().equals(player.getUniqueId())) {
                return;
            }

            int raw = event.getRawSlot();
            // The bed menu has nine slots; higher raw slots are the player's inventory.
            if (raw < 0 || raw >= TOTAL_SLOTS) {
                return;
            }

            SavedBed[] slots = slots(player.getUniqueId());
            SavedBed selected = slots[raw];
            if (selected == null) {
                return;
            }

            // Null only when the bed block is gone.
            Location destination = findSafeDestination(selected.location());
            if (destination == null) {
                // The vanished bed is dropped, and the menu is redrawn from the remaining slots.
                slots[raw] = null;
                saveBeds();
                sendConfiguredMessage(player, "messages.bed-removed", Map.of());
                if (!hasAnyBed(player.getUniqueId())) {
                    // With no beds left, the menu closes without a teleport and the player stays
                    // at the normal respawn point.
                    finishChoice(player, null);
                } else {
                    openBedMenu(player);
                }
                return;
            }

            // finishChoice clears the flag before closing, so the close handler does not reopen
            // the menu.
            finishChoice(player, destination);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }

        if (event.getView().getTopInventory().getHolder() instanceof ReplacementMenuHolder) {
            // A non-null removal means the menu was closed without a slot click, e.g. with Escape.
            if (pendingReplacement.remove(player.getUniqueId()) != null) {
                sendConfiguredMessage(player, "messages.replacement-cancelled", Map.of());
            }
            return;
        }

        if (event.getView().getTopInventory().getHolder() instanceof BedMenuHolder
                && awaitingChoice.contains(player.getUniqueId())) {
            // Reopening is deferred a tick rather than done inside the close event. A redraw also
            // closes the old menu, and then the new one is already open.
            Bukkit.getScheduler().runTask(this, () -> {
                if (player.isOnline() && awaitingChoice.contains(player.getUniqueId())
                        && !(player.getOpenInventory().getTopInventory().getHolder() instanceof BedMenuHolder)) {
                    openBedMenu(player);
                }
            });
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // A player who quits before choosing gets no menu after rejoining; saved beds stay in
        // bedsByPlayer.
        awaitingChoice.remove(uuid);
        pendingReplacement.remove(uuid);
    }

    private void openBedMenu(Player player) {
        // Broken beds are pruned before drawing; if none remain the choice ends without a
        // teleport.
        removeInvalidBeds(player.getUniqueId());
        if (!hasAnyBed(player.getUniqueId())) {
            finishChoice(player, null);
            sendConfiguredMessage(player, "messages.no-valid-beds", Map.of());
            return;
        }

        // The configured title is MiniMessage text, with a plain fallback when the key is missing.
        Component title = miniMessage.deserialize(getConfig().getString("menu-title", "Choose a bed"));
        BedMenuHolder holder = new BedMenuHolder(player.getUniqueId());
        Inventory inventory = Bukkit.createInventory(holder, TOTAL_SLOTS, title);
        // The holder must get the inventory after creation; its getInventory throws until this
        // call.
        holder.setInventory(inventory);

        SavedBed[] slots = slots(player.getUniqueId());
        // Empty slots stay blank, and the click handler ignores them.
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            if (slots[i] != null) {
                inventory.setItem(i, createBedIcon(slots[i], i));
            }
        }
        player.openInventory(inventory);
    }

    private void openReplacementMenu(Player player) {
        PendingReplacement pending = pendingReplacement.get(player.getUniqueId());
        if (pending == null || !isBedStillPresent(pending.location())) {
            pendingReplacement.remove(player.getUniqueId());
            return;
        }

        Component title = Component.text(" ");
        ReplacementMenuHolder holder = new ReplacementMenuHolder(player.getUniqueId());
        Inventory inventory = Bukkit.createInventory(holder, TOTAL_SLOTS, title);
        holder.setInventory(inventory);

        SavedBed[] slots = slots(player.getUniqueId());
        // Only slots 0-7 are offered; index 8 receives the Cancel button below.
        for (int i = 0; i < PERMANENT_SLOTS; i++) {
            if (slots[i] == null) {
                inventory.setItem(i, createEmptySlotIcon(i));
            } else {
                inventory.setItem(i, createReplacementIcon(slots[i], i));
            }
        }

        ItemStack cancel = new ItemStack(Material.BARRIER);
        ItemMeta cancelMeta = cancel.getItemMeta();
        cancelMeta.displayName(miniMessage.deserialize("<red>Cancel</red>"));
        cancel.setItemMeta(cancelMeta);
        inventory.setItem(QUICK_SLOT, cancel);

        player.openInventory(inventory);
    }

    /**
     * Pane for an empty permanent slot, labelled with its 1-based number.
     */
    private ItemStack createEmptySlotIcon(int index) {
        ItemStack item = new ItemStack(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(miniMessage.deserialize("<yellow>Bed " + (index + 1) + "</yellow>"));
        meta.lore(List.of(Component.empty(),
                miniMessage.deserialize("<green>Click to save the new bed here</green>")));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createReplacementIcon(SavedBed savedBed, int index) {
        // The icon uses the stored bed's block type via bedMaterial.
        ItemStack item = new ItemStack(bedMaterial(savedBed));
        ItemMeta meta = item.getItemMeta();
        meta.displayName(miniMessage.deserialize("<yellow>Bed " + (index + 1) + "</yellow>"));

        Location location = savedBed.location();
        meta.lore(List.of(
                miniMessage.deserialize("<gray>World: <white>" + escape(location.getWorld().getName()) + "</white></gray>"),
                miniMessage.deserialize("<gray>X: <white>" + location.getBlockX()
                        + "</white>  Y: <white>" + location.getBlockY()
                        + "</white>  Z: <white>" + location.getBlockZ() + "</white></gray>"),
                Component.empty(),
                miniMessage.deserialize("<red>Click to replace this bed</red>")));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createBedIcon(SavedBed savedBed, int index) {
        ItemStack item = new ItemStack(bedMaterial(savedBed));
        ItemMeta meta = item.getItemMeta();

        // Index 8 gets the quick label; others show index + 1, e.g. index 0 is "Bed 1".
        String name = index == QUICK_SLOT
                ? "<aqua>Bed 9 (Quick)</aqua>"
                : "<yellow>Bed " + (index + 1) + "</yellow>";
        meta.displayName(miniMessage.deserialize(name));

        Location location = savedBed.location();
        meta.lore(List.of(
                miniMessage.deserialize("<gray>World: <white>" + escape(location.getWorld().getName()) + "</white></gray>"),
                miniMessage.deserialize("<gray>X: <white>" + location.getBlockX()
                        + "</white>  Y: <white>" + location.getBlockY()
                        + "</white>  Z: <white>" + location.getBlockZ() + "</white></gray>"),
                Component.empty(),
                miniMessage.deserialize("<green>Click to respawn here</green>")));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Keeps the icon's color matching the placed bed, e.g. BLUE_BED stays BLUE_BED; any block not
     * named *_BED falls back to RED_BED.
     */
    private Material bedMaterial(SavedBed savedBed) {
        Material material = savedBed.location().getBlock().getType();
        return material.name().endsWith("_BED") ? material : Material.RED_BED;
    }

    /**
     * The flag is removed before closing, so the close handler sees no pending choice; a null
     * destination only closes the menu.
     */
    private void finishChoice(Player player, Location destination) {
        awaitingChoice.remove(player.getUniqueId());
        player.closeInventory();
        if (destination != null) {
            player.teleport(destination);
        }
    }

    /**
     * Creates an all-null array on first access, so even players with no beds get an entry;
     * saveBeds writes nothing for them.
     */
    private SavedBed[] slots(UUID uuid) {
        return bedsByPlayer.computeIfAbsent(uuid, ignored -> new SavedBed[TOTAL_SLOTS]);
    }

    private boolean hasAnyBed(UUID uuid) {
        for (SavedBed bed : slots(uuid)) {
            if (bed != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears slots whose world is gone or whose block is no longer a bed, and saves once only if
     * something changed.
     */
    private void removeInvalidBeds(UUID uuid) {
        SavedBed[] slots = slots(uuid);
        boolean changed = false;
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            if (slots[i] != null && !isBedStillPresent(slots[i].location())) {
                slots[i] = null;
                changed = true;
            }
        }
        if (changed) {
            saveBeds();
        }
    }

    /**
     * A location with no world counts as missing.
     */
    private boolean isBedStillPresent(Location location) {
        World world = location.getWorld();
        return world != null && world.getBlockAt(location).getBlockData() instanceof Bed;
    }

    private Location normalizeBedLocation(Location location) {
        Block block = location.getBlock();
        // The head lies in the facing direction from the foot, so the opposite face leads back.
        // Example: facing NORTH, head at z=10, foot at z=11.
        if (block.getBlockData() instanceof Bed bed && bed.getPart() == Bed.Part.HEAD) {
            Block foot = block.getRelative(bed.getFacing().getOppositeFace());
            if (foot.getBlockData() instanceof Bed) {
                block = foot;
            }
        }
        // Only integer block coordinates are kept, without yaw or pitch, so stored beds compare by
        // block.
        return new Location(block.getWorld(), block.getX(), block.getY(), block.getZ());
    }

    /**
     * Returns null only when the bed is gone; otherwise some location is always returned.
     */
    private Location findSafeDestination(Location bedLocation) {
        if (!isBedStillPresent(bedLocation)) {
            return null;
        }

        Block bed = bedLocation.getBlock();
        int[][] offsets = {
                {0, 1, 0},
                {1, 0, 0},
                {-1, 0, 0},
                {0, 0, 1},
                {0, 0, -1},
                {1, 0, 1},
                {1, 0, -1},
                {-1, 0, 1},
                {-1, 0, -1}
        };

        // Candidates are checked in array order: above the bed, then the eight neighbors at bed
        // level. The first spot with passable feet and head blocks and a solid floor wins, and the
        // player lands centered and 0.01 above the floor.
        for (int[] offset : offsets) {
            Block feet = bed.getRelative(offset[0], offset[1], offset[2]);
            Block head = feet.getRelative(0, 1, 0);
            Block floor = feet.getRelative(0, -1, 0);
            if (feet.isPassable() && head.isPassable() && floor.getType().isSolid()) {
                return feet.getLocation().add(0.5, 0.01, 0.5);
            }
        }

        // Last resort for blocked beds.
        return bed.getLocation().add(0.5, 1.1, 0.5);
    }

    /**
     * Returns the first matching index among 0-7, or -1.
     */
    private int findPermanentSlot(SavedBed[] slots, Location location) {
        for (int i = 0; i < PERMANENT_SLOTS; i++) {
            if (slots[i] != null && sameBlock(slots[i].location(), location)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * False whenever either world is null; worlds are compared by UID and positions by block
     * coordinates.
     */
    private boolean sameBlock(Location first, Location second) {
        return first.getWorld() != null
                && second.getWorld() != null
                && first.getWorld().getUID().equals(second.getWorld().getUID())
                && first.getBlockX() == second.getBlockX()
                && first.getBlockY() == second.getBlockY()
                && first.getBlockZ() == second.getBlockZ();
    }

    /**
     * Rebuilds bedsByPlayer from beds.yml; a missing file or missing players section leaves it
     * empty.
     */
    private void loadBeds() {
        bedsFile = new File(getDataFolder(), "beds.yml");
        bedsConfig = YamlConfiguration.loadConfiguration(bedsFile);
        bedsByPlayer.clear();

        ConfigurationSection players = bedsConfig.getConfigurationSection("players");
        if (players == null) {
            return;
        }

        for (String uuidText : players.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(uuidText);
                SavedBed[] loaded = new SavedBed[TOTAL_SLOTS];

                // Current storage format: one explicit entry per slot.
                ConfigurationSection slotsSection = players.getConfigurationSection(uuidText + ".slots");
                if (slotsSection != null) {
                    for (int i = 0; i < TOTAL_SLOTS; i++) {
                        // Keys "1" to "9" map to indices 0-8; missing keys leave slots null.
                        ConfigurationSection section = slotsSection.getConfigurationSection(String.valueOf(i + 1));
                        if (section != null) {
                            loaded[i] = readBed(section);
                        }
                    }
                } else {
                    // Fallback for the older flat list format.
                    List<Map<?, ?>> oldBeds = bedsConfig.getMapList("players." + uuidText);
                    // List order is slot order; entries beyond the ninth are ignored.
                    for (int i = 0; i < Math.min(TOTAL_SLOTS, oldBeds.size()); i++) {
                        loaded[i] = readBed(oldBeds.get(i));
                    }
                }
                bedsByPlayer.put(uuid, loaded);
            } catch (IllegalArgumentException exception) {
                // Only the bad key is skipped; other players still load.
                getLogger().warning("Ignoring invalid UUID in beds.yml: " + uuidText);
            }
        }
    }

    /**
     * Missing coordinates read as 0 through getInt; an unloaded or missing world yields null.
     */
    private SavedBed readBed(ConfigurationSection section) {
        String worldName = section.getString("world");
        World world = worldName == null ? null : Bukkit.getWorld(worldName);
        if (world == null) {
            return null;
        }
        return new SavedBed(new Location(world, section.getInt("x"), section.getInt("y"), section.getInt("z")));
    }

    private SavedBed readBed(Map<?, ?> map) {
        Object worldObject = map.get("world");
        Object xObject = map.get("x");
        Object yObject = map.get("y");
        Object zObject = map.get("z");
        // Pattern matching ensures the types; numbers are truncated with intValue.
        if (!(worldObject instanceof String worldName)
                || !(xObject instanceof Number x)
                || !(yObject instanceof Number y)
                || !(zObject instanceof Number z)) {
            return null;
        }
        World world = Bukkit.getWorld(worldName);
        return world == null ? null : new SavedBed(new Location(world, x.intValue(), y.intValue(), z.intValue()));
    }

    /**
     * Clears the whole players section and rewrites every non-empty slot in the slots format, so
     * data in the older list format is converted on the next save.
     */
    private synchronized void saveBeds() {
        if (bedsConfig == null || bedsFile == null) {
            return;
        }

        bedsConfig.set("players", null);
        for (Map.Entry<UUID, SavedBed[]> entry : bedsByPlayer.entrySet()) {
            for (int i = 0; i < TOTAL_SLOTS; i++) {
                SavedBed bed = entry.getValue()[i];
                if (bed == null || bed.location().getWorld() == null) {
                    continue;
                }

                // Example: the quick slot of a player is stored under players.<uuid>.slots.9.
                String path = "players." + entry.getKey() + ".slots." + (i + 1);
                bedsConfig.set(path + ".world", bed.location().getWorld().getName());
                bedsConfig.set(path + ".x", bed.location().getBlockX());
                bedsConfig.set(path + ".y", bed.location().getBlockY());
                bedsConfig.set(path + ".z", bed.location().getBlockZ());
            }
        }
        try {
            bedsConfig.save(bedsFile);
        } catch (IOException exception) {
            // A failed write is only logged; the in-memory slots stay unchanged.
            getLogger().log(Level.SEVERE, "Could not save beds.yml", exception);
        }
    }

    private void sendConfiguredMessage(Player player, String path, Map<String, String> replacements) {
        // A missing or blank message key silences that message.
        String raw = getConfig().getString(path, "");
        if (raw == null || raw.isBlank()) {
            return;
        }
        for (Map.Entry<String, String> replacement : replacements.entrySet()) {
            // Placeholder values such as {number} are escaped before the text is parsed.
            raw = raw.replace("{" + replacement.getKey() + "}", escape(replacement.getValue()));
        }
        player.sendMessage(miniMessage.deserialize(raw));
    }

    private String escape(String input) {
        // Prevent arbitrary tags in user-controlled names from being interpreted as MiniMessage.
        return input.replace("<", "\\<");
    }

    /**
     * Holds a block-aligned location; beds are compared with sameBlock.
     */
    private record SavedBed(Location location) {
    }

    /**
     * sourceSlot is -1 for a bed not in slots 0-7, otherwise its index.
     */
    private record PendingReplacement(Location location, int sourceSlot) {
    }

    /**
     * The handlers recognize the plugin's menus by the top inventory's holder type, and the
     * holder's UUID ties each menu to one player.
     */
    private abstract static class BaseMenuHolder implements InventoryHolder {
        private final UUID playerId;
        private Inventory inventory;

        private BaseMenuHolder(UUID playerId) {
            this.playerId = playerId;
        }

        final UUID playerId() {
            return playerId;
        }

        final void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }

        @Override
        @NotNull
        public Inventory getInventory() {
            // Guards reads made before setInventory has run.
            if (inventory == null) {
                throw new IllegalStateException("Inventory has not been initialized yet.");
            }
            return inventory;
        }
    }

    /**
     * A separate type lets the click and close handlers tell the respawn menu apart.
     */
    private static final class BedMenuHolder extends BaseMenuHolder {
        private BedMenuHolder(UUID playerId) {
            super(playerId);
        }
    }

    /**
     * Marks the sneaking-click menu, whose index 8 is Cancel instead of a bed.
     */
    private static final class ReplacementMenuHolder extends BaseMenuHolder {
        private ReplacementMenuHolder(UUID playerId) {
            super(playerId);
        }
    }
}
