// Build step (run by tools/android-resources.sh): material-dialogs 0.9.6.0 and materialprogressbar
// 1.4.2 were built against the old support library, which this build does not hold. Like Android's
// Jetifier, this rewrites their class files in place to name the AndroidX classes instead.
// Usage: java -cp asm.jar:asm-commons.jar tools/Jetify.java <class folder>...
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Jetify {
    /**
     * Entries are tried in order and the first match wins, so a narrower prefix must sit above the
     * broader one it shares. For example, android/support/v7/widget/RecyclerView$Adapter hits the
     * RecyclerView entry and becomes androidx/recyclerview/widget/RecyclerView$Adapter, where the
     * last v7/widget entry would give androidx/appcompat/widget. Entries without a trailing slash
     * match any name that begins so, inner classes included.
     */
    static final String[][] PREFIXES = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/v4/content/res/", "androidx/core/content/res/"},
            {"android/support/v4/content/", "androidx/core/content/"},
            {"android/support/v4/graphics/drawable/", "androidx/core/graphics/drawable/"},
            {"android/support/v4/graphics/", "androidx/core/graphics/"},
            {"android/support/v4/util/", "androidx/collection/"},
            {"android/support/v4/view/animation/", "androidx/core/view/animation/"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
            {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
            {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
            {"android/support/v7/widget/", "androidx/appcompat/widget/"},
    };

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper(Opcodes.ASM9) {
            @Override
            public String map(String name) {
                for (String[] p : PREFIXES) {
                    if (name.startsWith(p[0])) {
                        return p[1] + name.substring(p[0].length());
                    }
                }
                return name;
            }
        };
        for (String dir : args) {
            List<Path> files;
            // The walk stream holds open directory handles, hence the try-with-resources. Paths
            // are collected first so the files are rewritten only after the walk has closed.
            try (Stream<Path> walk = Files.walk(Paths.get(dir))) {
                files = walk.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path file : files) {
                ClassReader reader = new ClassReader(Files.readAllBytes(file));
                // Flags 0 on reader and writer keep frames, max stack and debug info as read, with
                // their names passed through the remapper. Nothing is recomputed, so no class
                // hierarchy has to be loaded.
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassRemapper(writer, remapper), 0);
                Files.write(file, writer.toByteArray());
            }
        }
    }
}
