/*
 * Runs scripted command sequences through Host.fabric, against either the example folder or a
 * temporary datapack built by Host.datapack, and checks the resulting frame and host lines with
 * expect. The tests cover how synced overrides are chosen, species-level seat profiles on forms
 * and illusions, bone-driven seat heights, and riding refresh after an aspect change.
 */
package com.brarilia.cobblemonrideplus;

import static com.brarilia.cobblemonrideplus.Host.expect;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ClientSeatsTest {
    /**
     * Each test writes its Ride+ seat data to this path, targeting cobblemon:charizard.
     */
    private static final String ADDITIONS = "data/cobblemonrideplus/species_additions/charizard.json";

    /** Synced entries are keyed by species, aspect and seat; an aspect entry wins; a full list replaces all. */
    @Test
    void overridesFollowTheSyncPayloads() {
        // The Pokemon is shiny, so its shiny yaw of 45 beats the no-aspect yaw of 20 on tick 1.
        // The galarian offset does not apply, and y stays 2.000. A rotation reload then discards
        // both temporary yaws, and tick 2 shows yaw 0.000.
        List<String> out = Host.fabric(Path.of("example"),
                "spawnpokemon cobblemon:charizard shiny", "ride",
                "rideplusrotation cobblemon:charizard yaw 20 1",
                "rideplusrotation cobblemon:charizard aspect shiny yaw 45 1",
                "rideplusoffset cobblemon:charizard aspect galarian y 1 1",
                "frame",
                "rideplusrotation reload",
                "frame");
        expect(out,
                "[frame] tick 1 seat 1 locator seat_1 at (0.000, 2.000, 0.200) rotation (10.000, 45.000, 0.000)",
                "[frame] tick 2 seat 1 locator seat_1 at (0.000, 2.000, 0.200) rotation (10.000, 0.000, 0.000)");
    }

    /** A form with plain seats still gets the species' Ride+ seat; an illusion's first rider sits at seat_1. */
    @Test
    void canonicalProfilesAndIllusions(@TempDir Path dir) throws Exception {
        // The base species and the Mega form both list seat_1 and then seat_2, while the additions
        // put seat_2 first. A Mega Charizard's first rider is still expected on seat_2, and the
        // illusion Charizard's rider on seat_1.
        Path pack = Host.datapack(dir,
                "data/cobblemon/species/charizard.json", "{'name': 'Charizard', 'riding': {'seats': [{'locator': 'seat_1'}, {'locator': 'seat_2'}]},"
                        + " 'forms': [{'name': 'Mega', 'aspects': ['mega'], 'riding': {'seats': [{'locator': 'seat_1'}, {'locator': 'seat_2'}]}}]}",
                ADDITIONS, "{'target': 'cobblemon:charizard', 'riding': {'seats': [{'locator': 'seat_2', 'ridePlusOffset': {'y': 0.1}}, {'locator': 'seat_1'}]}}");
        List<String> out = Host.fabric(pack,
                "spawnpokemon cobblemon:charizard mega", "ride", "frame",
                "spawnpokemon cobblemon:charizard illusion", "ride", "frame");
        expect(out,
                "[frame] tick 1 seat 1 locator seat_2 at (0.000, 2.000, -0.600) rotation (0.000, 0.000, 0.000); Player at (0.000, 1.280, -0.600)",
                "[frame] tick 2 seat 1 locator seat_1 at (0.000, 1.900, 0.200) rotation (0.000, 0.000, 0.000); Player at (0.000, 1.180, 0.200)");
    }

    /**
     * Seat 2 rides the tail bone, which rises 0.073 from tick 1 to tick 2. The seat data crosses to the
     * client as bytes: a seat without Ride+ data has no profile and its rider sits on the locator itself.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '`', value = {
            "'ridePlusBone': 'tail'|1.973|1.253",
            "'ridePlusBone': 'tail', 'ridePlusBoneTransform': {'translation': {'x': 0, 'y': 0, 'z': 0}}|1.900|1.180",
            "'ridePlusBone': 'tail', 'ridePlusBoneTransform': {'translation': {'x': 1, 'y': 0.5, 'z': 1}}|1.937|1.217",
            "'ridePlusBone': 'tail', 'ridePlusBoneTransform': {'smoothing': 0.5}|1.955|1.235",
            "'ridePlusBone': 'tail', 'ridePlusBoneTransform': {'translation': {'x': NaN, 'y': 0, 'z': 1}}|1.973|1.253",
            "'ridePlusBone': 'tail', 'ridePlusBoneAspect': 'shiny'|1.900|1.180",
            "'ridePlusBone': ' ', 'ridePlusOffset': {'y': 0.5}|2.400|1.680",
            "'ridePlusBoneAspect': ''|1.900|1.900"
    })
    void boneSeats(String seat, String seatY, String riderY, @TempDir Path dir) throws Exception {
        // Only seat 2 changes between rows. Seat 1 stays a plain seat_1 locator.
        Path pack = Host.datapack(dir, ADDITIONS, "{'target': 'cobblemon:charizard', 'riding': {'seats': [{'locator': 'seat_1'}, {'locator': 'seat_2', " + seat + "}]}}");
        List<String> out = Host.fabric(pack, "spawnpokemon cobblemon:charizard", "ride", "passenger", "frame", "frame");
        // The tick-1 line is given only up to its first coordinate. In every row with Ride+ data
        // the rider sits 0.72 below the seat, for example 1.973 - 1.253. The last row has no such
        // data, so its rider sits at the seat's own height of 1.900.
        expect(out, "[frame] tick 1 seat 2 locator seat_2 at (0.000, ", "[frame] tick 2 seat 2 locator seat_2 at (0.000, " + seatY
                + ", -0.600) rotation (0.000, 0.000, 0.000); passenger1 at (0.000, " + riderY + ", -0.600)");
    }

    @Test
    void formSwapRefreshesRiding() {
        // Charizard gains an aspect while ridden and keeps its rider. Snorlax loses the snowman
        // aspect and ends with riders 0, and both keep 2 seats.
        List<String> out = Host.fabric(Path.of("example"),
                "spawnpokemon cobblemon:charizard", "ride", "aspect add shiny",
                "spawnpokemon cobblemon:snorlax snowman", "ride", "aspect remove snowman");
        expect(out,
                "[host] cobblemon:charizard aspects [shiny] form Normal with 2 seat(s), riders 1",
                "[host] cobblemon:snorlax aspects [] form Normal with 2 seat(s), riders 0");
    }
}
