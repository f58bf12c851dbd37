/*
 * Helpers shared by the tests. run starts a Launcher session for a named platform and datapack,
 * feeds it console lines, and returns every output line. datapack and write build a datapack
 * folder from the example folder with some files replaced. expect checks the collected output.
 */
package com.brarilia.cobblemonrideplus;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import standin.launch.Launcher;

/** Runs console lines through the stand-in host, which loads the mod as its loader would. */
final class Host {
    private Host() {
    }

    static List<String> run(String platform, Path datapack, String... lines) {
        List<String> out = new ArrayList<>();
        // Each output line the session produces is appended to out, so the returned list holds the
        // output of all the lines fed in.
        Consumer<String> session = Launcher.start(platform, datapack, out::add);
        for (String line : lines) {
            session.accept(line);
        }
        return out;
    }

    static List<String> fabric(Path datapack, String... lines) {
        return run("fabric", datapack, lines);
    }

    /** The example datapack copied into dir, with each (path, JSON) pair written over it. */
    static Path datapack(Path dir, String... filesAndJson) throws IOException {
        // Files.walk must be closed, hence the try-with-resources. The relative "example" path
        // resolves against the working directory.
        try (Stream<Path> files = Files.walk(Path.of("example"))) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                // Files.copy does not create missing parent folders, so they are made first.
                // Without REPLACE_EXISTING, copy throws if dir already holds the file, so dir must
                // start empty, as a fresh @TempDir does.
                Files.createDirectories(dir.resolve(Path.of("example").relativize(file)).getParent());
                Files.copy(file, dir.resolve(Path.of("example").relativize(file)));
            }
        }
        // The arguments are read in pairs. An odd count throws ArrayIndexOutOfBoundsException on
        // the last index.
        for (int i = 0; i < filesAndJson.length; i += 2) {
            // writeString truncates, so a pair replaces the copied example file, and a later pair
            // replaces an earlier one.
            write(dir, filesAndJson[i], filesAndJson[i + 1]);
        }
        return dir;
    }

    static void write(Path dir, String file, String json) throws IOException {
        Files.createDirectories(dir.resolve(file).getParent());
        // Single quotes become double quotes so test JSON needs no escaping. Any apostrophe inside
        // a value is turned as well.
        Files.writeString(dir.resolve(file), json.replace('\'', '"'));
    }

    /** Asserts that some output line contains each expected text. */
    static void expect(List<String> out, String... expected) {
        for (String text : expected) {
            // The failure message lists all output and is only built if the assertion fails.
            assertTrue(out.stream().anyMatch(line -> line.contains(text)), () -> "no line with '" + text + "' in\n" + String.join("\n", out));
        }
    }
}
