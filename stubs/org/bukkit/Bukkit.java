// Stand-in for the Paper server API: the static entry point, and the server's own part that the
// tests and StubServer drive (worlds, loading and disabling the plug-in).
package org.bukkit;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static final Map<String, World> worlds = new HashMap<>();
    private static PluginManager pluginManager = new PluginManager();
    private static BukkitScheduler scheduler = new BukkitScheduler();

    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }

    public static World getWorld(String name) {
        return worlds.get(name);
    }

    public static World createWorld(String name) {
        World world = new World(name);
        worlds.put(name, world);
        return world;
    }

    /**
     * Loads the plug-in as a server does: plugin.yml on the classpath names the main class, and
     * its data folder is plugins/<name>/ under the server folder.
     */
    public static JavaPlugin loadPlugin(File serverFolder) throws ReflectiveOperationException {
        YamlConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(
                Bukkit.class.getResourceAsStream("/plugin.yml"), StandardCharsets.UTF_8));
        String name = description.getString("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(name, new File(serverFolder, "plugins/" + name));
        plugin.onEnable();
        return plugin;
    }

    public static void disablePlugin(JavaPlugin plugin) {
        plugin.onDisable();
        // As on a server, a disabled plug-in's listeners and tasks are dropped.
        pluginManager = new PluginManager();
        scheduler = new BukkitScheduler();
    }
}
