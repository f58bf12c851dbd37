package com.brarilia.cobblemonrideplus.api;

import net.minecraft.class_243;

/** Accessor for a seat's visual offset. */
public interface RidePlusSeatOffsetAccess {
    /**
     * Uses the same cobblemonrideplus$ name prefix as the other seat accessors.
     */
    class_243 cobblemonrideplus$getVisualOffset();

    void cobblemonrideplus$setVisualOffset(class_243 offset);
}
