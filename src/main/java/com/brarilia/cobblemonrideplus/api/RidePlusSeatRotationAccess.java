/*
 * Declares get, set, clear and presence-check methods for an optional visual rotation vector on a
 * seat.
 */
package com.brarilia.cobblemonrideplus.api;

import net.minecraft.class_243;

/** Accessor for a seat's optional visual rotation. */
public interface RidePlusSeatRotationAccess {
    class_243 cobblemonrideplus$getVisualRotation();

    boolean cobblemonrideplus$hasVisualRotation();

    void cobblemonrideplus$setVisualRotation(class_243 rotation);

    void cobblemonrideplus$clearVisualRotation();
}
