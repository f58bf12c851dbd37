// Stand-in host: loads the mod as Fabric or NeoForge would, runs a single-player session in one process,
// and takes console lines, each a command as a player types it in chat, or after "server " as the server console types it.
package standin.host;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.MountedPokemonAnimationRenderController;
import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3300;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.joml.Vector3f;

public final class Console implements Consumer<String> {
    private final boolean fabric;
    private final Consumer<String> out;
    private final MinecraftServer server;
    private final class_310 client;
    private final class_3222 player = new class_3222("Player", 4);
    private PokemonEntity lastSpawned;
    private int passengers;
    private int ticks;

    private Console(String platform, Path datapack, Consumer<String> out) throws Exception {
        this.fabric = platform.equals("fabric");
        this.out = out;
        List<Path> roots = List.of(modRoot(), datapack);
        this.server = new MinecraftServer(new class_3300("data", roots));
        this.client = new class_310(new class_746(out), new class_3300("assets", roots));
        if (this.fabric) {
            JsonObject entrypoints = JsonParser.parseReader(resource("fabric.mod.json")).getAsJsonObject().getAsJsonObject("entrypoints");
            for (String[] entrypoint : new String[][] {{"main", "onInitialize"}, {"client", "onInitializeClient"}}) {
                for (JsonElement name : entrypoints.getAsJsonArray(entrypoint[0])) {
                    // Each entry is taken as a bare class name and built with its no-argument
                    // constructor; Fabric Loader also accepts object entries with an adapter and
                    // Class::member references, which fail Class.forName here.
                    Class<?> type = Class.forName(name.getAsString());
                    type.getMethod(entrypoint[1]).invoke(type.getDeclaredConstructor().newInstance());
                }
            }
        } else {
            IEventBus modBus = BusBuilder.builder().build();
            for (Class<?> type : scanModClasses()) {
                if (type.isAnnotationPresent(Mod.class)) {
                    // Built with the no-argument constructor only; NeoForge can pass a @Mod
                    // constructor the mod's event bus, its container or the dist, and a class with
                    // only such a constructor is not found by this call.
                    type.getDeclaredConstructor().newInstance();
                } else {
                    modBus.register(type);
                }
            }
            // Only this event goes out on the mod bus, so listeners for NeoForge's setup and
            // registry events, such as FMLCommonSetupEvent, never run here.
            modBus.post(new RegisterPayloadHandlersEvent());
        }
        reload();
        if (!this.fabric) {
            NeoForge.EVENT_BUS.post(new ServerStartingEvent(this.server));
        }
        out.accept("[host] " + platform + " host started; commands: " + new TreeSet<>(this.server.getCommands().getDispatcher().getRoot().getChildren().stream().map(node -> node.getName()).toList()));
    }

    public static Consumer<String> start(String platform, Path datapack, Consumer<String> out) throws Exception {
        return new Console(platform, datapack, out);
    }

    @Override
    public void accept(String line) {
        // A leading slash is optional here, while in the game's chat a line without one is a chat
        // message, not a command.
        String command = line.strip().startsWith("/") ? line.strip().substring(1) : line.strip();
        if (command.isEmpty()) {
            return;
        }
        try {
            run(command, command.split(" "));
        } catch (CommandSyntaxException exception) {
            this.out.accept("[error] " + exception.getMessage());
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            this.out.accept("[error] " + exception);
        }
        // Client work queued while the command ran, such as payload handlers' enqueueWork, runs
        // here once the command returns, not on a later client tick.
        this.client.runTasks();
    }

    private void run(String command, String[] words) throws CommandSyntaxException {
        switch (words[0]) {
            case "spawnpokemon" -> spawn(words);
            case "ride" -> mount(this.player);
            case "passenger" -> mount(new class_1297("passenger" + ++this.passengers));
            case "aspect" -> changeAspect(words);
            case "reload" -> reload();
            case "frame" -> frame();
            case "server" -> this.server.getCommands().getDispatcher().execute(command.substring("server".length()).strip(), new class_2168(this.server, null, this.out));
            default -> this.server.getCommands().getDispatcher().execute(command, new class_2168(this.server, this.player, this.out));
        }
    }

    /** Loads the data again and registers the mod's commands on the new dispatcher, as the loader does. */
    private void reload() {
        CommandDispatcher<class_2168> dispatcher = this.server.reloadData().getDispatcher();
        if (this.fabric) {
            // Each listener gets null for the registry access, where Fabric API hands it a real
            // command build context; a listener that reads it, for item or block arguments, gets
            // null.
            CommandRegistrationCallback.EVENT.listeners().forEach(listener -> listener.register(dispatcher, null, class_2170.class_5364.INTEGRATED));
        } else {
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        }
        this.out.accept("[host] data loaded");
    }

    private void spawn(String[] words) {
        class_2960 id = words.length < 2 ? null : class_2960.method_12829(words[1].contains(":") ? words[1] : "cobblemon:" + words[1]);
        Species species = id == null ? null : PokemonSpecies.getByIdentifier(id);
        if (species == null) {
            this.out.accept("[host] usage: spawnpokemon <known species> [aspect,aspect...]");
            return;
        }
        Set<String> aspects = words.length > 2 ? Set.of(words[2].split(",")) : Set.of();
        this.lastSpawned = new PokemonEntity(new Pokemon(species, aspects));
        this.out.accept("[host] spawned " + describe(this.lastSpawned));
    }

