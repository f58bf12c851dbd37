// Stand-in for Minecraft's MinecraftClient (not served by any reachable registry): the client side of the
// one-process session, with its player, its resources and a queue of work for the client thread.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

public final class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    private final class_3300 resourceManager;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public class_310(class_746 player, class_3300 resourceManager) {
        this.field_1724 = player;
        this.resourceManager = resourceManager;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_3300 method_1478() {
        return this.resourceManager;
    }

    public void execute(Runnable task) {
        this.tasks.add(task);
    }

    /** Runs what was handed to the client thread, in order. */
    public void runTasks() {
        Runnable task;
        while ((task = this.tasks.poll()) != null) {
            task.run();
        }
    }
}
