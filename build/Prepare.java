/*
 * Build step run by Maven (exec-maven-plugin) before compiling, in place of the Android Gradle plugin:
 *  1. merges the classes of every AAR dependency into target/classes (jetifying any that still use
 *     android.support), since Maven puts no AAR on a class path;
 *  2. links src/main/res with the AARs' resources into one resource package with Debian's aapt,
 *     generating R for the app's packages and the libraries' (one set of ids);
 *  3. generates the view-binding classes that the sources import, from their layouts;
 *  4. writes com/android/tools/test_config.properties so Robolectric finds manifest and resources.
 * Usage: java -cp <jetifier class path> build/Prepare.java <basedir> <builddir>
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Each step reads or writes files under the build directory, and main runs them in a fixed order:
 * link reads the resource folders that unpacking leaves, and the binding sources refer to the R
 * classes that link generates.
 */
public class Prepare {
    /**
     * Passed to aapt with -I, so resources can refer to android: attributes and resources.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Taken out of the --extra-packages list before linking, but still written as
     * android_custom_package for Robolectric.
     */
    static final String APP_PACKAGE = "com.xj.xy51.pharmacist";
    /**
     * These seed a LinkedHashSet, so they come first in the --extra-packages list and a library
     * that declares one of them adds no duplicate.
     */
    static final List<String> APP_PACKAGES = List.of("com.xj.base", APP_PACKAGE + ".login",
            APP_PACKAGE + ".home", APP_PACKAGE + ".message", APP_PACKAGE + ".mine");

