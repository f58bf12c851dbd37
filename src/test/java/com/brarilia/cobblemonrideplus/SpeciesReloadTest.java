/*
 * Checks how species_additions files change riding data. rideplusreload re-applies a changed file
 * to a Pokemon being ridden. A Ride+ file wins over another namespace's. Whether a form's riding
 * override survives depends on its having behaviours.
 */
package com.brarilia.cobblemonrideplus;

import static com.brarilia.cobblemonrideplus.Host.expect;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launch.Launcher;

class SpeciesReloadTest {
    /**
     * Ride+'s own additions file for charizard, written while the session is running.
     */
    private static final String ADDITIONS = "data/cobblemonrideplus/species_additions/charizard.json";

    @Test
    void rideplusReloadAppliesTheChangedFileToTheMount(@TempDir Path dir) throws Exception {
        Path pack = Host.datapack(dir);
        List<String> out = new ArrayList<>();
        // The session is started directly rather than through Host.run, so the file can be changed
        // between commands.
        Consumer<String> session = Launcher.start("neoforge", pack, out::add);
        // The first rideplusreload comes before any ride and fails. Rapidash fails because no
        // Ride+ additions file targets it. Charizard is then ridden with a passenger.
        List.of("rideplusreload", "spawnpokemon cobblemon:rapidash", "ride", "rideplusreload",
                "spawnpokemon cobblemon:charizard", "ride", "passenger").forEach(session);
        Host.write(pack, ADDITIONS, "{'target': 'cobblemon:charizard', 'riding': {'seats': ["
                + "{'locator': 'seat_1', 'ridePlusOffset': {'y': 0.6}, 'ridePlusRotation': {'y': 15}}, {'locator': 'seat_2'}]}}");
        // Seat 1 goes from y 1.900 plus the file's 0.6 to 2.500, and 'y': 15 becomes yaw 15. The
        // player is drawn 0.72 below its seat (2.500 to 1.780), while passenger1 sits at its seat.
        List.of("rideplusreload", "frame").forEach(session);
        expect(out,
                "[error] Cobblemon Ride+: ride a Pokemon before using /rideplusreload.",
                "[error] Cobblemon Ride+: no active Ride+ species_additions file targets cobblemon:rapidash.",
                "[feedback] Cobblemon Ride+: hot-reloaded cobblemon:charizard from 1 mount file(s), restored 2 passenger(s), including 2 live seat transform(s).",
                "[frame] tick 1 seat 1 locator seat_1 at (0.000, 2.500, 0.200) rotation (0.000, 15.000, 0.000); Player at (0.000, 1.780, 0.200)",
                "[frame] tick 1 seat 2 locator seat_2 at (0.000, 1.900, -0.600) rotation (0.000, 0.000, 0.000); passenger1 at (0.000, 1.900, -0.600)");
    }

    /** Ride+ riding wins over other namespaces; the empty galarian and the behaviourless snowman overrides go. */
    @Test
    void rideplusAdditionsAreAppliedLast(@TempDir Path dir) throws Exception {
        // The zz file asks for y 5, yet seat 1 ends at 2.000, the locator's 1.900 plus the pack's
        // 0.1, so the Ride+ value is applied over it.
        Path pack = Host.datapack(dir,
                "data/zz/species_additions/charizard.json", "{'target': 'cobblemon:charizard', 'riding': {'seats': [{'locator': 'seat_1', 'ridePlusOffset': {'y': 5}}]}}",
                "data/cobblemonrideplus/species_additions/rapidash.json", "{'target': 'cobblemon:rapidash', 'riding': {'seats': [{'locator': 'seat_1'}, {'locator': 'seat_2'}], 'behaviours': {'land': {}}}}");
        List<String> out = Host.fabric(pack,
                "spawnpokemon cobblemon:charizard", "ride", "frame",
                "spawnpokemon cobblemon:rapidash galarian", "spawnpokemon cobblemon:snorlax snowman");
        expect(out,
                "[frame] tick 1 seat 1 locator seat_1 at (0.000, 2.000, 0.200)",
                "[host] spawned cobblemon:rapidash aspects [galarian] form Galarian with 2 seat(s)",
                "[host] spawned cobblemon:snorlax aspects [snowman] form Snowman with 2 seat(s)");
    }

    @Test
    void snowmanOverrideWithBehavioursStays(@TempDir Path dir) throws Exception {
        // Snowman's override has an empty but present behaviours object and 1 seat. It is kept,
        // unlike the behaviourless one that leaves 2 seats above.
        Path pack = Host.datapack(dir, "data/cobblemon/species/snorlax.json", "{'name': 'Snorlax', 'riding': {'seats': [{}, {}], 'behaviours': {'land': {}}},"
                + " 'forms': [{'name': 'Snowman', 'aspects': ['snowman'], 'riding': {'seats': [{}], 'behaviours': {}}}]}");
        expect(Host.fabric(pack, "spawnpokemon cobblemon:snorlax snowman"), "[host] spawned cobblemon:snorlax aspects [snowman] form Snowman with 1 seat(s)");
    }
}
