/*
 * Toggles the sender's name in the commandspy name list on the shared Core object, guarded by
 * chatty.commandspy or chatty.*. It also edits the socialspy list on that same object, so this
 * executor and SocialSpyExecutor share state and each undoes part of the other.
 */
package org.bitbucket.SOLVOZA.Chatty.Commands;

import org.bitbucket.SOLVOZA.Chatty.Core;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandSpyExecutor implements CommandExecutor{
	
	private Core plugin;

	public CommandSpyExecutor(Core plugin) {
		this.plugin = plugin;
	}
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (cmd.getName().equalsIgnoreCase("commandspy")){
			if (sender instanceof Player) {
				Player p = (Player) sender;
				if (p.hasPermission("chatty.*") || p.hasPermission("chatty.commandspy")) {
					//CommandSpy
					plugin.socialspy.remove(p.getName());
					if (plugin.commandspy.contains(p.getName())){
						plugin.commandspy.remove(p.getName());
						p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "CommandSpy disabled!");
					}
					else{
						plugin.commandspy.remove(p.getName());
						plugin.commandspy.add(p.getName());
						p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "CommandSpy enabled!");
					}
				}
				else{
					p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You do not have permission to use /commandspy!");
				}
			}
			else {
				sender.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You must be a player to use Chatty!");
			}
		}
	    return false;
	}
}
