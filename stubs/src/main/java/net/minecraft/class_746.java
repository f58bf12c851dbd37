// Stand-in for Minecraft's ClientPlayerEntity (not served by any reachable registry): its chat goes to the console.
package net.minecraft;

import java.util.function.Consumer;

public final class class_746 {
    private final Consumer<String> chat;

    public class_746(Consumer<String> chat) {
        this.chat = chat;
    }

    public void method_43496(class_2561 message) {
        this.chat.accept("[chat] " + message.getString());
    }
}
