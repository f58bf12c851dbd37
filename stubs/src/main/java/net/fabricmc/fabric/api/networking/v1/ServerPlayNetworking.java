// Stand-in for Fabric API's ServerPlayNetworking (not served by any reachable registry): a payload to the
// player goes through its registered codec as bytes and reaches the client's receiver.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    @SuppressWarnings("unchecked")
    public static void send(class_3222 player, class_8710 payload) {
        class_8710.class_9154<class_8710> type = (class_8710.class_9154<class_8710>) payload.method_56479();
        ClientPlayNetworking.receive(class_9139.roundTrip(PayloadTypeRegistry.playS2C().codec(type), payload));
    }
}
