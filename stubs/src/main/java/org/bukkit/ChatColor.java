// Stand-in for the Bukkit API, not the real one: the colours the plug-in uses.
package org.bukkit;

public enum ChatColor {
    GRAY('7'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    /** Removes every colour code from a message. */
    public static String stripColor(String message) {
        return message.replaceAll("\u00a7.", "");
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
