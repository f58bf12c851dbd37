// Stand-in for Fabric API's PayloadTypeRegistry (not served by any reachable registry): codecs by payload type.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>();

    private final Map<class_2960, class_9139<? super B, ?>> codecs = new HashMap<>();

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    /**
     * Fabric API's register returns the payload's type; this one returns nothing.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> type, class_9139<? super B, T> codec) {
        if (this.codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is already registered");
        }
    }

    @SuppressWarnings("unchecked")
    <T extends class_8710> class_9139<B, T> codec(class_8710.class_9154<T> type) {
        class_9139<B, T> codec = (class_9139<B, T>) this.codecs.get(type.id());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is not registered");
        }
        return codec;
    }
}