    private void mount(class_1297 rider) {
        if (this.lastSpawned == null) {
            this.out.accept("[host] spawn a Pokemon first");
        } else if (rider.method_5873(this.lastSpawned, false)) {
            this.out.accept("[host] " + rider.getName() + " rides " + this.lastSpawned.getName() + " in seat " + this.lastSpawned.method_5685().size());
        } else {
            this.out.accept("[host] " + rider.getName() + " finds no free seat on " + this.lastSpawned.getName());
        }
    }

    private void changeAspect(String[] words) {
        if (!(this.player.method_5854() instanceof PokemonEntity mount) || words.length < 3) {
            this.out.accept("[host] usage, while riding a Pokemon: aspect add|remove <aspect>");
            return;
        }
        Set<String> aspects = new HashSet<>(mount.getSyncedAspects());
        if (words[1].equals("add")) {
            aspects.add(words[2]);
        } else {
            aspects.remove(words[2]);
        }
        mount.setAspects(aspects);
        this.out.accept("[host] " + describe(mount) + ", riders " + mount.method_5685().size());
    }

    /** One client frame for the Pokemon the player rides: animate, update locators, set up riders, place them. */
    private void frame() {
        if (!(this.player.method_5854() instanceof PokemonEntity mount)) {
            this.out.accept("[frame] the player rides no Pokemon");
            return;
        }
        PokemonClientDelegate delegate = mount.getDelegate();
        delegate.updatePartialTicks(++this.ticks);
        delegate.setCurrentAspects(mount.getPokemon().getAspects());
        PosableModel model = VaryingModelRepository.INSTANCE.getPoser(mount.getPokemon().getSpecies().getResourceIdentifier(), delegate);
        if (model == null) {
            this.out.accept("[frame] no model for " + mount.getName());
            return;
        }
        delegate.setCurrentModel(model);
        model.applyAnimations(mount, delegate, 0.0F, 0.0F, this.ticks, 0.0F, 0.0F);
        model.updateLocators(mount, delegate);
        MountedPokemonAnimationRenderController.INSTANCE.setup(mount, 1.0F);
        List<class_1297> riders = mount.method_5685();
        for (int i = 0; i < riders.size(); i++) {
            class_1297 rider = riders.get(i);
            delegate.positionRider(rider, (entity, x, y, z) -> entity.method_5814(x, y, z));
            String locator = delegate.getSeatLocator(rider);
            MatrixWrapper state = locator == null ? null : delegate.getLocatorStates().get(locator);
            String placement = state == null ? "no locator state" : format(state.getMatrix().getTranslation(new Vector3f()))
                    + " rotation " + format(state.getMatrix().getEulerAnglesYXZ(new Vector3f()).mul((float) (180.0D / Math.PI)));
            this.out.accept("[frame] tick " + this.ticks + " seat " + (i + 1) + " locator " + locator + " at " + placement + "; "
                    + rider.getName() + " at " + format(new Vector3f((float) rider.method_23317(), (float) rider.method_23318(), (float) rider.method_23321())));
        }
    }

    private static String describe(PokemonEntity entity) {
        return entity.getName() + " aspects " + new TreeSet<>(entity.getPokemon().getAspects()) + " form " + entity.getPokemon().getForm().getName()
                + " with " + entity.getSeats().size() + " seat(s)";
    }

    private static String format(Vector3f vector) {
        return String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", vector.x + 0.0F, vector.y + 0.0F, vector.z + 0.0F);
    }

    private static Reader resource(String name) {
        return new InputStreamReader(Console.class.getClassLoader().getResourceAsStream(name), StandardCharsets.UTF_8);
    }

    /** The class-path folder that holds the mod's metadata: its classes and its own resources. */
    private static Path modRoot() throws Exception {
        return Path.of(Console.class.getClassLoader().getResource("fabric.mod.json").toURI()).getParent();
    }

    /** The @Mod class and the mod-bus @EventBusSubscriber classes, found from their bytes without loading others. */
    private static List<Class<?>> scanModClasses() throws Exception {
        String mod = "L" + Mod.class.getName().replace('.', '/') + ";";
        String subscriber = "L" + EventBusSubscriber.class.getName().replace('.', '/') + ";";
        try (Stream<Path> files = Files.walk(modRoot())) {
            List<Class<?>> found = new java.util.ArrayList<>();
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).sorted().toList()) {
                org.objectweb.asm.tree.ClassNode node = new org.objectweb.asm.tree.ClassNode();
                new org.objectweb.asm.ClassReader(Files.readAllBytes(file)).accept(node, org.objectweb.asm.ClassReader.SKIP_CODE);
                boolean load = node.visibleAnnotations != null && node.visibleAnnotations.stream().anyMatch(annotation -> annotation.desc.equals(mod)
                        || annotation.desc.equals(subscriber) && annotation.values != null && Arrays.deepToString(annotation.values.toArray()).contains("MOD"));
                if (load) {
                    found.add(Class.forName(node.name.replace('/', '.')));
                }
            }
            return found;
        }
    }
}
