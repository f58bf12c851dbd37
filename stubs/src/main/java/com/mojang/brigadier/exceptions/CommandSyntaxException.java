// Stand-in for Brigadier (not served by any reachable registry): only what the mod and the stand-in host call.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.message = message;
        this.input = input;
        this.cursor = Math.min(cursor, input == null ? -1 : input.length());
    }

    @Override
    public String getMessage() {
        if (cursor < 0) {
            return message;
        }
        int from = Math.max(0, cursor - 10);
        return message + " at position " + cursor + ": " + (from > 0 ? "..." : "") + input.substring(from, cursor) + "<--[HERE]";
    }
}
