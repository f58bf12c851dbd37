// Stand-in for Minecraft's ServerCommandSource (not served by any reachable registry): the player typing a command,
// or, with no player, the server console at permission level 4.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public final class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final Consumer<String> output;

    public class_2168(MinecraftServer server, class_3222 player, Consumer<String> output) {
        this.server = server;
        this.player = player;
        this.output = output;
    }

    public boolean method_9259(int level) {
        return (this.player == null ? 4 : this.player.getPermissionLevel()) >= level;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (this.player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return this.player;
    }

    public class_3222 method_44023() {
        return this.player;
    }

    public MinecraftServer method_9211() {
        return this.server;
    }

    public void method_9213(class_2561 message) {
        this.output.accept("[error] " + message.getString());
    }

    /**
     * broadcastToOps is ignored; Minecraft would also send the message to other operators when it
     * is true.
     */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        this.output.accept("[feedback] " + message.get().getString());
    }
}
