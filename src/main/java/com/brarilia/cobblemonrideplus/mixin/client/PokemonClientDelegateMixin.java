/*
 * Client-side hooks on the Pokemon render delegate that keep rider placement in step with Ride+
 * seat profiles. Around each synced-data update, the form seen at the start is held in a field and
 * compared by reference at the end, and a change triggers refreshRiding. Seat locator lookup is
 * redirected at return to the profile's locator. positionRider asks getSeatLocator for its
 * locator, so it sees that redirection; it places profiled passengers itself and cancels the
 * original, while every early return leaves the original behavior in place.
 */
package com.brarilia.cobblemonrideplus.mixin.client;

import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.brarilia.cobblemonrideplus.client.SeatVisualProfiles;
import com.brarilia.cobblemonrideplus.profile.RidePlusVisualSeatProfile;

import net.minecraft.class_1297;
import net.minecraft.class_2940;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PokemonClientDelegate.class, remap = false)
public abstract class PokemonClientDelegateMixin {
    /**
     * Form read at HEAD of the current onSyncedDataUpdated call; null when there was no entity or
     * Pokemon, which suppresses the refresh in the TAIL check that follows.
     */
    @Unique
    private Object cobblemonrideplus$formBeforeSync;

    @Inject(method = "onSyncedDataUpdated", at = @At("HEAD"), remap = false)
    private void cobblemonrideplus$captureForm(class_2940<?> data, CallbackInfo ci) {
        PokemonClientDelegate self = (PokemonClientDelegate) (Object) this;
        PokemonEntity entity = self.getCurrentEntity();
        cobblemonrideplus$formBeforeSync = entity != null && entity.getPokemon() != null
            ? entity.getPokemon().getForm()
            : null;
    }

    @Inject(method = "onSyncedDataUpdated", at = @At("TAIL"), remap = false)
    private void cobblemonrideplus$refreshRidingAfterFormSwap(class_2940<?> data, CallbackInfo ci) {
        PokemonClientDelegate self = (PokemonClientDelegate) (Object) this;
        PokemonEntity entity = self.getCurrentEntity();
        if (entity == null || entity.getPokemon() == null) {
            // Clearing here keeps a form captured for an earlier entity from being compared on the
            // next sync.
            cobblemonrideplus$formBeforeSync = null;
            return;
        }

        Object formAfter = entity.getPokemon().getForm();
        // Reference comparison: only a different form object counts as a change, and a null
        // capture (no entity or Pokemon at HEAD) never triggers a refresh.
        if (cobblemonrideplus$formBeforeSync != null && cobblemonrideplus$formBeforeSync != formAfter) {
            entity.refreshRiding();
        }
        cobblemonrideplus$formBeforeSync = formAfter;
    }

    // For seats with a Ride+ visual profile, place the passenger at the seat locator's
    // translation, compensating for the rider's eye height relative to its half height.
    @Inject(method = "positionRider", at = @At("HEAD"), cancellable = true, remap = false)
    private void cobblemonrideplus$positionFromCanonicalProfile(class_1297 passenger, class_1297.class_4738 positionUpdater, CallbackInfo ci) {
        PokemonClientDelegate self = (PokemonClientDelegate) (Object) this;
        PokemonEntity entity = self.getCurrentEntity();
        if (entity == null) {
            return;
        }

        // The passenger's position in the entity's passenger list is used as the seat index; a
        // passenger not found there leaves the original positioning untouched.
        int seatIndex = entity.method_5685().indexOf(passenger);
        if (seatIndex < 0) {
            return;
        }

        RidePlusVisualSeatProfile profile = SeatVisualProfiles.get(entity, seatIndex);
        if (profile == null) {
            return;
        }

        // Goes through getSeatLocator, so the RETURN injection below has already swapped in the
        // profile locator when the model defines it.
        String locatorName = self.getSeatLocator(passenger);
        MatrixWrapper locator = locatorName == null || locatorName.isBlank()
            ? null
            : self.getLocatorStates().get(locatorName);
        if (locator == null) {
            return;
        }

        // Example: a locator translation of (0, 2.0, 0.5), eye height 1.62 and height 1.8 subtract
        // 1.62 - 0.9 = 0.72 from y, giving (0, 1.28, 0.5), which is added to the entity position.
        Vector3f offset = locator.getMatrix().getTranslation(new Vector3f()).sub(
                new Vector3f(0.0F, passenger.method_5751() - passenger.method_17682() / 2.0F, 0.0F)
        );
        positionUpdater.accept(
                passenger,
                entity.method_23317() + offset.x,
                entity.method_23318() + offset.y,
                entity.method_23321() + offset.z
        );
        // Cancelling skips the original positionRider, and it is reached only after the passenger
        // has been placed.
        ci.cancel();
    }

    // Replaces the returned seat locator with the one from the Ride+ visual profile
    // when that locator exists on the current model.
    @Inject(method = "getSeatLocator", at = @At("RETURN"), cancellable = true, remap = false)
    private void cobblemonrideplus$useCanonicalSeatLocator(class_1297 passenger, CallbackInfoReturnable<String> cir) {
        PokemonClientDelegate self = (PokemonClientDelegate) (Object) this;
        PokemonEntity entity = self.getCurrentEntity();
        if (entity == null) {
            return;
        }

        int seatIndex = entity.method_5685().indexOf(passenger);
        if (seatIndex < 0) {
            return;
        }

        // Illusion case: seat 0 is forced to seat_1 whenever the model defines it, before any
        // profile is consulted.
        if (SeatVisualProfiles.isLostLoreIllusion(entity)
                && seatIndex == 0
                && self.getLocatorStates().containsKey("seat_1")) {
            cir.setReturnValue("seat_1");
            return;
        }

        RidePlusVisualSeatProfile profile = SeatVisualProfiles.get(entity, seatIndex);
        if (profile == null) {
            return;
        }

        String locatorName = profile.locator();
        // A profile locator that is blank or missing from the current model's locator states keeps
        // the original return value.
        if (locatorName != null && !locatorName.isBlank() && self.getLocatorStates().containsKey(locatorName)) {
            cir.setReturnValue(locatorName);
        }
    }
}
