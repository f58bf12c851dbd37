// Stand-in for Minecraft's CommandManager (not served by any reachable registry): the server's dispatcher.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public final class class_2170 {
    /**
     * Starts empty; Minecraft's command manager registers the vanilla commands into its dispatcher
     * when built.
     */
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<class_2168> getDispatcher() {
        return this.dispatcher;
    }

    public enum class_5364 {
        ALL, DEDICATED, INTEGRATED
    }
}
