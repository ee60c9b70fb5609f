// Stand-in for a Minecraft server and Bukkit's Server, not their code. Started in a server folder,
// it enables every plug-in jar in plugins/, then reads console lines that act out the players:
//   join <name> [<permission> ...]    <name>: <chat or /command>    /<command> [args]
//   die <name>    quit <name>    stop
// Each message that a player or the console receives is printed as [<name>] <message>.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final List<Player> online = new ArrayList<Player>();
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "console";
		}

		public void sendMessage(String message) {
			out.println("[console] " + ChatColor.stripColor(message));
		}
	};

	public Server(PrintStream out) {
		this.out = out;
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(System.out);
		File[] jars = new File("plugins").listFiles();
		if (jars != null) {
			for (File jar : jars) {
				if (jar.getName().endsWith(".jar")) {
					server.loadPlugin(new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader()));
				}
			}
		}
		server.run(new BufferedReader(new InputStreamReader(System.in)));
	}

	/** Reads the plugin.yml that the loader holds, creates its main class and enables it. */
	public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
		Map<?, ?> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		String name = String.valueOf(description.get("name"));
		Map<String, Command> declared = new HashMap<String, Command>();
		Object commandList = description.get("commands");
		if (commandList instanceof Map) {
			for (Object command : ((Map<?, ?>) commandList).keySet()) {
				String commandName = command.toString().toLowerCase();
				declared.put(commandName, new Command(commandName));
			}
		}
		commands.putAll(declared);
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
		plugin.init(this, name, declared);
		plugin.onEnable();
		out.println("Enabled " + name + " v" + description.get("version"));
		return plugin;
	}

	/** Runs console lines until stop or the end of the input. */
	public void run(BufferedReader in) throws IOException {
		String line;
		while ((line = in.readLine()) != null && !(line = line.trim()).equals("stop")) {
			if (!line.isEmpty()) {
				console(line);
			}
		}
		out.println("Server stopped");
	}

	public void console(String line) {
		String[] words = line.split(" ");
		int colon = line.indexOf(": ");
		Player player = find(colon > 0 ? line.substring(0, colon) : words.length > 1 ? words[1] : "");
		if (line.startsWith("/")) {
			dispatch(console, line);
		} else if (words[0].equals("join") && words.length > 1 && player == null) {
			join(words[1], Arrays.asList(words).subList(2, words.length));
		} else if (player != null && colon > 0) {
			type(player, line.substring(colon + 2));
		} else if (player != null && words[0].equals("die")) {
			PlayerDeathEvent event = new PlayerDeathEvent(player.getName() + " died");
			pluginManager.callEvent(event);
			broadcast(event.getDeathMessage());
		} else if (player != null && words[0].equals("quit")) {
			PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
			pluginManager.callEvent(event);
			broadcast(event.getQuitMessage());
			online.remove(player);
		} else {
			out.println("Not understood, or the player is not online: " + line);
		}
	}

	private void join(String name, List<String> permissions) {
		Player player = new Player(name, permissions, out);
		online.add(player);
		PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
		pluginManager.callEvent(event);
		broadcast(event.getJoinMessage());
	}

	private void type(Player player, String text) {
		if (text.startsWith("/")) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				out.println(player.getName() + " issued server command: " + text);
				// This runs the text as typed. In Bukkit, the server runs the event's message,
				// which a listener may have changed.
				dispatch(player, text);
			}
		} else {
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text, new LinkedHashSet<Player>(online));
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				for (Player recipient : getOnlinePlayers()) {
					if (event.getRecipients().contains(recipient)) {
						// Delivery is synchronous, with the typed text in a fixed "<name> text"
						// form. In Bukkit, listeners can change the chat event's message and
						// format, and the server sends those.
						recipient.sendMessage("<" + player.getName() + "> " + text);
					}
				}
			}
		}
	}

	/** Runs a command that a plug-in declares; others, such as /msg, have nothing to run here. */
	private void dispatch(CommandSender sender, String text) {
		String[] words = text.substring(1).split(" ");
		Command command = commands.get(words[0].toLowerCase());
		// A command that no plug-in declares does nothing here. A real server tells the player the
		// command is unknown.
		if (command != null) {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	private void broadcast(String message) {
		if (message != null) {
			for (Player player : getOnlinePlayers()) {
				player.sendMessage(message);
			}
		}
	}

	private Player find(String name) {
		for (Player player : online) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	public Player[] getOnlinePlayers() {
		return online.toArray(new Player[0]);
	}

	/** The online player of exactly that name, ignoring case, else the first whose name starts with it. */
	public Player getPlayer(String name) {
		Player exact = find(name);
		if (exact != null) {
			return exact;
		}
		for (Player player : online) {
			// The first prefix match in join order wins here. CraftBukkit instead picks, among the
			// prefix matches, the name closest in length to the one asked for.
			if (player.getName().toLowerCase().startsWith(name.toLowerCase())) {
				return player;
			}
		}
		return null;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}
}
