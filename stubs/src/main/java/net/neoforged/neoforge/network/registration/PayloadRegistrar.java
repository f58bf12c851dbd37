// Stand-in for NeoForge's PayloadRegistrar (not served by any reachable registry): codec and client handler
// of each server-to-client payload type.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PayloadRegistrar {
    private static final Map<class_2960, Registration<?>> PLAY_TO_CLIENT = new HashMap<>();

    /** The version string must match on both sides; in one process it always does. */
    public PayloadRegistrar(String version) {
    }

    public <T extends class_8710> PayloadRegistrar playToClient(class_8710.class_9154<T> type, class_9139<? super class_9129, T> codec, IPayloadHandler<T> handler) {
        if (PLAY_TO_CLIENT.putIfAbsent(type.id(), new Registration<>(codec, handler)) != null) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is already registered");
        }
        return this;
    }

    /** A payload sent to the player: written with its codec, read back, and handled with client work queued. */
    @SuppressWarnings("unchecked")
    public static void deliver(class_8710 payload) {
        Registration<class_8710> registration = (Registration<class_8710>) PLAY_TO_CLIENT.get(payload.method_56479().id());
        if (registration == null) {
            throw new IllegalStateException("Payload type " + payload.method_56479().id() + " is not registered");
        }
        class_8710 received = class_9139.roundTrip((class_9139<class_9129, class_8710>) registration.codec, payload);
        registration.handler.handle(received, task -> class_310.method_1551().execute(task));
    }

    private record Registration<T extends class_8710>(class_9139<? super class_9129, T> codec, IPayloadHandler<T> handler) {
    }
}
