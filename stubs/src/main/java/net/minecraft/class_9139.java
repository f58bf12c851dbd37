// Stand-in for Minecraft's PacketCodec (not served by any reachable registry).
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface class_9139<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    static <B, V> class_9139<B, V> method_56437(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buffer) {
                return decoder.apply(buffer);
            }

            @Override
            public void encode(B buffer, V value) {
                encoder.accept(buffer, value);
            }
        };
    }

    /** What a connection does with a payload: write it with this codec and read it back on the other side. */
    static <V> V roundTrip(class_9139<class_9129, V> codec, V value) {
        class_9129 buffer = new class_9129(io.netty.buffer.Unpooled.buffer());
        codec.encode(buffer, value);
        return codec.decode(buffer);
    }
}
