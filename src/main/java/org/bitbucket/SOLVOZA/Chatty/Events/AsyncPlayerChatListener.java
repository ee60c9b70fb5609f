/*
 * Filters public chat using the plugin's silenced name list, its config and the per-player YAML
 * files under plugins/Chatty/players. event_MUTE blocks senders whose file records an unexpired
 * mute. event_SILENCE runs later, at HIGHEST priority. While plugin.globalSilence is set it
 * cancels chat for everyone without a bypass permission. Otherwise it removes each silenced player
 * from the recipients unless the message mentions the start of that player's display name. A
 * mention from a sender with the bypass permission takes the target off the silenced list.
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
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class AsyncPlayerChatListener implements Listener {

	private Core plugin;

	public AsyncPlayerChatListener(Core plug) {
		this.plugin = plug;
	}

	/**
	 * This runs after event_MUTE (LOW) and only ever cancels, so a mute stays in force.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void event_SILENCE(AsyncPlayerChatEvent e) {
		if (!plugin.globalSilence) {
			Player chatter = e.getPlayer();
			String msg = e.getMessage();
			for (Player p : Bukkit.getOnlinePlayers()) {
				// The else branch is taken only when the loop reaches the chatter and the chatter
				// is silenced. Every other online player, including an unsilenced chatter, is
				// handled here.
				if (!(chatter.getName().equalsIgnoreCase(p.getName()) && plugin.silenced.contains(p.getName()))) {

					// Leading characters of the display name a message has to mention to reach a silenced player
					String lCase = ChatColor.stripColor(p.getDisplayName().toLowerCase());
					String first = null;
					// Every int falls into one of the four branches below, so first is never null.
					// Values of 3 or less take 3 characters and values of 6 or more take 6. For
					// example, charReq 4 and display name Steve give lCase "steve" and first
					// "stev". With charReq 6 the name is shorter than 6, so all of "steve" is
					// required.
					int charReq = plugin.getConfig().getInt("charReq");
					if (charReq <= 3) {
						if (lCase.length() < 3) {
							first = lCase;
						} else {
							char n1 = lCase.charAt(0);
							char n2 = lCase.charAt(1);
							char n3 = lCase.charAt(2);
							first = n1 + "" + n2 + "" + n3;
						}
					} else if (charReq == 4) {
						if (lCase.length() < 4) {
							first = lCase;
						} else {
							char n1 = lCase.charAt(0);
							char n2 = lCase.charAt(1);
							char n3 = lCase.charAt(2);
							char n4 = lCase.charAt(3);
							first = n1 + "" + n2 + "" + n3 + "" + n4;
						}
					} else if (charReq == 5) {
						if (lCase.length() < 5) {
							first = lCase;
						} else {
							char n1 = lCase.charAt(0);
							char n2 = lCase.charAt(1);
							char n3 = lCase.charAt(2);
							char n4 = lCase.charAt(3);
							char n5 = lCase.charAt(4);
							first = n1 + "" + n2 + "" + n3 + "" + n4 + "" + n5;
						}
					} else if (charReq >= 6) {
						if (lCase.length() < 6) {
							first = lCase;
						} else {
							char n1 = lCase.charAt(0);
							char n2 = lCase.charAt(1);
							char n3 = lCase.charAt(2);
							char n4 = lCase.charAt(3);
							char n5 = lCase.charAt(4);
							char n6 = lCase.charAt(5);
							first = n1 + "" + n2 + "" + n3 + "" + n4 + "" + n5 + "" + n6;
						}
					}
					if (plugin.silenced.contains(p.getName())) {
						// Both strings are lowercased, so matching ignores case. The prefix may
						// appear anywhere, so "stevenson" also contains "stev".
						if (msg.toLowerCase().contains(first)) {
							// A sender with the bypass or wildcard permission puts the target back
							// in the recipients, ends the silence and tells the target who called.
							// Other senders are told the target is silenced, and the target stays
							// excluded.
							if (chatter.hasPermission("chatty.*") || chatter.hasPermission("chatty.silence.bypass")) {
								e.getRecipients().add(p);
								p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "Your chat has now been un-silenced! " + chatter.getName() + " is trying to contact you!");
								plugin.silenced.remove(p.getName());
							} else {
								chatter.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + p.getName() + "'s chat is currently silenced!");
								e.getRecipients().remove(p);
							}
						} else {
							// A silenced player who is not mentioned just doesn't receive the
							// message, and the chatter is not told.
							e.getRecipients().remove(p);
						}
					}

				} else {
					// With unmuteChatOnChat on, a silenced player who speaks lifts their own
					// silence.
					if (plugin.getConfig().getBoolean("unmuteChatOnChat")) {
						plugin.silenced.remove(p.getName());
						p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "Your chat has now been un-silenced!");
					}
				}
			}
		} else {
			Player p = e.getPlayer();
			// While global silence is on, only holders of the global bypass or wildcard permission
			// can chat.
			if (!(p.hasPermission("chatty.silence.global.bypass") || p.hasPermission("chatty.*")))
				e.setCancelled(true);
		}

	}

	@EventHandler(priority = EventPriority.LOW)
	public void event_MUTE(AsyncPlayerChatEvent e) {
		// Files are keyed by the uppercased player name, so name case does not matter. A player
		// with no file is never blocked here.
		File f = new File("plugins" + File.separator + "Chatty" + File.separator + "players", e.getPlayer().getName().toUpperCase() + ".yml");
		if (f.exists()) {
			YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
			if (config.getBoolean("muted.muted")) {
				// A muted.time of 0 lets chat through even with muted.muted set. A value of -1
				// fails the != -1 test below and stays blocked indefinitely. Any other value is a
				// millisecond timestamp after which the mute ends.
				if (config.getLong("muted.time") == 0) {
					e.setCancelled(false);
				} else if (System.currentTimeMillis() >= config.getLong("muted.time") && config.getLong("muted.time") != -1) {
					config.set("muted.muted", false);
					config.set("muted.time", 0);
					try {
						config.save(f);
					} catch (IOException e1) {
					}
					e.getPlayer().sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You are now unmuted!");
					e.setCancelled(false);
				} else {
					e.setCancelled(true);
					e.getPlayer().sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You are currently muted!");
				}
			}
		}
	}

}
