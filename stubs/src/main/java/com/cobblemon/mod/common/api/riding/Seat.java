// Stand-in for Cobblemon's Seat (not served by any reachable registry): a seat's locator and offset, read
// from riding JSON and sent to the client with encode and Companion.decode.
package com.cobblemon.mod.common.api.riding;

import net.minecraft.class_243;
import net.minecraft.class_9129;

public class Seat {
    public static final Companion Companion = new Companion();

    private String locator = "";
    private class_243 offset = class_243.field_1353;

    public Seat() {
    }

    public Seat(String locator, class_243 offset) {
        this.locator = locator;
        this.offset = offset;
    }

    public String getLocator() {
        return this.locator;
    }

    public void encode(class_9129 buffer) {
        buffer.method_10814(this.locator);
        buffer.method_52940(this.offset.field_1352);
        buffer.method_52940(this.offset.field_1351);
        buffer.method_52940(this.offset.field_1350);
    }

    public static final class Companion {
        public Seat decode(class_9129 buffer) {
            String locator = buffer.method_19772();
            return new Seat(locator, new class_243(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()));
        }
    }
}
