// Stand-in for Bukkit's Command: PotM reads nothing from it.
package org.bukkit.command;

/**
 * Holds no name, label or usage, unlike Bukkit's Command.
 */
public class Command {
}
