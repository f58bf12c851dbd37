// Stand-in for Minecraft's ResourceManager (not served by any reachable registry): "data" or "assets" files
// of the mod's own resources and of the datapack folder, read from disk on every call.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

public final class class_3300 {
    private final String type;
    private final List<Path> roots;

    public class_3300(String type, List<Path> roots) {
        this.type = type;
        this.roots = roots;
    }

    /** Every file under {@code <root>/<type>/<namespace>/<folder>/}, keyed "namespace:folder/...", sorted. */
    public Map<class_2960, class_3298> method_14488(String folder, Predicate<class_2960> filter) {
        // Sorted by the "namespace:path" text, whereas Minecraft orders identifiers by path first
        // and namespace second, so iteration order can differ.
        Map<class_2960, class_3298> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (Path root : this.roots) {
            Path typeRoot = root.resolve(this.type);
            if (!Files.isDirectory(typeRoot)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(typeRoot)) {
                for (Path namespace : namespaces.toList()) {
                    Path start = namespace.resolve(folder);
                    if (!Files.isDirectory(start)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(start)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String path = namespace.relativize(file).toString().replace('\\', '/');
                            class_2960 id = class_2960.method_12829(namespace.getFileName() + ":" + path);
                            if (id != null && filter.test(id)) {
                                found.put(id, new class_3298(file));
                            }
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return found;
    }
}
