/*
 * Rewrites a seat's locator matrix on each call so the seat follows a named bone of a Pokémon's
 * posable model. apply resolves the root locator, undoing its flip, and walks the model's bone
 * tree to the target bone. If any input is missing, it drops the seat's cached state and returns
 * false. For each entity and seat index it caches an AnchorState that captures the root, bone and
 * locator matrices when first seen, and it rebuilds that state when the model, locator, bone,
 * aspect or transform changes. Identity transforms reuse the bone-relative placement; other
 * transforms go through applyConfiguredTransform for per-axis scaling and smoothing.
 */
package com.brarilia.cobblemonrideplus.client;

import com.cobblemon.mod.common.api.riding.Seat;
import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.brarilia.cobblemonrideplus.api.RidePlusBoneTransform;
import com.brarilia.cobblemonrideplus.api.RidePlusSeatBoneAccess;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.class_243;
import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Client-side Blockbench bone attachment with persisted per-seat transform tuning. */
public final class AnimatedBoneSeatAnchor {
    /**
     * Weak keys let an entity's per-seat states be dropped once nothing else references the
     * entity; the inner map is keyed by seat index.
     */
    private static final Map<PokemonEntity, Map<Integer, AnchorState>> STATES = new WeakHashMap<>();
    /**
     * Follow factors within this distance of 1 are treated as no smoothing.
     */
    private static final float EPSILON = 1.0E-6F;

    private AnimatedBoneSeatAnchor() {
    }

    /**
     * Reads the bone, aspect and transform through the RidePlusSeatBoneAccess cast, so the seat
     * object must implement that interface or the cast throws ClassCastException.
     */
    public static boolean apply(PokemonEntity pokemon, PokemonClientDelegate delegate, Seat seat, int seatIndex) {
        RidePlusSeatBoneAccess access = (RidePlusSeatBoneAccess) seat;
        return apply(
                pokemon,
                delegate,
                seat.getLocator(),
                access.cobblemonrideplus$getBone(),
                access.cobblemonrideplus$getBoneAspect(),
                access.cobblemonrideplus$getBoneTransform(),
                seatIndex
        );
    }

    /**
     * Returns true only when the locator was rewritten by this call. Each early false also clears
     * the seat's cached state, so the next successful call recaptures fresh initial matrices.
     */
    public static boolean apply(PokemonEntity pokemon, PokemonClientDelegate delegate, String locatorName, String boneName, String requiredAspect, RidePlusBoneTransform configuredTransform, int seatIndex) {
        if (boneName == null || boneName.isBlank()) {
            clear(pokemon, seatIndex);
            return false;
        }
        if (requiredAspect != null
                && !requiredAspect.isBlank()
                && !pokemon.getPokemon().getAspects().contains(requiredAspect)) {
            clear(pokemon, seatIndex);
            return false;
        }

        MatrixWrapper locator = delegate.getLocatorStates().get(locatorName);
        MatrixWrapper rootLocator = delegate.getLocatorStates().get("root");
        PosableModel model = delegate.getCurrentModel();
        if (locator == null || rootLocator == null || model == null) {
            clear(pokemon, seatIndex);
            return false;
        }

        // Cobblemon's root locator is flipped on X and Y for rendering.
        // Undo that so the root matrix is in the same space as the resolved bone matrices.
        Matrix4f rootMatrix = resolveRootMatrix(rootLocator);
        Matrix4f boneMatrix = resolveBoneMatrix(model, rootMatrix, boneName);
        if (boneMatrix == null) {
            clear(pokemon, seatIndex);
            return false;
        }

        // normalizedCopy is used so the transform compared in matches and stored in the state has
        // no non-finite vectors; equality then works on sanitized values.
        RidePlusBoneTransform transform = configuredTransform == null
                ? RidePlusBoneTransform.identity()
                : configuredTransform.normalizedCopy();
        Map<Integer, AnchorState> entityStates = STATES.computeIfAbsent(pokemon, ignored -> new HashMap<>());
        AnchorState state = entityStates.get(seatIndex);
        // Rebuilding resets the captured matrices and the smoothing history, so changing the
        // configured transform causes a fresh capture from the current pose.
        if (state == null || !state.matches(model, locatorName, boneName, requiredAspect, transform)) {
            Matrix4f fallbackMatrix = new Matrix4f(locator.getMatrix());
            Matrix4f initialRoot = new Matrix4f(rootMatrix);
            Matrix4f initialBone = new Matrix4f(boneMatrix);
            // Bone pose relative to the root at capture time; applyConfiguredTransform measures
            // later motion against it.
            Matrix4f initialLocalBone = new Matrix4f(initialRoot).invert().mul(initialBone);
            // Locator placement in the root's frame, reapplied after the adjusted bone motion.
            Matrix4f rootRelativeFallback = new Matrix4f(initialRoot).invert().mul(fallbackMatrix);
            // Locator placement in the bone's frame, used by the identity path so the locator
            // rides the bone exactly.
            Matrix4f legacyRelative = new Matrix4f(initialBone).invert().mul(fallbackMatrix);
            state = new AnchorState(
                    model,
                    locatorName,
                    boneName,
                    requiredAspect == null ? "" : requiredAspect,
                    transform,
                    initialRoot,
                    initialBone,
                    initialLocalBone,
                    fallbackMatrix,
                    rootRelativeFallback,
                    legacyRelative
            );
            entityStates.put(seatIndex, state);
        }

        if (transform.isIdentity()) {
            // Preserve Cobblemon's original hierarchical sway, position, and rotation exactly.
            locator.updateMatrix(new Matrix4f(boneMatrix).mul(state.legacyRelative));
            return true;
        }

        // Use the bone's motion relative to the root since the state was captured,
        // scaled by the configured transform, instead of following the full bone hierarchy.
        locator.updateMatrix(applyConfiguredTransform(state, rootMatrix, boneMatrix, transform));
        return true;
    }

