// Stand-in for NeoForge's mod loading: reads each mod's META-INF/neoforge.mods.toml, adds its
// mixin configs, makes the transforming class loader and constructs the mod's @Mod class on the
// client side. Mixins apply once per JVM, so the game boots once.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";
    private static final List<ModInfo> MODS = new ArrayList<>();
    private static GameClassLoader gameLoader;

    private ModLoader() {
    }

    public record ModInfo(String modId, String version, String displayName, List<String> mixinConfigs, URL root) {
    }

    public static synchronized List<ModInfo> mods() {
        return Collections.unmodifiableList(MODS);
    }

    /** Boots Mixin and the mods once, and gives the loader the game's classes come from. */
    public static synchronized ClassLoader boot() {
        if (gameLoader != null) {
            return gameLoader;
        }
        try {
            ClassLoader parent = ModLoader.class.getClassLoader();
            MixinBootstrap.init();
            Enumeration<URL> tomls = parent.getResources(MODS_TOML);
            while (tomls.hasMoreElements()) {
                MODS.add(readModsToml(tomls.nextElement()));
            }
            for (ModInfo mod : MODS) {
                mod.mixinConfigs().forEach(Mixins::addConfiguration);
            }
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            gameLoader = new GameClassLoader(parent, MixinService.transformerFactory.createTransformer());
            MixinService.gameLoader = gameLoader;
            for (ModInfo mod : MODS) {
                System.out.println("[ModLoader] Loading mod " + mod.modId() + " " + mod.version() + " (" + mod.displayName() + ")");
                for (String className : modClasses(mod)) {
                    Class<?> modClass = Class.forName(className, true, gameLoader);
                    Mod annotation = modClass.getAnnotation(Mod.class);
                    // Mods are built only if their dist list includes CLIENT, and only through a
                    // no-argument constructor; NeoForge also accepts constructors taking the mod's
                    // event bus, container or Dist.
                    if (List.of(annotation.dist()).contains(Dist.CLIENT)) {
                        modClass.getDeclaredConstructor().newInstance();
                    }
                }
            }
            return gameLoader;
        } catch (Exception exception) {
            throw new IllegalStateException("Mod loading failed", exception);
        }
    }

    /** Boots, then runs the main class again inside the game's class loader. */
    public static void launch(String mainClass, String[] args) throws Exception {
        Thread.currentThread().setContextClassLoader(boot());
        Class.forName(mainClass, true, gameLoader).getMethod("main", String[].class).invoke(null, (Object) args);
    }

    public static boolean isGameLoader(ClassLoader loader) {
        return loader instanceof GameClassLoader;
    }

    private static ModInfo readModsToml(URL url) throws IOException {
        String section = "";
        String modId = null;
        String version = null;
        String displayName = null;
        List<String> configs = new ArrayList<>();
        try (InputStream in = url.openStream()) {
            // Parsing is line by line, not full TOML: a header's brackets are stripped, so
            // [[mods]] counts as mods, and with several mods in one file the last modId, version
            // and displayName win; multi-line values and inline tables are not understood, unlike
            // NeoForge, which reads the file with a TOML parser.
            for (String raw : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String line = raw.trim();
                if (line.startsWith("[")) {
                    section = line.replace("[", "").replace("]", "").trim();
                    continue;
                }
                int eq = line.indexOf('=');
                if (line.startsWith("#") || eq < 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim().replaceAll("^\"|\"$", "");
                if (section.equals("mods")) {
                    switch (key) {
                        case "modId" -> modId = value;
                        case "version" -> version = value;
                        case "displayName" -> displayName = value;
                        default -> { }
                    }
                } else if (section.equals("mixins") && key.equals("config")) {
                    configs.add(value);
                }
            }
        }
        String root = url.toString().substring(0, url.toString().length() - MODS_TOML.length());
        return new ModInfo(modId, version, displayName, configs, new URL(root));
    }

    /** The classes under the mod's root whose @Mod names its id. */
    private static List<String> modClasses(ModInfo mod) throws IOException, URISyntaxException {
        List<String> found = new ArrayList<>();
        if (mod.root().getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) mod.root().openConnection()).getJarFile()) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (entry.getName().endsWith(".class")) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            checkModClass(in.readAllBytes(), mod.modId(), found);
                        }
                    }
                }
            }
            return found;
        }
        try (Stream<Path> files = Files.walk(Path.of(mod.root().toURI()))) {
            files.filter(file -> file.toString().endsWith(".class")).forEach(file -> {
                try {
                    checkModClass(Files.readAllBytes(file), mod.modId(), found);
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            });
        }
        return found;
    }

    private static void checkModClass(byte[] bytes, String modId, List<String> found) {
        ClassReader reader = new ClassReader(bytes);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals(MOD_ANNOTATION)) {
                    return null;
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if (name.equals("value") && modId.equals(value)) {
                            found.add(reader.getClassName().replace('/', '.'));
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
