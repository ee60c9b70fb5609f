/*
 * When blockDeathMessages is on, hides the death message from the server broadcast and sends it
 * instead to each online player not in the silenced list. The text is kept in plugin.deathMsg.
 */
package org.bitbucket.SOLVOZA.Chatty.Events;

import org.bitbucket.SOLVOZA.Chatty.Core;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class PlayerDeathListener implements Listener {

	private Core plugin;

	public PlayerDeathListener(Core plug) {
		plugin = plug;
	}

	/**
	 * LOWEST runs before other handlers, so later listeners see a null death message.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void event(PlayerDeathEvent e) {
		if (plugin.getConfig().getBoolean("blockDeathMessages")) {
			plugin.deathMsg = e.getDeathMessage();
			e.setDeathMessage(null);
			for (Player p : Bukkit.getOnlinePlayers()) {
				if (plugin.silenced.contains(p.getName()))
					e.setDeathMessage(null);
				else
					p.sendMessage(plugin.deathMsg);
			}
		}
	}

}
