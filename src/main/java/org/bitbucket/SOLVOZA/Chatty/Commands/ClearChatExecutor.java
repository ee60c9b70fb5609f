/*
 * Handles the clearchat command by flooding every online player's chat with blank lines so earlier
 * messages scroll out of view. Only a player holding chatty.clear-chat or chatty.* can do this;
 * other players get a refusal, and non-player senders such as the console get a players-only
 * notice.
 */
package org.bitbucket.SOLVOZA.Chatty.Commands;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ClearChatExecutor implements CommandExecutor{
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (cmd.getName().equalsIgnoreCase("clearchat")){
			if (sender instanceof Player) {
				Player p = (Player) sender;
				if (p.hasPermission("chatty.clear-chat") || p.hasPermission("chatty.*")) {
					//Clear Chat
					Player[] onlinePlayers = Bukkit.getOnlinePlayers();
					for (Player p2 : onlinePlayers) {
						// Each online player gets 100 empty messages, so with 20 players online
						// one command sends 2000 messages in total.
						for (int i = 0; i<100; i++){
							p2.sendMessage("");
						}
					}
					p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "Chat Cleared!");
				}
				else{
					p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You do not have permission to clear the chat!");
				}
			}
			else {
				sender.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You must be a player to use Chatty!");
			}
		}
	    return false;	
	}
}
