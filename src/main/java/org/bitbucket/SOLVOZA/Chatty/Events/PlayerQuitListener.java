/*
 * On quit, removes the player's name from both spy lists when disableSpyOnQuit is on. When
 * blockQuitMessages is on, withholds the quit message from the broadcast and sends it only to
 * online players not in the silenced list, storing its text in plugin.leaveMsg.
 */
package org.bitbucket.SOLVOZA.Chatty.Events;

import org.bitbucket.SOLVOZA.Chatty.Core;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {

	private Core plugin;

	public PlayerQuitListener(Core plug) {
		plugin = plug;
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void event(PlayerQuitEvent e) {
		// Without this option the name stays in both lists. Spying then resumes when the player
		// rejoins, because the spy loops look players up by name.
		if (plugin.getConfig().getBoolean("disableSpyOnQuit")) {
			plugin.commandspy.remove(e.getPlayer().getName());
			plugin.socialspy.remove(e.getPlayer().getName());
		}
		if (plugin.getConfig().getBoolean("blockQuitMessages")) {
			plugin.leaveMsg = e.getQuitMessage();
			e.setQuitMessage(null);
			for (Player p : Bukkit.getOnlinePlayers()) {
				if (plugin.silenced.contains(p.getName()))
					e.setQuitMessage(null);
				else
					p.sendMessage(plugin.leaveMsg);
			}
		}
	}

}
