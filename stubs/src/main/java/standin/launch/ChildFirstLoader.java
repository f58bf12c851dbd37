// Stand-in host: a session's class loader; loads classes itself, through the Mixin transformer.
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class ChildFirstLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.", "com.google.",
        "org.junit.", "org.opentest4j.", "org.apiguardian.", "standin.launch."
    };
    /** Classes Mixin generates (e.g. for @ModifyArgs); they must live beside the classes that use them. */
    private static final String SYNTHETIC = "org.spongepowered.asm.synthetic.";

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    ChildFirstLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("standin-session", parent);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (parentFirst(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = transformer.transformClassBytes(name, name, read(name));
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    private static boolean parentFirst(String name) {
        if (name.startsWith(SYNTHETIC)) {
            return false;
        }
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The class file from the parent's resources, or null (then Mixin may generate it, or the parent loads it). */
    private byte[] read(String name) throws ClassNotFoundException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
