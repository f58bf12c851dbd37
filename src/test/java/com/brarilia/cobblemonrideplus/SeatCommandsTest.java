/*
 * Drives the seat commands through console sessions and checks their output. It covers
 * rideplusoffset and rideplusrotation (edits, get, reset, reload, range and seat checks),
 * rideplusdismount, and the client-side calculateseatpositions. Each test sends its lines to one
 * session, so later lines see the state earlier lines left. expect only checks that each text
 * appears somewhere, not in what order.
 */
package com.brarilia.cobblemonrideplus;

import static com.brarilia.cobblemonrideplus.Host.expect;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SeatCommandsTest {
    /**
     * A seat tuning file written over the example pack's copy.
     */
    private static final String TUNING = "data/cobblemonrideplus/seat_tuning/charizard.json";

    @Test
    void offsetCommandEditsChecksSeatsAndReloads() {
        List<String> out = Host.fabric(Path.of("example"),
                "spawnpokemon cobblemon:charizard", "ride", "passenger",
                "rideplusoffset cobblemon:charizard y 0.5 2", "frame",
                "rideplusoffset cobblemon:charizard get 9",
                "rideplusoffset cobblemon:charizard y 0.5 9",
                "rideplusoffset reload", "frame");
        // A frame position is the locator plus the offset. seat_2 sits at y 1.900 (see
        // seatPositionsAreCalculatedByTheClient), so a 0.5 override gives 2.400. After reload
        // drops the override, 1.973 means the pack's seat 2 offset is y 0.073. get on seat 9
        // answers zeros, while setting seat 9 is refused because charizard has 2 seats.
        expect(out,
                "[feedback] Cobblemon Ride+: temporary override for cobblemon:charizard seat 2 -> {x:0.000, y:0.500, z:0.000}",
                "[frame] tick 1 seat 2 locator seat_2 at (0.000, 2.400, -0.600)",
                "[feedback] Cobblemon Ride+: cobblemon:charizard seat 9 = {x:0.000, y:0.000, z:0.000}",
                "[error] Cobblemon Ride+: cobblemon:charizard has 2 seat(s); requested seat 9.",
                "[feedback] Cobblemon Ride+: reloaded 2 ridePlusOffset seat value(s) without reloading Cobblemon species.",
                "[frame] tick 2 seat 2 locator seat_2 at (0.000, 1.973, -0.600)");
    }

    /** An aspect key is its own entry; reset goes to the last reloaded value, else the seat's own. */
    @Test
    void offsetRules(@TempDir Path dir) throws Exception {
        // The file's y 0.3 for seat 1 only shows after rideplusoffset reload. Before that, get and
        // reset give y 0.100.
        Path pack = Host.datapack(dir, TUNING, "{'target': 'cobblemon:charizard', 'riding': {'seats': [{'ridePlusOffset': {'y': 0.3}}]}}");
        // get and reset without a seat number act on seat 1. aspect shiny x -1 changes only x,
        // keeping y 2 and z 3 from the earlier set. x 17 is refused, the limit being 16. The
        // server-prefixed z 4 keeps y 0.300 from the preceding reset.
        List<String> out = Host.fabric(pack,
                "rideplusoffset cobblemon:charizard aspect shiny set 1 2 3",
                "rideplusoffset cobblemon:charizard get",
                "rideplusoffset cobblemon:charizard aspect shiny x -1",
                "rideplusoffset cobblemon:charizard reset",
                "rideplusoffset reload",
                "rideplusoffset cobblemon:charizard y 2",
                "rideplusoffset cobblemon:charizard reset 1",
                "rideplusoffset cobblemon:charizard x 17",
                "server rideplusoffset cobblemon:charizard z 4");
        expect(out,
                "temporary override for cobblemon:charizard seat 1 aspect shiny -> {x:1.000, y:2.000, z:3.000}",
                "[feedback] Cobblemon Ride+: cobblemon:charizard seat 1 = {x:0.000, y:0.100, z:0.000}",
                "temporary override for cobblemon:charizard seat 1 aspect shiny -> {x:-1.000, y:2.000, z:3.000}",
                "last reloaded JSON value for cobblemon:charizard seat 1 -> {x:0.000, y:0.100, z:0.000}",
                "reloaded 1 ridePlusOffset seat value(s)",
                "last reloaded JSON value for cobblemon:charizard seat 1 -> {x:0.000, y:0.300, z:0.000}",
                "[error] Double must not be more than 16.0, found 17.0",
                "temporary override for cobblemon:charizard seat 1 -> {x:0.000, y:0.300, z:4.000}");
    }

    @Test
    void rotationCommandRules(@TempDir Path dir) throws Exception {
        // The file's 'x': 20 appears as pitch 20 once reloaded, while before that seat 1 has pitch
        // 10.
        Path pack = Host.datapack(dir, TUNING, "{'target': 'cobblemon:charizard', 'riding': {'seats': [{'ridePlusRotation': {'x': 20}}]}}");
        // roll 9 on the shiny entry keeps its pitch 1 and yaw 2. Seat 3 is refused for a 2-seat
        // species, and pitch 400 is over the 360 limit. The final get shows server
        // rideplusrotation reload dropped the seat 2 yaw 7 override.
        List<String> out = Host.fabric(pack,
                "rideplusrotation cobblemon:charizard aspect shiny set 1 2 3",
                "rideplusrotation cobblemon:charizard get",
                "rideplusrotation cobblemon:charizard aspect shiny roll 9",
                "rideplusrotation cobblemon:charizard aspect shiny get 1",
                "rideplusrotation cobblemon:charizard reset",
                "rideplusrotation reload",
                "rideplusrotation cobblemon:charizard yaw 5",
                "rideplusrotation cobblemon:charizard reset 1",
                "rideplusrotation cobblemon:charizard set 1 2 3 3",
                "rideplusrotation cobblemon:charizard pitch 400",
                "server rideplusrotation cobblemon:charizard yaw 7 2",
                "server rideplusrotation reload",
                "rideplusrotation cobblemon:charizard get 2");
        expect(out,
                "temporary override for cobblemon:charizard seat 1 aspect shiny -> {pitch:1.000, yaw:2.000, roll:3.000}",
                "[feedback] Cobblemon Ride+: cobblemon:charizard seat 1 = {pitch:10.000, yaw:0.000, roll:0.000}",
                "cobblemon:charizard seat 1 aspect shiny = {pitch:1.000, yaw:2.000, roll:9.000}",
                "last reloaded JSON value for cobblemon:charizard seat 1 -> {pitch:10.000, yaw:0.000, roll:0.000}",
                "reloaded 1 ridePlusRotation seat value(s)",
                "temporary override for cobblemon:charizard seat 1 -> {pitch:20.000, yaw:5.000, roll:0.000}",
                "last reloaded JSON value for cobblemon:charizard seat 1 -> {pitch:20.000, yaw:0.000, roll:0.000}",
                "[error] Cobblemon Ride+: cobblemon:charizard has 2 seat(s); requested seat 3.",
                "[error] Double must not be more than 360.0, found 400.0",
                "temporary override for cobblemon:charizard seat 2 -> {pitch:0.000, yaw:7.000, roll:0.000}",
                "[feedback] Cobblemon Ride+: cobblemon:charizard seat 2 = {pitch:0.000, yaw:0.000, roll:0.000}");
    }

    @Test
    void dismountLeavesThePokemonAndErrsWhenNotRiding() {
        // The first rideplusdismount runs before any ride and must fail. After dismounting, the
        // frame finds the player riding nothing.
        List<String> out = Host.fabric(Path.of("example"),
                "rideplusdismount", "spawnpokemon cobblemon:charizard", "ride", "rideplusdismount", "frame");
        expect(out,
                "[error] Cobblemon Ride+: ride a Pokemon before using /rideplusdismount.",
                "[feedback] Cobblemon Ride+: dismounted from cobblemon:charizard.",
                "[frame] the player rides no Pokemon");
    }

    @Test
    void seatPositionsAreCalculatedByTheClient() {
        // "." as the aspect argument yields both seats. A quoted comma list and a lower-case pose
        // are accepted, and seat_2 narrows the answer to one locator. An unknown locator is
        // reported as chat, while an unknown pose or species is an error.
        List<String> out = Host.run("neoforge", Path.of("example"),
                "calculateseatpositions cobblemon:charizard . STAND",
                "calculateseatpositions cobblemon:charizard \"shiny,galarian\" walk seat_2",
                "calculateseatpositions cobblemon:charizard . STAND nosuchlocator",
                "calculateseatpositions cobblemon:charizard . NOTAPOSE",
                "calculateseatpositions cobblemon:nosuch . STAND");
        expect(out,
                "[chat] Cobblemon Ride+ seats: [1] {\"x\":0.000000,\"y\":1.900000,\"z\":0.200000} [2] {\"x\":0.000000,\"y\":1.900000,\"z\":-0.600000}",
                "[chat] Cobblemon Ride+ locator 'seat_2': [1] {\"x\":0.000000,\"y\":1.900000,\"z\":-0.600000}",
                "[chat] Cobblemon Ride+: locator 'nosuchlocator' was not found in the selected model.",
                "[error] Cobblemon Ride+: unknown pose 'NOTAPOSE'",
                "[error] Unknown species: cobblemon:nosuch");
    }
}
