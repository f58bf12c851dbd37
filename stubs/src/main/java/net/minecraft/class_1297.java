// Stand-in for Minecraft's Entity (not served by any reachable registry): position, size, riding.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1297 {
    private final String name;
    private final List<class_1297> passengers = new ArrayList<>();
    private class_1297 vehicle;
    private double x;
    private double y;
    private double z;

    public class_1297(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public class_1297 method_5854() {
        return this.vehicle;
    }

    public List<class_1297> method_5685() {
        return this.passengers;
    }

    /** Starts riding the vehicle, leaving any earlier one; false when the vehicle has no room. */
    public boolean method_5873(class_1297 vehicle, boolean force) {
        // Ignores force, which in Minecraft skips the room check, so a full vehicle refuses here.
        if (vehicle == this || vehicle == this.vehicle || !vehicle.canAddPassenger(this)) {
            return false;
        }
        method_5848();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void method_5848() {
        if (this.vehicle != null) {
            this.vehicle.passengers.remove(this);
            this.vehicle = null;
        }
    }

    protected boolean canAddPassenger(class_1297 passenger) {
        return this.passengers.isEmpty();
    }

    /**
     * Fixed values; in Minecraft they depend on entity type and pose.
     */
    public float method_5751() {
        return 1.62F;
    }

    public float method_17682() {
        return 1.8F;
    }

    public double method_23317() {
        return this.x;
    }

    public double method_23318() {
        return this.y;
    }

    public double method_23321() {
        return this.z;
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @FunctionalInterface
    public interface class_4738 {
        void accept(class_1297 entity, double x, double y, double z);
    }
}
