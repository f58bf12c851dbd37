// Stand-in for Minecraft's TrackedData (not served by any reachable registry): a named synced entity value.
package net.minecraft;

public record class_2940<T>(String name) {
}
