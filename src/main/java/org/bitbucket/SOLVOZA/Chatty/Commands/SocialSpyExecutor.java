/*
 * Toggles the sender's name in the socialspy name list on the shared Core object, guarded by
 * chatty.socialspy or chatty.*. It mirrors CommandSpyExecutor, and each of the two removes the
 * player from the other's list.
 */
package org.bitbucket.SOLVOZA.Chatty.Commands;

import org.bitbucket.SOLVOZA.Chatty.Core;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SocialSpyExecutor implements CommandExecutor{
	
	private Core plugin;
	
	public SocialSpyExecutor(Core plugin) {
		this.plugin = plugin;
	}
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (cmd.getName().equalsIgnoreCase("socialspy")){
			if (sender instanceof Player) {
				Player p = (Player) sender;
				if (p.hasPermission("chatty.*") || p.hasPermission("chatty.socialspy")) {
					// The player is removed from commandspy on every permitted call, including a
					// disable, so switching socialspy on or off always leaves commandspy off for
					// that name.
					plugin.commandspy.remove(p.getName());
					if (plugin.socialspy.contains(p.getName())){
						plugin.socialspy.remove(p.getName());
						p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "SocialSpy disabled!");
					}
					else{
						plugin.socialspy.remove(p.getName());
						plugin.socialspy.add(p.getName());
						p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "SocialSpy enabled!");
					}
				}
				else{
					p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You do not have permission to use /socialspy!");
				}
			}
			else {
				sender.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You must be a player to use Chatty!");
			}
		}
	    return false;
	}	
}
