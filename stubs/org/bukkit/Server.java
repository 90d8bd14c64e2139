// Stand-in for a Bukkit server, and for its plugin manager and scheduler: a console that loads the plugin that
// plugin.yml names, with its data folder under plugins/, and runs it on the lines typed:
// join NAME [X Y Z] | quit NAME | op NAME | NAME /COMMAND ARGS... | stop
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	public final PrintStream out;
	private final World world = new World("world");
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final List<Runnable> tasks = new ArrayList<Runnable>();
	private final Map<String, Map<String, Object>> commands;
	private final JavaPlugin plugin;

	@SuppressWarnings("unchecked")
	public Server(File folder, PrintStream out) throws Exception {
		this.out = out;
		Bukkit.server = this;
		Map<String, Object> yml = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		commands = (Map<String, Map<String, Object>>) yml.get("commands");
		PluginDescriptionFile description = new PluginDescriptionFile(yml);
		plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
		plugin.onEnable();
		runTasks();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		do {
			line = in.readLine();
		} while (server.handle(line == null ? "stop" : line));
	}

	//Handles one console line, then runs the tasks it queued; false once the server has stopped
	public boolean handle(String line) throws Exception {
		String[] w = line.trim().split("\\s+");
		if (w[0].equals("stop")) {
			plugin.onDisable();
			return false;
		}
		boolean console = w[0].matches("join|quit|op");
		if (w.length < 2 || !console && !w[1].startsWith("/")) {
			out.println("Unknown console line: " + line);
			return true;
		}
		String name = console ? w[1] : w[0];
		Player player = players.computeIfAbsent(name.toLowerCase(), k -> new Player(name));
		if (w[0].equals("join")) {
			player.location = w.length > 4 ? new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])) : new Location(world, 0, 64, 0);
			player.online = true;
			// Only join events reach listeners; a quit line fires no event, unlike Bukkit, which
			// sends a PlayerQuitEvent.
			for (Listener listener : listeners)
				for (Method m : listener.getClass().getMethods())
					if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0] == PlayerJoinEvent.class)
						m.invoke(listener, new PlayerJoinEvent(player));
		} else if (w[0].equals("quit")) {
			player.online = false;
		} else if (w[0].equals("op")) {
			player.op = true;
		} else {
			String label = w[1].substring(1).toLowerCase();
			if (commands.containsKey(label)) {
				if (!plugin.onCommand(player, new Command(), label, Arrays.copyOfRange(w, 2, w.length)))
					player.sendMessage(String.valueOf(commands.get(label).get("usage")).replace("<command>", label));
			} else
				player.sendMessage("Unknown command.");
		}
		runTasks();
		return true;
	}

	private void runTasks() {
		while (!tasks.isEmpty())
			tasks.remove(0).run();
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	/**
	 * The delay is ignored: the task runs as soon as the current console line, or onEnable, is
	 * handled, unlike Bukkit, which waits that many server ticks.
	 */
	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(task);
	}

	public Player getPlayer(String name) {
		Player player = players.get(name.toLowerCase());
		// Only an exact name, in any case, is found, unlike Bukkit, which also accepts the start
		// of an online player's name.
		return player != null && player.online ? player : null;
	}

	public Collection<Player> getOnlinePlayers() {
		List<Player> online = new ArrayList<Player>();
		for (Player player : players.values())
			if (player.online)
				online.add(player);
		return online;
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}
}
