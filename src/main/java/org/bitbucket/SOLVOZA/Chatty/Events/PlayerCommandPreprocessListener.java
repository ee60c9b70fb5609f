/*
 * Applies the chat rules to commands. Private-message and emote commands are blocked when the
 * sender is muted or the target is silenced. An expired timed mute is cleared just before a /mute
 * command runs, and commands are echoed to players in the plugin's social-spy and command-spy name
 * lists. The handlers read the same per-player YAML files under plugins/Chatty/players, keyed by
 * uppercased name, and the same silenced list. The HIGHEST handlers ignore commands cancelled
 * earlier, so those are neither checked again nor echoed.
 */
package org.bitbucket.SOLVOZA.Chatty.Events;

import java.io.File;
import java.io.IOException;

import org.bitbucket.SOLVOZA.Chatty.Core;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class PlayerCommandPreprocessListener implements Listener {

	private Core plugin;

	public PlayerCommandPreprocessListener(Core plug) {
		plugin = plug;
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void event_SILENCE(PlayerCommandPreprocessEvent e) {
		// The whole message is lowercased before it is split on single spaces, so args[0] is
		// already lowercase and the exact equals checks below match.
		String cmd = e.getMessage().toLowerCase();
		String[] args = cmd.split(" ");
		Player player = e.getPlayer();
		if (args[0].equalsIgnoreCase("/msg") || args[0].equalsIgnoreCase("/m") || args[0].equalsIgnoreCase("/message")
				|| args[0].equalsIgnoreCase("/t") || args[0].equalsIgnoreCase("/tell")
				|| args[0].equalsIgnoreCase("/whisper") || args[0].equalsIgnoreCase("/w")
				|| args[0].equalsIgnoreCase("/emsg") || args[0].equalsIgnoreCase("/em")
				|| args[0].equalsIgnoreCase("/emessage") || args[0].equalsIgnoreCase("/et")
				|| args[0].equalsIgnoreCase("/etell") || args[0].equalsIgnoreCase("/ewhisper")
				|| args[0].equalsIgnoreCase("/ew") || args[0].equalsIgnoreCase("/r") || args[0].equalsIgnoreCase("/er")
				|| args[0].equalsIgnoreCase("/eme") || args[0].equalsIgnoreCase("/me")) {
			// Silence blocks private messages only when blockMessages is on in the config.
			if (plugin.getConfig().getBoolean("blockMessages")) {
				if (args.length > 1 && !(args[0].equals("/r") || args[0].equals("/er") || args[0].equals("/me") || args[0].equals("/eme"))) {
					// args[1] is the recipient, except for the reply and emote commands, where it is
					// message text. getPlayer may match a partial name, so an abbreviated target still
					// reaches a silenced player.
					Player target = plugin.getServer().getPlayer(args[1]);
					if (target != null) {
						if (plugin.silenced.contains(target.getName())) {
							// A sender with the bypass or wildcard permission ends the target's
							// silence and lets the command through. Anyone else gets a notice and
							// the command is cancelled.
							if (player.hasPermission("chatty.silence.bypass") || player.hasPermission("chatty.*")) {
								target.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "Your chat has now been un-silenced! " + player.getName() + " is trying to contact you!");
								plugin.silenced.remove(target.getName());
								e.setCancelled(false);
							} else {
								player.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + target.getName() + "'s chat is currently silenced!");
								e.setCancelled(true);
							}
						}
					}
				}
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void event_MUTE(PlayerCommandPreprocessEvent e) {
		String cmd = e.getMessage().toLowerCase();
		String[] args = cmd.split(" ");
		if (args[0].equalsIgnoreCase("/msg") || args[0].equalsIgnoreCase("/m") || args[0].equalsIgnoreCase("/message")
				|| args[0].equalsIgnoreCase("/t") || args[0].equalsIgnoreCase("/tell")
				|| args[0].equalsIgnoreCase("/whisper") || args[0].equalsIgnoreCase("/w")
				|| args[0].equalsIgnoreCase("/emsg") || args[0].equalsIgnoreCase("/em")
				|| args[0].equalsIgnoreCase("/emessage") || args[0].equalsIgnoreCase("/et")
				|| args[0].equalsIgnoreCase("/etell") || args[0].equalsIgnoreCase("/ewhisper")
				|| args[0].equalsIgnoreCase("/ew") || args[0].equalsIgnoreCase("/r") || args[0].equalsIgnoreCase("/er")
				|| args[0].equalsIgnoreCase("/eme") || args[0].equalsIgnoreCase("/me")) {
			File f = new File("plugins" + File.separator + "Chatty" + File.separator + "players", e.getPlayer().getName().toUpperCase() + ".yml");
			if (f.exists()) {
				YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
				// Unlike chat, a muted.time of -1 blocks the command only when allowMsgsOnMute is
				// off, and a future timestamp is treated the same way. A value of 0 always lets
				// the command through.
				if (config.getBoolean("muted.muted")) {
					if (config.getLong("muted.time") == -1) {
						if (!plugin.getConfig().getBoolean("allowMsgsOnMute")) {
							e.setCancelled(true);
							e.getPlayer().sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You are currently muted!\n You cannot use " + args[0] + "!");
						}
					} else if (config.getLong("muted.time") == 0) {
						e.setCancelled(false);
					} else if (System.currentTimeMillis() >= config.getLong("muted.time")) {
						config.set("muted.muted", false);
						config.set("muted.time", 0);
						try {
							config.save(f);
						} catch (IOException e1) {
						}
						e.getPlayer().sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You are now unmuted!");
						e.setCancelled(false);
					} else {
						if (!plugin.getConfig().getBoolean("allowMsgsOnMute")) {
							e.setCancelled(true);
							e.getPlayer().sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You are currently muted!\n You cannot use " + args[0] + "!");
						}
					}
				}
			}
		}
	}

	/**
	 * Runs at LOW without ignoreCancelled, before the /mute command executes. If the named player
	 * is online and has a file whose positive mute time has passed, the stale mute is cleared so
	 * the command starts from an unmuted record. It never cancels the command or messages anyone.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void event_MUTE_COMMAND(PlayerCommandPreprocessEvent e) {
		// The message is not lowercased here. args[1] is uppercased only for the file name and is
		// passed to getPlayer as typed.
		String cmd = e.getMessage();
		String[] args = cmd.split(" ");
		if (args[0].equalsIgnoreCase("/mute")) {
			if (args.length > 1) {
				File f = new File("plugins" + File.separator + "Chatty" + File.separator + "players", args[1].toUpperCase() + ".yml");
				if (f.exists()) {
					Player p = plugin.getServer().getPlayer(args[1]);
					if (p != null) {
						YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
						if (config.getBoolean("muted.muted")) {
							// Example: with time 1000 and the clock past it, the mute is cleared.
							// Times of -1 and 0 pass the clock test but fail the > 0 check, so
							// they are left alone.
							if (System.currentTimeMillis() >= config.getLong("muted.time")) {
								if (config.getLong("muted.time") > 0) {
									config.set("muted.muted", false);
									config.set("muted.time", 0);
									try {
										config.save(f);
									} catch (IOException e1) {
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void event_SPY(PlayerCommandPreprocessEvent e) {
		final String cmd = e.getMessage().toLowerCase();
		String[] args = cmd.split(" ");
		Player player = e.getPlayer();
		// This set adds /email and /mail but leaves out /me and /eme, unlike the other handlers.
		if (args[0].equalsIgnoreCase("/msg") || args[0].equalsIgnoreCase("/m") || args[0].equalsIgnoreCase("/message")
				|| args[0].equalsIgnoreCase("/t") || args[0].equalsIgnoreCase("/tell")
				|| args[0].equalsIgnoreCase("/whisper") || args[0].equalsIgnoreCase("/w")
				|| args[0].equalsIgnoreCase("/emsg") || args[0].equalsIgnoreCase("/em")
				|| args[0].equalsIgnoreCase("/emessage") || args[0].equalsIgnoreCase("/et")
				|| args[0].equalsIgnoreCase("/etell") || args[0].equalsIgnoreCase("/ewhisper")
				|| args[0].equalsIgnoreCase("/ew") || args[0].equalsIgnoreCase("/email")
				|| args[0].equalsIgnoreCase("/mail") || args[0].equalsIgnoreCase("/r") || args[0].equalsIgnoreCase("/er")) {
			// The spy lists hold player names, and names with no online player are skipped. The
			// sender never sees their own command echoed. The echo shows e.getMessage() as typed,
			// not the lowercased copy.
			for (int i = 0; i < plugin.socialspy.size(); i++) {
				Player p = plugin.getServer().getPlayer(plugin.socialspy.get(i));
				if (p != null && p != e.getPlayer()) {
					p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty--SocialSpy" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + ChatColor.BOLD + player.getName() + ChatColor.RESET + ChatColor.GRAY + ": " + ChatColor.ITALIC + e.getMessage());
				}
			}

		}
		// Command spies receive every command that reaches this handler. A player in both lists
		// therefore sees a private message twice, once under each tag.
		for (int i = 0; i < plugin.commandspy.size(); i++) {
			Player p = plugin.getServer().getPlayer(plugin.commandspy.get(i));
			if (p != null && p != e.getPlayer()) {
				p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty--CommandSpy" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + ChatColor.BOLD + player.getName() + ChatColor.RESET + ChatColor.GRAY + ": " + ChatColor.ITALIC + e.getMessage());
			}
		}

	}

}
