// Stand-in for NeoForge's PacketDistributor (not served by any reachable registry).
package net.neoforged.neoforge.network;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(class_3222 player, class_8710 payload) {
        PayloadRegistrar.deliver(payload);
    }
}