    public static void main(String[] args) throws Exception {
        // Both are made absolute because they end up in the test properties and the aapt command,
        // which must not depend on the working directory.
        Path base = Paths.get(args[0]).toAbsolutePath(), build = Paths.get(args[1]).toAbsolutePath();
        Path classes = build.resolve("classes");
        Files.createDirectories(classes);
        // aars.txt holds the AAR paths joined by the platform path separator; trimming and
        // dropping blanks make an empty file give no AARs rather than one empty path.
        List<String> aars = Arrays.stream(Files.readString(build.resolve("aars.txt")).trim()
                .split(File.pathSeparator)).filter(s -> !s.isBlank()).collect(Collectors.toList());
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>(APP_PACKAGES);
        // The stamp's existence alone decides whether the AARs are unpacked again; otherwise the
        // folders left by an earlier run are read as they are.
        Path stamp = classes.resolve("META-INF/aars.done");
        boolean merged = Files.exists(stamp);
        for (String aar : aars) {
            // The folder is named after the AAR file without ".aar", e.g. lib-1.0.aar unpacks to
            // build/aar/lib-1.0.
            Path dir = build.resolve("aar").resolve(Paths.get(aar).getFileName().toString().replace(".aar", ""));
            if (!merged) unpack(Paths.get(aar), dir, classes);
            // Only AARs that have a res folder are linked, in aars.txt order, which is their
            // priority order behind the app's own res.
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            Path manifest = dir.resolve("AndroidManifest.xml");
            // The package attribute is read with a regex, and the first match wins; a missing
            // manifest makes readString throw, stopping the build.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            if (m.find()) packages.add(m.group(1));
        }
        Files.createDirectories(stamp.getParent());
        // Written only after every AAR unpacked, so a failure part way leaves no stamp and the
        // next run unpacks all of them again.
        Files.writeString(stamp, String.join("\n", aars));
        packages.remove(APP_PACKAGE);
        link(base, build, resDirs, packages);
        generateBindings(base, build.resolve("generated-sources/viewbinding"));
        // Written into classes so the file is on the test class path under com/android/tools.
        Path config = classes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + build.resolve("resources.apk")
                + "\nandroid_custom_package=" + APP_PACKAGE + "\n");
    }

    /** Unzips an AAR, merges its class jars into classes and rewrites its res for Debian's aapt. */
    static void unpack(Path aar, Path dir, Path classes) throws Exception {
        // Clearing the folder first keeps files from an earlier unpack out of this AAR's
        // resources.
        deleteTree(dir);
        Files.createDirectories(dir);
        List<Path> jars = new ArrayList<>();
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                // The class jars are classes.jar at the top level and every jar at any depth under
                // libs/.
                boolean jar = name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"));
                // Everything else in the AAR, apart from the manifest and res/, is not extracted.
                if (!jar && !name.equals("AndroidManifest.xml") && !name.startsWith("res/")) continue;
                if (name.startsWith("res/") && tooNew(name.split("/")[1])) continue;
                Path out = dir.resolve(name);
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(e)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
                if (jar) jars.add(out);
                // Only XML under res/ is rewritten, after it has been written to disk.
                if (name.startsWith("res/") && name.endsWith(".xml")) rewrite(out);
            }
        }
        for (Path jar : jars) {
            if (usesSupportLibrary(jar)) {
                Path out = jar.resolveSibling("jetified-" + jar.getFileName());
                // The jetifier, with its default configuration, writes a sibling jar named
                // jetified-<name>, and that copy is merged in place of the original.
                Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                        false, false, true, false, false, null)
                        .transform2(Set.of(new FileMapping(jar.toFile(), out.toFile())), true, false);
                jar = out;
            }
            try (ZipFile zip = new ZipFile(jar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String name = e.getName();
                    if (e.isDirectory() || !(name.endsWith(".class")
                            || (name.startsWith("META-INF/") && name.endsWith(".kotlin_module")))) continue;
                    // Multi-release entries are skipped, so only each class's base version reaches
                    // classes.
                    if (name.startsWith("META-INF/versions/")) continue;
                    Path out = classes.resolve(name);
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        // An entry with the same name in a later jar overwrites the earlier one,
                        // so the last AAR in aars.txt wins.
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    /** Resource folders qualified for an API above the framework's (29). */
    static boolean tooNew(String folder) {
        // The first -v<digits> qualifier decides: "drawable-v31" gives 31 and is dropped,
        // "values-v21" is kept, and a folder with no such qualifier is kept.
        Matcher m = Pattern.compile("-v(\\d+)").matcher(folder);
        return m.find() && Integer.parseInt(m.group(1)) > 29;
    }

    static boolean usesSupportLibrary(Path jar) throws IOException {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (!e.getName().endsWith(".class")) continue;
                try (InputStream in = zip.getInputStream(e)) {
                    // ISO-8859-1 maps each byte to one char, so any class file decodes and the
                    // ASCII name android/support/ in its constant pool can be found; the first hit
                    // returns, and a jar without classes gives false.
                    if (new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains("android/support/")) return true;
                }
            }
        }
        return false;
    }

    /** Rewrites what Debian's (older) aapt cannot read in newer libraries' resources. */
    static void rewrite(Path xml) throws IOException {
        // s keeps the original so the file is rewritten only when a substitution changed
        // something.
        String s = Files.readString(xml), t = s;
        // E.g. <id name="x"/> becomes <item type="id" name="x"/>.
        t = t.replaceAll("<id (name=\"[^\"]*\")\\s*/>", "<item type=\"id\" $1/>");
        t = t.replaceAll("<id (name=\"[^\"]*\")\\s*>\\s*</id>", "<item type=\"id\" $1/>");
        // Drops the format from a redeclared android: attribute, e.g. <attr
        // name="android:textColor" format="color"/> becomes <attr name="android:textColor"/>; the
        // next line handles format written before the name.
        t = t.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        t = t.replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
        // Every "@id/ reference becomes "@+id/, so an id that is referenced but never declared is
        // created while linking instead of failing.
        t = t.replaceAll("\"@id/", "\"@+id/");
        // E.g. <dimen name="w">50%</dimen> becomes <item type="dimen" format="fraction"
        // name="w">50%</item>.
        t = t.replaceAll("<dimen (name=\"[^\"]*\")>([0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" $1>$2</item>");
        if (!t.equals(s)) Files.writeString(xml, t);
    }

    static void link(Path base, Path build, List<Path> resDirs, Set<String> packages) throws Exception {
        // Cleared first so R classes of packages no longer listed do not stay behind.
        Path gen = build.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        // With several -S folders aapt takes the first match, so the app's res overrides the
        // libraries'; --auto-add-overlay lets the later folders add resources the app does not
        // have.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        // -J receives the R sources, -F the resources.apk that Robolectric loads, and
        // --extra-packages, colon-separated, makes aapt write the same R with the same ids in
        // every listed package.
        cmd.addAll(List.of("-I", FRAMEWORK, "-J", gen.toString(), "-F", build.resolve("resources.apk").toString(),
                "--extra-packages", String.join(":", packages)));
        // inheritIO puts aapt's messages in the build log; a non-zero exit stops the build and
        // shows the full command.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    }

    /** One binding class for each *Binding that a source file imports, from res/layout/<snake name>.xml. */
    static void generateBindings(Path base, Path out) throws Exception {
        // Cleared first so a binding no source imports any more is not left over.
        deleteTree(out);
        // E.g. "import a.b.databinding.ActivityMainBinding" yields package a.b and stem
        // ActivityMain.
        Pattern imp = Pattern.compile("import\\s+([\\w.]+)\\.databinding\\.(\\w+)Binding\\b");
        // Keyed by stem, so each stem gets one class in sorted order; if two packages import the
        // same stem, the last file read decides the package.
        Map<String, String> bindings = new TreeMap<>();
        for (String root : List.of("src/main/java", "stubs")) {
            if (!Files.isDirectory(base.resolve(root))) continue;
            try (Stream<Path> files = Files.walk(base.resolve(root))) {
                // Only .kt sources are scanned, so a binding imported only from Java gets no
                // class.
                for (Path f : files.filter(f -> f.toString().endsWith(".kt")).collect(Collectors.toList())) {
                    Matcher m = imp.matcher(Files.readString(f));
                    while (m.find()) bindings.put(m.group(2), m.group(1));
                }
            }
        }
        for (Map.Entry<String, String> b : bindings.entrySet()) {
            // Camel case becomes snake case: "ActivityMain" gives activity_main, and "Item2Row"
            // gives item2_row.
            String layout = b.getKey().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
            Path xml = base.resolve("src/main/res/layout/" + layout + ".xml");
            // Only the app's own layouts are searched, and a missing one stops the build.
            if (!Files.exists(xml)) throw new IllegalStateException("no layout for " + b.getKey() + "Binding: " + xml);
            writeBinding(out, b.getValue(), b.getKey() + "Binding", layout, xml);
        }
    }

    static void writeBinding(Path out, String pkg, String cls, String layout, Path xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so collect can read android:id by its namespace URI.
        f.setNamespaceAware(true);
        Element root = f.newDocumentBuilder().parse(xml.toFile()).getDocumentElement();
        Map<String, String> views = new LinkedHashMap<>();
        // The ids come in document order; a repeated id keeps its first position but takes the
        // later tag's type.
        collect(root, views);
        String rootType = type(root.getTagName());
        StringBuilder s = new StringBuilder("// Generated by build/Prepare.java from res/layout/" + layout + ".xml\n");
        s.append("package ").append(pkg).append(".databinding;\n\n");
        s.append("public final class ").append(cls).append(" {\n");
        s.append("  private final ").append(rootType).append(" rootView;\n");
        // One public field per id, camel-cased by field and typed by the tag.
        views.forEach((id, t) -> s.append("  public final ").append(t).append(' ').append(field(id)).append(";\n"));
        s.append("\n  private ").append(cls).append("(android.view.View rootView) {\n");
        s.append("    this.rootView = (").append(rootType).append(") rootView;\n");
        views.forEach((id, t) -> s.append("    this.").append(field(id)).append(" = (").append(t)
                .append(") rootView.findViewById(").append(pkg).append(".R.id.").append(id).append(");\n"));
        s.append("  }\n\n  public ").append(rootType).append(" getRoot() { return rootView; }\n\n");
        s.append("  public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater) {\n");
        s.append("    return inflate(inflater, null, false);\n  }\n\n");
        s.append("  public static ").append(cls).append(" inflate(android.view.LayoutInflater inflater, ")
                .append("android.view.ViewGroup parent, boolean attachToParent) {\n");
        // The layout is inflated without attaching, then added by hand, so the root that is
        // returned is the layout's own view; parent must be non-null when attachToParent is true.
        s.append("    android.view.View root = inflater.inflate(").append(pkg).append(".R.layout.").append(layout)
                .append(", parent, false);\n");
        s.append("    if (attachToParent) parent.addView(root);\n    return bind(root);\n  }\n\n");
        s.append("  public static ").append(cls).append(" bind(android.view.View rootView) {\n");
        s.append("    return new ").append(cls).append("(rootView);\n  }\n}\n");
        Path file = out.resolve(pkg.replace('.', '/') + "/databinding/" + cls + ".java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, s);
    }

    static void collect(Element e, Map<String, String> views) {
        // A missing attribute reads as "", which matches neither prefix, so views without an id
        // get no field.
        String id = e.getAttributeNS("http://schemas.android.com/apk/res/android", "id");
        // The id is whatever follows the slash, e.g. "@+id/title_text" gives title_text.
        if (id.startsWith("@+id/") || id.startsWith("@id/")) views.put(id.substring(id.indexOf('/') + 1), type(e.getTagName()));
        // Children are visited depth-first, so nested views keep document order.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) collect((Element) n, views);
        }
    }

    static String type(String tag) {
        // Qualified tags, such as custom or library views, are used as written.
        if (tag.contains(".")) return tag;
        if (Set.of("View", "ViewGroup", "ViewStub", "SurfaceView", "TextureView").contains(tag)) return "android.view." + tag;
        if (tag.equals("WebView")) return "android.webkit.WebView";
        // Any other short tag is taken as an android.widget class, e.g. TextView gives
        // android.widget.TextView.
        return "android.widget." + tag;
    }

    static String field(String id) {
        // Each underscore is dropped and the character after it uppercased: "title_text" gives
        // titleText, and "btn_ok_2" gives btnOk2.
        Matcher m = Pattern.compile("_([a-zA-Z0-9])").matcher(id);
        StringBuilder b = new StringBuilder();
        while (m.find()) m.appendReplacement(b, m.group(1).toUpperCase());
        m.appendTail(b);
        return b.toString();
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            // Sorting in reverse puts every path after its children, so each folder is already
            // empty when it is deleted; a missing folder is left alone.
            for (Path p : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
