// Stand-in for Cobblemon's PosableModel (not served by any reachable registry): a tree of bones read from
// assets/<namespace>/models/<species>.json, and named locators on them ("root" among them).
// JSON: {"bones": {"<name>": {"position": [x, y, z], "motion": [x, y, z], "children": {...}}},
//        "locators": {"<name>": {"bone": "<bone name, none for the root>", "position": [x, y, z]}}}, y up.
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class PosableModel {
    private final Bone rootPart = new Bone(new Vector3f(), new Vector3f());
    private final Map<String, Locator> locators = new LinkedHashMap<>();
    private RenderContext context;

    public PosableModel(JsonObject json) {
        addBones(this.rootPart, json.getAsJsonObject("bones"));
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("locators").entrySet()) {
            JsonObject locator = entry.getValue().getAsJsonObject();
            this.locators.put(entry.getKey(), new Locator(locator.has("bone") ? locator.get("bone").getAsString() : "", vector(locator, "position")));
        }
    }

    public Bone getRootPart() {
        return this.rootPart;
    }

    public void setContext(RenderContext context) {
        this.context = context;
    }

    public void applyAnimations(class_1297 entity, PosableState state, float limbSwing, float limbSwingAmount, float ageInTicks, float headYaw, float headPitch) {
        this.rootPart.animate(state.getAnimationTicks());
    }

    public void updateLocators(class_1297 entity, PosableState state) {
        for (String name : this.locators.keySet()) {
            state.getLocatorStates().computeIfAbsent(name, ignored -> new MatrixWrapper()).updateMatrix(locatorMatrix(entity, name));
        }
    }

    /**
     * The locator's matrix as the last animation left the bones: the bones down to the locator's, its
     * position, and Cobblemon's (-1, -1, 1) locator flip. With an entity, the render flip turns model
     * space into the world's, relative to the entity; without one the matrix stays in model space.
     */
    public Matrix4f locatorMatrix(class_1297 entity, String name) {
        Locator locator = this.locators.get(name);
        if (locator == null) {
            return null;
        }
        class_4587 stack = new class_4587();
        if (entity != null) {
            stack.method_22905(-1.0F, -1.0F, 1.0F);
        }
        List<Bone> path = new ArrayList<>();
        if (!locator.bone.isEmpty() && !findPath(this.rootPart, locator.bone, path)) {
            return null;
        }
        path.forEach(bone -> bone.transform(stack));
        stack.method_46416(locator.position.x, locator.position.y, locator.position.z);
        stack.method_22905(-1.0F, -1.0F, 1.0F);
        return new Matrix4f(stack.method_23760().method_23761());
    }

    private static boolean findPath(Bone parent, String name, List<Bone> path) {
        for (Map.Entry<String, Bone> entry : parent.getChildren().entrySet()) {
            path.add(entry.getValue());
            if (entry.getKey().equals(name) || findPath(entry.getValue(), name, path)) {
                return true;
            }
            path.remove(path.size() - 1);
        }
        return false;
    }

    private static void addBones(Bone parent, JsonObject bones) {
        if (bones == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : bones.entrySet()) {
            JsonObject json = entry.getValue().getAsJsonObject();
            Bone bone = new Bone(vector(json, "position"), vector(json, "motion"));
            parent.getChildren().put(entry.getKey(), bone);
            addBones(bone, json.getAsJsonObject("children"));
        }
    }

    /** Reads [x, y, z] (y up) into model space. */
    private static Vector3f vector(JsonObject json, String key) {
        JsonArray array = json.getAsJsonArray(key);
        return array == null ? new Vector3f() : new Vector3f(-array.get(0).getAsFloat(), -array.get(1).getAsFloat(), array.get(2).getAsFloat());
    }

    private record Locator(String bone, Vector3f position) {
    }
}
