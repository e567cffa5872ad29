// Stand-in for Paper's Command: only the type that command handlers receive.
package org.bukkit.command;

public class Command {
}
