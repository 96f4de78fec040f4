// Stand-in for NeoForge's transforming class loader: game and mod classes are defined here, each
// one's bytes passed through the Mixin transformer; the JDK and libraries come from the parent.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class GameClassLoader extends ClassLoader {
    /**
     * Only classes under these prefixes are transformed in this stub; any other class comes from
     * the parent untransformed, unlike NeoForge, where every game-layer class can be transformed.
     */
    private static final String[] GAME_PACKAGES = {"net.minecraft.", "com.mojang.", "br.com.melmevik."};

    private final IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("game", parent);
        this.transformer = transformer;
    }

    static boolean isGameClass(String name) {
        for (String prefix : GAME_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    static byte[] readClassBytes(ClassLoader loader, String name) throws IOException {
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGameClass(name)) {
            return super.loadClass(name, resolve);
        }
        Class<?> loaded = findLoadedClass(name);
        if (loaded == null) {
            byte[] bytes;
            try {
                bytes = readClassBytes(getParent(), name);
            } catch (IOException exception) {
                throw new ClassNotFoundException(name, exception);
            }
            if (bytes == null) {
                throw new ClassNotFoundException(name);
            }
            bytes = transformer.transformClassBytes(name, name, bytes);
            loaded = defineClass(name, bytes, 0, bytes.length);
        }
        if (resolve) {
            resolveClass(loaded);
        }
        return loaded;
    }
}
