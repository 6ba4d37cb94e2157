// Stand-in for Bukkit's chat colours: the ones PotM uses.
package org.bukkit;

public enum ChatColor {
	DARK_AQUA('3'), WHITE('f'), AQUA('b'), RED('c'), ITALIC('o');

	private final char code;

	ChatColor(char code) { this.code = code; }
	public String toString() { return "\u00A7" + code; }
	/**
	 * Strips § and any next character; Bukkit strips only colour and format codes.
	 */
	public static String stripColor(String text) { return text.replaceAll("\u00A7.", ""); }
}
