/*
 * Runs the same console lines on fabric and neoforge and checks the registered commands. It also
 * checks that a rotation get answers before anything is spawned, and that a yaw edit reaches the
 * ridden Pokemon's frame and survives a plain reload. A leading slash is accepted.
 */
package com.brarilia.cobblemonrideplus;

import static com.brarilia.cobblemonrideplus.Host.expect;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class StartTest {
    /** Each loader starts the mod: its commands answer, and a rotation payload reaches the client's frame. */
    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void modStartsAndSyncsToTheClient(String platform) {
        List<String> out = Host.run(platform, Path.of("example"),
                "rideplusrotation cobblemon:charizard get 2",
                "spawnpokemon cobblemon:charizard",
                "ride",
                "rideplusrotation cobblemon:charizard yaw 30 1",
                "frame",
                "reload",
                "/rideplusrotation cobblemon:charizard get 1");
        // Only yaw is edited, so the pack's pitch 10 stays. The player appears 0.72 below seat 1
        // (2.000 to 1.280). After reload, get still reports yaw 30.
        expect(out,
                "commands: [calculateseatpositions, rideplusdismount, rideplusoffset, rideplusreload, rideplusrotation]",
                "[feedback] Cobblemon Ride+: cobblemon:charizard seat 2 = {pitch:0.000, yaw:0.000, roll:0.000}",
                "[feedback] Cobblemon Ride+: temporary override for cobblemon:charizard seat 1 -> {pitch:10.000, yaw:30.000, roll:0.000}",
                "[frame] tick 1 seat 1 locator seat_1 at (0.000, 2.000, 0.200) rotation (10.000, 30.000, 0.000); Player at (0.000, 1.280, 0.200)",
                "[feedback] Cobblemon Ride+: cobblemon:charizard seat 1 = {pitch:10.000, yaw:30.000, roll:0.000}");
    }
}
