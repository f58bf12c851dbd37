/*
 * Answers a seat calculation request by posing the requested species model offline and reporting
 * seat positions in chat. calculate builds a FloatingState and RenderContext, steps the animation
 * through 300 ticks, and records each selected locator's position into per-index min/max ranges.
 * handle turns each range's midpoint into a coordinate, scaled by the form's base scale with Y
 * negated, and sends one chat line. Failures are caught, reported to the player and printed to
 * stderr. Locators are chosen by exact name; failing that, every seat* locator is used, and eye1
 * is used when no seat* locator exists.
 */
package com.brarilia.cobblemonrideplus.client;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.brarilia.cobblemonrideplus.network.SeatCalculationPayload;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/** Client-side renderer calculation helper. It uses the target client's installed Cobblemon assets. */
public final class SeatCalculationClient {
    /**
     * Number of one-tick animation steps sampled; animation cycles longer than this are only
     * partly covered.
     */
    private static final float SIMULATION_PERIOD_TICKS = 300.0F;
    private static final String SEAT_PREFIX = "seat";
    private static final String NATIVE_EYE_FALLBACK = "eye1";

    private SeatCalculationClient() {
    }

    public static void handle(SeatCalculationPayload payload) {
        class_310 client = class_310.method_1551();
        // With no player to report to, nothing is calculated.
        if (client.field_1724 == null) {
            return;
        }
        try {
            Map<Integer, SeatRanges> seatData = calculate(payload);
            if (seatData.isEmpty()) {
                String requested = payload.locator();
                client.field_1724.method_43496(class_2561.method_43470(requested == null || requested.isBlank()
                        ? "Cobblemon Ride+: no seat* locator was found in the selected model."
                        : "Cobblemon Ride+: locator '" + requested + "' was not found in the selected model."));
                return;
            }
            // The species is looked up after calculate, which already resolved the model by the
            // same identifier; only the form's base scale is needed from it.
            Species species = PokemonSpecies.getByIdentifier(payload.speciesIdentifier());
            if (species == null) {
                throw new IllegalArgumentException("Cobblemon species was not found: " + payload.speciesIdentifier());
            }
            FormData form = species.getForm(payload.aspects());
            float scale = form.getBaseScale();
            StringBuilder message = new StringBuilder(payload.locator() == null || payload.locator().isBlank() ? "Cobblemon Ride+ seats:" : "Cobblemon Ride+ locator '" + payload.locator() + "':");
            for (Map.Entry<Integer, SeatRanges> entry : seatData.entrySet()) {
                SeatRanges ranges = entry.getValue();
                // Uses the midpoint of the sampled extent: minX 0.2, maxX 0.6 and scale 1.5 give x
                // = 0.6. Y also gets an extra sign flip.
                double x = ((ranges.minX + ranges.maxX) / 2.0D) * scale;
                double y = ((ranges.minY + ranges.maxY) / 2.0D) * -1.0D * scale;
                double z = ((ranges.minZ + ranges.maxZ) / 2.0D) * scale;
                message.append(" [").append(entry.getKey()).append("] ")
                        .append("{\"x\":").append(format(x))
                        .append(",\"y\":").append(format(y))
                        .append(",\"z\":").append(format(z)).append('}');
            }
            client.field_1724.method_43496(class_2561.method_43470(message.toString()));
        } catch (Throwable throwable) {
            client.field_1724.method_43496(class_2561.method_43470("Cobblemon Ride+: seat calculation failed: " + throwable.getClass().getSimpleName()
                    + (throwable.getMessage() == null ? "" : " - " + throwable.getMessage())));
            System.err.println("[Cobblemon Ride+] Seat calculation failed.");
            throwable.printStackTrace();
        }
    }