    /**
     * Computes delta = currentLocal * inverse(initialLocal), which is the bone's motion in root
     * space since capture. It splits that into a translation and XYZ Euler angles, scales each
     * axis, and smooths the result against the previous call. It then rebuilds the matrix as
     * currentRoot * adjustedDelta * rootRelativeFallback. Example: with a translation multiplier
     * of (1, 0.5, 1), a bone that has risen 0.2 since capture lifts the seat by 0.1.
     */
    private static Matrix4f applyConfiguredTransform(AnchorState state, Matrix4f currentRoot, Matrix4f currentBone, RidePlusBoneTransform transform) {
        Matrix4f currentLocalBone = new Matrix4f(currentRoot).invert().mul(currentBone);
        Matrix4f localDelta = new Matrix4f(currentLocalBone)
                .mul(new Matrix4f(state.initialLocalBone).invert());
        Vector3f targetTranslation = localDelta.getTranslation(new Vector3f());
        // The quaternion is normalized because the delta can carry bone scale, which would
        // otherwise skew the extracted Euler angles.
        Quaternionf targetQuaternion = localDelta.getUnnormalizedRotation(new Quaternionf()).normalize();
        Vector3f targetEuler = targetQuaternion.getEulerAnglesXYZ(new Vector3f());

        // 1 means full Blockbench motion; 1.5 exaggerates it; 0 freezes it.
        class_243 translationMultiplier = transform.translation();
        targetTranslation.mul(
                (float) translationMultiplier.field_1352,
                (float) translationMultiplier.field_1351,
                (float) translationMultiplier.field_1350
        );
        class_243 rotationMultiplier = transform.rotation();
        targetEuler.mul(
                (float) rotationMultiplier.field_1352,
                (float) rotationMultiplier.field_1351,
                (float) rotationMultiplier.field_1350
        );

        // Smoothing 0.75 gives follow 0.25, so each call moves the stored value a quarter of the
        // remaining gap toward the target. Toward a target of 1, the value goes 0, then 0.25, then
        // 0.4375.
        float follow = (float) (1.0D - transform.smoothing());
        // The first call after a capture snaps to the target, so the seat does not glide in from
        // zero.
        if (!state.smoothingInitialized || follow >= 1.0F - EPSILON) {
            state.smoothedTranslation.set(targetTranslation);
            state.smoothedEuler.set(targetEuler);
            state.smoothingInitialized = true;
        } else {
            state.smoothedTranslation.lerp(targetTranslation, follow);
            // Angles go through smoothAngle so interpolation takes the short way around instead of
            // sweeping back through zero.
            state.smoothedEuler.set(
                    smoothAngle(state.smoothedEuler.x, targetEuler.x, follow),
                    smoothAngle(state.smoothedEuler.y, targetEuler.y, follow),
                    smoothAngle(state.smoothedEuler.z, targetEuler.z, follow)
            );
        }

        Matrix4f adjustedDelta = new Matrix4f()
                .translation(state.smoothedTranslation)
                .rotateXYZ(state.smoothedEuler.x, state.smoothedEuler.y, state.smoothedEuler.z);

        // Build the seat target from the current root, the adjusted bone motion,
        // and the locator's original root-relative placement.
        Matrix4f result = new Matrix4f(currentRoot)
                .mul(adjustedDelta)
                .mul(state.rootRelativeFallback);

        // Offsets are applied in the seat's local coordinate frame.
        class_243 translationOffset = transform.translationOffset();
        if (translationOffset.method_1027() >= 1.0E-12D) {
            result.translate(
                    (float) translationOffset.field_1352,
                    (float) translationOffset.field_1351,
                    (float) translationOffset.field_1350
            );
        }
        class_243 rotationOffset = transform.rotationOffset();
        if (rotationOffset.method_1027() >= 1.0E-12D) {
            // The rotation offset is read in degrees and applied Y, then X, then Z; reordering
            // these calls changes the result when angles are combined.
            result.rotateY((float) Math.toRadians(rotationOffset.field_1351));
            result.rotateX((float) Math.toRadians(rotationOffset.field_1352));
            result.rotateZ((float) Math.toRadians(rotationOffset.field_1350));
        }
        return result;
    }

