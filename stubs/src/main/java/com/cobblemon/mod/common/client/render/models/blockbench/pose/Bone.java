// Stand-in for Cobblemon's Bone (not served by any reachable registry): a named model part at a position
// from its parent (model space: x and y point the other way), some moving with the animation ticks.
package com.cobblemon.mod.common.client.render.models.blockbench.pose;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_4587;

import org.joml.Vector3f;

public final class Bone {
    private final Map<String, Bone> children = new LinkedHashMap<>();
    private final Vector3f position;
    private final Vector3f motion;
    private final Vector3f animated = new Vector3f();

    public Bone(Vector3f position, Vector3f motion) {
        this.position = position;
        this.motion = motion;
    }

    public Map<String, Bone> getChildren() {
        return this.children;
    }

    public void transform(class_4587 stack) {
        stack.method_46416(this.position.x + this.animated.x, this.position.y + this.animated.y, this.position.z + this.animated.z);
    }

    /** Moves the bone by its motion times sin(ticks * PI / 4), and its children likewise. */
    public void animate(float ticks) {
        this.animated.set(this.motion).mul((float) Math.sin(ticks * Math.PI / 4.0D));
        this.children.values().forEach(child -> child.animate(ticks));
    }
}
