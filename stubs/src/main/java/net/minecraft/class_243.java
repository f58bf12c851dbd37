// Stand-in for Minecraft's Vec3d (not served by any reachable registry): what the mod and the host call.
package net.minecraft;

public final class class_243 {
    public static final class_243 field_1353 = new class_243(0.0D, 0.0D, 0.0D);

    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    public double method_1027() {
        return this.field_1352 * this.field_1352 + this.field_1351 * this.field_1351 + this.field_1350 * this.field_1350;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof class_243 other
                && Double.compare(this.field_1352, other.field_1352) == 0
                && Double.compare(this.field_1351, other.field_1351) == 0
                && Double.compare(this.field_1350, other.field_1350) == 0;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(this.field_1352, this.field_1351, this.field_1350);
    }

    @Override
    public String toString() {
        // Rounds to three decimals, unlike Minecraft's Vec3d, which prints the full doubles.
        return String.format(java.util.Locale.ROOT, "(%.3f, %.3f, %.3f)", this.field_1352, this.field_1351, this.field_1350);
    }
}