    private static Map<Integer, SeatRanges> calculate(SeatCalculationPayload payload) {
        FloatingState state = new FloatingState();
        Set<String> aspects = payload.aspects();
        state.setCurrentAspects(aspects);
        PosableModel model = VaryingModelRepository.INSTANCE.getPoser(payload.speciesIdentifier(), state);
        if (model == null) {
            throw new IllegalStateException("Cobblemon model was not found: " + payload.speciesIdentifier());
        }

        RenderContext context = new RenderContext();
        model.setContext(context);
        context.put(RenderContext.Companion.getSPECIES(), payload.speciesIdentifier());
        context.put(RenderContext.Companion.getASPECTS(), aspects);
        context.put(RenderContext.Companion.getPOSABLE_STATE(), state);
        context.put(RenderContext.Companion.getRENDER_STATE(), RenderContext.RenderState.WORLD);
        state.setPoseToFirstSuitable(payload.poseType());

        // Insertion-ordered, so the message lists seats in the order they were first encountered,
        // not numerically.
        Map<Integer, SeatRanges> seatData = new LinkedHashMap<>();
        boolean selectionKnown = false;
        boolean useNativeEyeFallback = false;
        // Each pass advances partial ticks, applies animations and refreshes locators before
        // positions are read, so every sample reflects that tick's pose.
        for (float ticks = 0.0F; ticks < SIMULATION_PERIOD_TICKS; ticks += 1.0F) {
            state.updatePartialTicks(ticks);
            model.applyAnimations(null, state, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
            model.updateLocators(null, state);
            String requestedLocator = payload.locator();
            boolean exactLocator = requestedLocator != null && !requestedLocator.isBlank();
            // The selection mode is fixed from the locators present on the first tick and reused
            // for all remaining ticks.
            if (!selectionKnown) {
                selectionKnown = true;
                boolean hasSeatLocator = state.getLocatorStates().keySet().stream().anyMatch(name -> name.startsWith(SEAT_PREFIX));
                useNativeEyeFallback = !exactLocator && !hasSeatLocator && state.getLocatorStates().containsKey(NATIVE_EYE_FALLBACK);
            }
            for (Map.Entry<String, MatrixWrapper> entry : state.getLocatorStates().entrySet()) {
                String locatorName = entry.getKey();
                boolean selected = exactLocator
                        ? requestedLocator.equals(locatorName)
                        : (useNativeEyeFallback ? NATIVE_EYE_FALLBACK.equals(locatorName) : locatorName.startsWith(SEAT_PREFIX));
                if (!selected) {
                    continue;
                }
                // The exact-name and eye fallback modes collapse into index 1; seat locators
                // without a parsable number are skipped.
                Integer index = exactLocator || useNativeEyeFallback ? Integer.valueOf(1) : parseSeatIndex(locatorName);
                if (index == null) {
                    continue;
                }
                class_243 position = entry.getValue().transformPosition(class_243.field_1353);
                SeatRanges ranges = seatData.computeIfAbsent(index, ignored -> new SeatRanges());
                ranges.include(position);
            }
        }
        return seatData;
    }

    /**
     * Keeps only the digits after "seat": "seat_2a" gives 2, "seat12" gives 12, and "seat1_2"
     * gives 12. No digits yields null, and a number too large for int also yields null.
     */
    private static Integer parseSeatIndex(String locatorName) {
        String suffix = locatorName.substring(SEAT_PREFIX.length()).replaceAll("[^0-9]", "");
        if (suffix.isEmpty()) {
            return null;
        }
        try {
            return Integer.parseInt(suffix);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private static String format(double value) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the player's locale is.
        return String.format(Locale.ROOT, "%.6f", value);
    }

    /**
     * Bounds start at the infinities so the first include sets both the minimum and the maximum to
     * that position.
     */
    private static final class SeatRanges {
        private double minX = Double.POSITIVE_INFINITY;
        private double minY = Double.POSITIVE_INFINITY;
        private double minZ = Double.POSITIVE_INFINITY;
        private double maxX = Double.NEGATIVE_INFINITY;
        private double maxY = Double.NEGATIVE_INFINITY;
        private double maxZ = Double.NEGATIVE_INFINITY;

        private void include(class_243 position) {
            this.minX = Math.min(this.minX, position.field_1352);
            this.minY = Math.min(this.minY, position.field_1351);
            this.minZ = Math.min(this.minZ, position.field_1350);
            this.maxX = Math.max(this.maxX, position.field_1352);
            this.maxY = Math.max(this.maxY, position.field_1351);
            this.maxZ = Math.max(this.maxZ, position.field_1350);
        }
    }
}
