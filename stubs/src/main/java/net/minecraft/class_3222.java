// Stand-in for Minecraft's ServerPlayerEntity (not served by any reachable registry).
package net.minecraft;

public final class class_3222 extends class_1297 {
    private final int permissionLevel;

    public class_3222(String name, int permissionLevel) {
        super(name);
        this.permissionLevel = permissionLevel;
    }

    public int getPermissionLevel() {
        return this.permissionLevel;
    }
}
