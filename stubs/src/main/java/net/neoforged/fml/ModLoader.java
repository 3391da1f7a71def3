// Stand-in for FML's mod loading: finds the mod by its
// META-INF/neoforge.mods.toml, scans that classes folder or jar, constructs the @Mod class with a
// mod bus, registers each @EventBusSubscriber of the mod on the mod bus or the game bus (both
// dists, since client and integrated server share this JVM), then posts the mod-bus setup events.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static IEventBus modBus;

    private ModLoader() {}

    /** Loads the mod once per JVM; xaero says whether Xaero's Minimap counts as installed. */
    public static synchronized void load(boolean xaero) throws Exception {
        if (modBus != null) return;
        modBus = BusBuilder.builder().build();
        URL toml = ModLoader.class.getClassLoader().getResource(MODS_TOML);
        if (toml == null) throw new IllegalStateException("No " + MODS_TOML + " on the classpath");
        String modId;
        try (InputStream in = toml.openStream()) {
            // Takes only the first modId match in the text without parsing the TOML, so a file
            // that lists several mods loads only the first.
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) throw new IllegalStateException("No modId in " + toml);
            modId = m.group(1);
        }
        ModList.get().add("minecraft");
        ModList.get().add("neoforge");
        ModList.get().add(modId);
        if (xaero) ModList.get().add("xaerominimap");

        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : classNames(toml)) {
            Class<?> c = Class.forName(name, false, ModLoader.class.getClassLoader());
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) modClass = c;
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub != null && sub.modid().equals(modId)) subscribers.add(c);
        }
        if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");
        // Needs a public constructor taking exactly the mod bus, whereas FML also accepts
        // parameters such as the ModContainer or the Dist.
        modClass.getConstructor(IEventBus.class).newInstance(modBus);
        for (Class<?> c : subscribers) {
            (c.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }

        // Posts just these four events, once, in this order; FML posts more lifecycle events, such
        // as common setup.
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterGuiLayersEvent());
        FMLClientSetupEvent setup = modBus.post(new FMLClientSetupEvent());
        setup.getQueuedWork().forEach(Runnable::run);
    }

    /** Every class in the folder or jar that holds the mods.toml. */
    private static List<String> classNames(URL toml) throws IOException, URISyntaxException {
        List<String> entries = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().forEach(e -> entries.add(e.getName()));
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> walk = Files.walk(root)) {
                walk.forEach(p -> entries.add(root.relativize(p).toString().replace('\\', '/')));
            }
        }
        return entries.stream()
                .filter(n -> n.endsWith(".class") && !n.contains("module-info"))
                .map(n -> n.substring(0, n.length() - 6).replace('/', '.'))
                .toList();
    }
}