    /**
     * Wraps the difference into [-π, π] before scaling. For current 3.0 and target -3.0, the raw
     * difference -6.0 becomes about 0.283, so the angle crosses π rather than turning back through
     * 0.
     */
    private static float smoothAngle(float current, float target, float factor) {
        float difference = target - current;
        while (difference > Math.PI) {
            difference -= (float) (Math.PI * 2.0D);
        }
        while (difference < -Math.PI) {
            difference += (float) (Math.PI * 2.0D);
        }
        return current + difference * factor;
    }

    /**
     * Copies the root locator matrix and applies method_22905 with (-1, -1, 1), the flip undo
     * described in apply, returning the result as a new matrix.
     */
    private static Matrix4f resolveRootMatrix(MatrixWrapper rootLocator) {
        class_4587 rootStack = new class_4587();
        rootStack.method_34425(rootLocator.getMatrix());
        rootStack.method_22905(-1.0F, -1.0F, 1.0F);
        return new Matrix4f(rootStack.method_23760().method_23761());
    }

    /**
     * Starts the walk from the unflipped root so returned bone matrices share its space.
     */
    private static Matrix4f resolveBoneMatrix(PosableModel model, Matrix4f rootMatrix, String targetName) {
        class_4587 stack = new class_4587();
        stack.method_34425(rootMatrix);
        return resolveChild(model.getRootPart(), targetName, stack);
    }

    /**
     * Searches the bone tree depth-first: each child is transformed on the stack, tested by name,
     * then searched recursively. Every method_22903 is matched by method_22909 on every return
     * path, so the caller's stack is left as it was. When a name repeats across subtrees, the
     * first hit in map iteration order wins; null means no bone has that name.
     */
    private static Matrix4f resolveChild(Bone parent, String targetName, class_4587 stack) {
        for (Map.Entry<String, Bone> entry : parent.getChildren().entrySet()) {
            String childName = entry.getKey();
            Bone child = entry.getValue();
            stack.method_22903();
            child.transform(stack);
            if (targetName.equals(childName)) {
                // A matched bone gets the same (-1, -1, 1) method_22905 as the root, keeping bone
                // and root matrices comparable.
                stack.method_22905(-1.0F, -1.0F, 1.0F);
                Matrix4f result = new Matrix4f(stack.method_23760().method_23761());
                stack.method_22909();
                return result;
            }
            Matrix4f nested = resolveChild(child, targetName, stack);
            stack.method_22909();
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }

    /**
     * Also removes the empty inner map, so entities with no anchored seats leave no entry behind.
     */
    private static void clear(PokemonEntity pokemon, int seatIndex) {
        Map<Integer, AnchorState> entityStates = STATES.get(pokemon);
        if (entityStates == null) {
            return;
        }
        entityStates.remove(seatIndex);
        if (entityStates.isEmpty()) {
            STATES.remove(pokemon);
        }
    }

    /**
     * Snapshot captured when a seat is first anchored, plus mutable smoothing history;
     * smoothedTranslation and smoothedEuler persist across calls until the state is replaced.
     */
    private static final class AnchorState {
        private final PosableModel model;
        private final String locatorName;
        private final String boneName;
        private final String requiredAspect;
        private final RidePlusBoneTransform transform;
        private final Matrix4f initialRoot;
        private final Matrix4f initialBone;
        private final Matrix4f initialLocalBone;
        private final Matrix4f fallbackMatrix;
        private final Matrix4f rootRelativeFallback;
        private final Matrix4f legacyRelative;
        private final Vector3f smoothedTranslation = new Vector3f();
        private final Vector3f smoothedEuler = new Vector3f();
        private boolean smoothingInitialized;

        private AnchorState(
                PosableModel model,
                String locatorName,
                String boneName,
                String requiredAspect,
                RidePlusBoneTransform transform,
                Matrix4f initialRoot,
                Matrix4f initialBone,
                Matrix4f initialLocalBone,
                Matrix4f fallbackMatrix,
                Matrix4f rootRelativeFallback,
                Matrix4f legacyRelative
        ) {
            this.model = model;
            this.locatorName = locatorName;
            this.boneName = boneName;
            this.requiredAspect = requiredAspect;
            this.transform = transform;
            this.initialRoot = initialRoot;
            this.initialBone = initialBone;
            this.initialLocalBone = initialLocalBone;
            this.fallbackMatrix = fallbackMatrix;
            this.rootRelativeFallback = rootRelativeFallback;
            this.legacyRelative = legacyRelative;
        }

        /**
         * The model is compared by identity, so a new model instance triggers recapture even if it
         * is equivalent. A null aspect and an empty one are treated alike, matching how the
         * constructor stored it.
         */
        private boolean matches(PosableModel currentModel, String currentLocator, String currentBone, String currentAspect, RidePlusBoneTransform currentTransform) {
            return this.model == currentModel
                    && Objects.equals(this.locatorName, currentLocator)
                    && Objects.equals(this.boneName, currentBone)
                    && Objects.equals(this.requiredAspect, currentAspect == null ? "" : currentAspect)
                    && Objects.equals(this.transform, currentTransform);
        }
    }
}
