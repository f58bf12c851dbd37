package com.brarilia.cobblemonrideplus.api;

/** Exposes Blockbench bone attachment data without disturbing existing Cobblemon seat configs. */
public interface RidePlusSeatBoneAccess {
    /**
     * Seat instances are cast to this interface, so every Seat reaching AnimatedBoneSeatAnchor
     * must implement it.
     */
    String cobblemonrideplus$getBone();
    void cobblemonrideplus$setBone(String bone);
    String cobblemonrideplus$getBoneAspect();
    void cobblemonrideplus$setBoneAspect(String boneAspect);
    RidePlusBoneTransform cobblemonrideplus$getBoneTransform();
    void cobblemonrideplus$setBoneTransform(RidePlusBoneTransform transform);
}
