// Stand-in for the Bukkit API, not Bukkit's code: a plug-in's main class, which the stand-in
// server creates from plugin.yml, hands its server, name and commands, and then enables.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {

	private Server server;
	private String name;
	private Map<String, Command> commands;
	private YamlConfiguration config;

	/** Called by the stand-in server before onEnable. */
	public final void init(Server server, String name, Map<String, Command> commands) {
		this.server = server;
		this.name = name;
		this.commands = commands;
	}

	public void onEnable() {
	}

	public Server getServer() {
		return server;
	}

	/** A command that this plug-in's plugin.yml declares, else null. */
	public Command getCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	private File configFile() {
		return new File("plugins" + File.separator + name, "config.yml");
	}

	public YamlConfiguration getConfig() {
		if (config == null) {
			config = YamlConfiguration.loadConfiguration(configFile());
		}
		return config;
	}

	/** Copies the jar's config.yml to plugins/<name>/config.yml unless that file exists. */
	public void saveDefaultConfig() {
		File file = configFile();
		if (file.exists()) {
			return;
		}
		file.getParentFile().mkdirs();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
			if (in != null) {
				Files.copy(in, file.toPath());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
