// Stand-in for the Bukkit API, not Bukkit's code.
package org.bukkit.event.entity;

import org.bukkit.event.Event;

public class PlayerDeathEvent extends Event {

	private String deathMessage;

	public PlayerDeathEvent(String deathMessage) {
		this.deathMessage = deathMessage;
	}

	public String getDeathMessage() {
		return deathMessage;
	}

	/** null broadcasts nothing. */
	public void setDeathMessage(String deathMessage) {
		this.deathMessage = deathMessage;
	}
}
