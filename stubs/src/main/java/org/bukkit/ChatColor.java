// Stand-in for the Bukkit API, not Bukkit's code: the colours and styles that Chatty uses.
package org.bukkit;

public enum ChatColor {
	GRAY('7'), DARK_GRAY('8'), BOLD('l'), ITALIC('o'), RESET('r');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}

	public static String stripColor(String text) {
		return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
	}
}
