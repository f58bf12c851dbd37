// Stand-in host: boots the real Mixin once per JVM and starts each session in a fresh child-first loader.
package standin.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launcher {
    private static final Pattern TOML_CONFIG = Pattern.compile("config\\s*=\\s*[\"']([^\"']+)[\"']");
    private static final Set<String> ADDED = new HashSet<>();
    private static IMixinTransformer transformer;

    private Launcher() {
    }

    public static void main(String[] args) throws IOException {
        Consumer<String> session = start(args[0], Path.of(args[1]), System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            session.accept(line);
        }
    }

    @SuppressWarnings("unchecked")
    public static Consumer<String> start(String platform, Path datapack, Consumer<String> out) {
        ClassLoader loader = new ChildFirstLoader(Launcher.class.getClassLoader(), boot(mixinConfigs(platform)));
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            return (Consumer<String>) loader.loadClass("standin.host.Console")
                    .getMethod("start", String.class, Path.class, Consumer.class)
                    .invoke(null, platform, datapack, out);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error err) {
                throw err;
            }
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot start standin.host.Console", e);
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    /** Boots Mixin on the first call, adds configs not seen before, returns the one transformer of the JVM. */
    private static synchronized IMixinTransformer boot(List<String> configs) {
        if (transformer == null) {
            // The event bus logs through log4j-api alone: its simple logger, without a warning about it.
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
            MixinBootstrap.init();
        }
        for (String config : configs) {
            if (ADDED.add(config)) {
                Mixins.addConfiguration(config);
            }
        }
        if (transformer == null) {
            // Always the client side, as in single-player, so Mixin leaves out whatever a config
            // lists only under server, on either platform.
            MixinEnvironment.getDefaultEnvironment().setSide(Side.CLIENT);
            MixinHostService service = MixinHostService.get();
            service.gotoPhase(Phase.INIT);
            service.gotoPhase(Phase.DEFAULT);
            transformer = service.createTransformer();
        }
        return transformer;
    }

    /** The mod's mixin config names, read as the platform's loader reads them. */
    static List<String> mixinConfigs(String platform) {
        List<String> names = new ArrayList<>();
        if (platform.equals("fabric")) {
            JsonElement mod = JsonParser.parseString(resource("fabric.mod.json"));
            if (mod.getAsJsonObject().has("mixins")) {
                for (JsonElement entry : mod.getAsJsonObject().getAsJsonArray("mixins")) {
                    // An object entry's environment field is not read, so a server-only config is
                    // added as well, where Fabric Loader would skip it on a client.
                    names.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
                }
            }
        } else if (platform.equals("neoforge")) {
            boolean inMixins = false;
            for (String line : resource("META-INF/neoforge.mods.toml").split("\\R")) {
                line = line.strip();
                if (line.startsWith("[")) {
                    inMixins = line.startsWith("[[mixins]]");
                }
                Matcher m = TOML_CONFIG.matcher(line);
                if (inMixins && m.lookingAt()) {
                    names.add(m.group(1));
                }
            }
        } else {
            throw new IllegalArgumentException("platform must be fabric or neoforge: " + platform);
        }
        return names;
    }

    private static String resource(String name) {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("not on the class path: " + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name, e);
        }
    }
}
