// Stand-in for Paper's Player: a name, whether it played before, and the messages it was sent.
// It holds no permission.
package org.bukkit.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final boolean playedBefore;
    private final List<String> messages = new CopyOnWriteArrayList<>();

    public Player(String name, boolean playedBefore) {
        this.name = name;
        this.playedBefore = playedBefore;
    }

    public String getName() {
        return name;
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void sendMessage(String message) {
        messages.add(message);
    }

    /**
     * Paper would check the player's permissions and operator status.
     */
    public boolean hasPermission(String node) {
        return false;
    }
}
