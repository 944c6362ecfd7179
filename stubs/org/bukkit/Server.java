// Stand-in for a Bukkit host: loads the plug-in that plugin.yml names, with one world, "world",
// and runs the typed commands in USAGE. World and player UUIDs follow from their names.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class Server {
    private static final String USAGE = "commands: join NAME | move NAME X Y Z | quit NAME | tick N"
            + " | place NAME X Y Z MATERIAL | break NAME X Y Z | explode X Y Z R | stop";

    private final World world = new World(uuid("world"));
    private final Map<String, Player> players = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final JavaPlugin plugin;

    /** Loads and enables the plug-in, its data folder plugins/NAME under {@code workDir}. */
    public Server(File workDir) throws IOException, ReflectiveOperationException {
        YamlConfiguration description;
        try (Reader in = new InputStreamReader(Server.class.getResourceAsStream("/plugin.yml"), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(in);
        }
        // Only the one plug-in that plugin.yml on the class path names is loaded and enabled,
        // unlike a Bukkit server, which loads every plug-in jar in its plugins folder.
        plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(workDir, "plugins/" + description.getString("name")));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        System.out.println("world " + server.world.getUID() + " is up; " + USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            System.out.println(server.command(line));
        }
        server.stop();
    }

    public Collection<Player> getOnlinePlayers() { return players.values(); }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public void stop() { plugin.onDisable(); }

    /** Runs one typed command other than stop, and returns what it prints. */
    public String command(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            return switch (w[0]) {
                case "join" -> {
                    // A joining player always appears at 0, 64, 0 with a UUID hashed from the bare
                    // name, unlike offline-mode Bukkit, which hashes "OfflinePlayer:" followed by
                    // the name.
                    Player p = new Player(uuid(w[1]), new Location(world, 0, 64, 0));
                    players.put(w[1], p);
                    pluginManager.callEvent(new PlayerJoinEvent(p));
                    yield w[1] + " joined as " + p.getUniqueId();
                }
                case "move" -> {
                    player(w[1]).teleport(new Location(world, num(w[2]), num(w[3]), num(w[4])));
                    yield w[1] + " moved";
                }
                case "quit" -> {
                    pluginManager.callEvent(new PlayerQuitEvent(player(w[1])));
                    players.remove(w[1]);
                    yield w[1] + " left";
                }
                case "tick" -> "tick " + scheduler.advance(Long.parseLong(w[1]));
                // No blocks are kept: what breaks is stone.
                case "place" -> act(new BlockPlaceEvent(block(w, Material.valueOf(w[5])), player(w[1])), "placed");
                case "break" -> act(new BlockBreakEvent(block(w, Material.STONE), player(w[1])), "broken");
                case "explode" -> explode(num(w[1]), num(w[2]), num(w[3]), num(w[4]));
                default -> USAGE;
            };
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            return USAGE;
        }
    }

    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    private static int num(String s) { return Integer.parseInt(s); }

    private Player player(String name) {
        Player p = players.get(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private Block block(String[] w, Material type) {
        return new Block(world, num(w[2]), num(w[3]), num(w[4]), type);
    }

    private String act(BlockEvent event, String done) {
        pluginManager.callEvent(event);
        return event.isCancelled() ? "cancelled" : done;
    }

    private String explode(int x, int y, int z, int r) {
        List<Block> blocks = new ArrayList<>();
        for (int bx = x - r; bx <= x + r; bx++) {
            for (int by = y - r; by <= y + r; by++) {
                for (int bz = z - r; bz <= z + r; bz++) blocks.add(new Block(world, bx, by, bz, Material.STONE));
            }
        }
        // Listeners may prune the list, but no world is changed afterwards, unlike Bukkit, which
        // destroys the blocks that remain.
        pluginManager.callEvent(new EntityExplodeEvent(new Location(world, x, y, z), blocks));
        return "the explosion destroys " + blocks.size() + " blocks";
    }
}
