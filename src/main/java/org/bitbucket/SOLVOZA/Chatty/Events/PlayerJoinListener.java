/*
 * When blockJoinMessages is on, withholds the join message from the broadcast and sends it only to
 * online players not in the silenced list. event_MUTE keeps the per-player YAML mute record under
 * plugins/Chatty/players current. A joining player whose timed mute has expired is unmuted and
 * told so. A player without a file gets one with muted.muted false and muted.time 0, which is the
 * file the chat and command mute checks look for later.
 */
package org.bitbucket.SOLVOZA.Chatty.Events;

import java.io.File;
import java.io.IOException;

import org.bitbucket.SOLVOZA.Chatty.Core;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

	private Core plugin;

	public PlayerJoinListener(Core plug) {
		plugin = plug;
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void event_SILENCE(PlayerJoinEvent e) {
		if (plugin.getConfig().getBoolean("blockJoinMessages")) {
			plugin.joinMsg = e.getJoinMessage();
			e.setJoinMessage(null);
			for (Player p : Bukkit.getOnlinePlayers()) {
				if (plugin.silenced.contains(p.getName()))
					e.setJoinMessage(null);
				else
					p.sendMessage(plugin.joinMsg);
			}
		}
	}

	@EventHandler(priority = EventPriority.LOW)
	public void event_MUTE(PlayerJoinEvent e) {
		File f = new File("plugins" + File.separator + "Chatty" + File.separator + "players", e.getPlayer().getName().toUpperCase() + ".yml");
		if (f.exists()) {
			YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
			if (config.getBoolean("muted.muted")) {
				// Only a positive timestamp that has passed clears the mute; -1 and 0 are left as
				// they are.
				if (System.currentTimeMillis() >= config.getLong("muted.time") && config.getLong("muted.time") != -1 && config.getLong("muted.time") != 0) {
					config.set("muted.muted", false);
					config.set("muted.time", 0);
					try {
						config.save(f);
					} catch (IOException e1) {
					}
					e.getPlayer().sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You are now unmuted!");
				}
			}
		} else {
			// A failed create is ignored, and the defaults are still set and saved. setWritable
			// opens the file to writing by all users.
			try {
				f.createNewFile();
			} catch (IOException e1) {
			}
			f.setWritable(true, false);
			YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
			config.set("muted.muted", false);
			config.set("muted.time", 0);
			try {
				config.save(f);
			} catch (IOException e1) {
			}
		}
	}

}
