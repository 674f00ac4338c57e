// Stand-in for Cobblemon's com.cobblemon.mod.common.api.mark.Marks (host; not the real mod).
package com.cobblemon.mod.common.api.mark;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/** The mark registry: every data/<namespace>/marks/<path>.json under the classpath roots (folders and jars), read once. */
public final class Marks {
    private static final Pattern MARK_FILE = Pattern.compile("data/([^/]+)/marks/(.+)\\.json");
    private static Map<ResourceLocation, Mark> marks;

    private Marks() {}

    public static List<Mark> all() {
        return new ArrayList<>(registry().values());
    }

    /** The mark with this identifier, or null. */
    public static Mark getByIdentifier(ResourceLocation identifier) {
        return registry().get(identifier);
    }

    /**
     * Scans the classpath once and never reloads, and each Mark gets only its identifier because
     * the JSON is left unread; Cobblemon instead loads marks and their contents as datapack data
     * on reload.
     */
    private static synchronized Map<ResourceLocation, Mark> registry() {
        if (marks != null) return marks;
        marks = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = Marks.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("jar".equals(root.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : jar.stream().toList()) add(entry.getName());
                    }
                } else {
                    Path dir = Paths.get(root.toURI());
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.forEach(file -> add("data/" + dir.relativize(file).toString().replace('\\', '/')));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return marks;
    }

    private static void add(String name) {
        Matcher m = MARK_FILE.matcher(name);
        if (!m.matches()) return;
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(m.group(1), m.group(2));
        marks.putIfAbsent(id, new Mark(id));
    }
}
