// Stand-in for Minecraft's RegistryByteBuf (not served by any reachable registry): a netty ByteBuf with the
// packet reads and writes the mod calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class class_9129 {
    private final ByteBuf buffer;

    public class_9129(ByteBuf buffer) {
        this.buffer = buffer;
    }

    public boolean readBoolean() {
        return this.buffer.readBoolean();
    }

    public double readDouble() {
        return this.buffer.readDouble();
    }

    public void method_52964(boolean value) {
        this.buffer.writeBoolean(value);
    }

    public void method_52940(double value) {
        this.buffer.writeDouble(value);
    }

    public void method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            this.buffer.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        this.buffer.writeByte(value);
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte read = this.buffer.readByte();
            value |= (read & 0x7F) << shift;
            if ((read & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("VarInt too big");
    }

    /**
     * Throws IllegalArgumentException where Minecraft throws netty's EncoderException, and skips
     * Minecraft's second check on the encoded byte count.
     */
    public void method_10788(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        this.buffer.writeBytes(bytes);
    }

    /**
     * Failures here throw IllegalArgumentException; Minecraft throws netty's DecoderException.
     */
    public String method_10800(int maxLength) {
        int length = method_10816();
        if (length < 0 || length > maxLength * 3) {
            throw new IllegalArgumentException("Invalid string length " + length + " (max " + maxLength + ")");
        }
        String value = this.buffer.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too long (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    public void method_10814(String value) {
        method_10788(value, 32767);
    }

    public String method_19772() {
        return method_10800(32767);
    }

    public void method_10812(class_2960 identifier) {
        method_10814(identifier.toString());
    }

    public class_2960 method_10810() {
        String text = method_19772();
        class_2960 identifier = class_2960.method_12829(text);
        if (identifier == null) {
            throw new IllegalArgumentException("Invalid identifier: " + text);
        }
        return identifier;
    }
}
