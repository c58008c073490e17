/*
 * Each entry of the path-separated list in aars.txt is unpacked once under aar/<name>, its jars
 * are spread into classes and its values files are rewritten; a directory left by an earlier run
 * is reused as it is. Every AAR, new or reused, then contributes its application components, its
 * res directory and its R package. The merged manifest is written before aapt, which reads it. A
 * failing aapt stops the build before any binding or test config is written.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

/**
 * Build step run by Maven before compiling: puts the AAR libraries' classes on the class path, makes R
 * and resources.ap_ with Debian's aapt, merges the library manifests, generates the view bindings
 * from the layouts and writes Robolectric's test_config.properties. Argument: the target directory.
 */
public class Prepare {
    /**
     * R_PACKAGE must match the package that the binding sources are written to and import R from,
     * which is spelled out literally further down.
     */
    static final String APP_PACKAGE = "io.clevver.todoapp", R_PACKAGE = "com.calsatec.mobile";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /** Built against the support library: rewritten to androidx first. */
    static final String JETIFY = "sectioned-recyclerview";
    /** Its R is checked in with its own numbers. */
    static final String SKIP_R = "androidx.cardview";
    /** Bindings checked in under src/main/java. */
    static final Set<String> CHECKED_IN = Set.of("activity_pre_payment", "activity_list_to_do");

    /**
     * Relative paths such as src/main/res resolve against the working directory, so the step must
     * run from the project root.
     */
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]).toAbsolutePath(), classes = target.resolve("classes");
        Path gen = target.resolve("generated-sources");
        List<String> resDirs = new ArrayList<>(List.of("src/main/res")), packages = new ArrayList<>();
        StringBuilder components = new StringBuilder();
        for (String aar : Files.readString(target.resolve("aars.txt")).trim().split(File.pathSeparator)) {
            if (aar.isBlank()) continue;
            File file = new File(aar);
            String name = file.getName().replace(".aar", "");
            Path dir = target.resolve("aar").resolve(name);
            // An existing directory skips unpacking, jar extraction and the values rewrite, so a
            // changed AAR with the same file name is only picked up after target is cleaned.
            if (!Files.exists(dir)) {
                if (name.startsWith(JETIFY)) file = jetify(file, target.resolve("jetified.aar").toFile());
                unzip(new FileInputStream(file), dir, e -> true);
                List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
                if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.forEach(jars::add); }
                // classes.jar goes first, then any jars under libs. Signature files and manifests
                // are dropped, and a later jar, or a later AAR, overwrites an entry of the same
                // name.
                for (Path jar : jars) if (Files.exists(jar)) unzip(new FileInputStream(jar.toFile()), classes,
                        e -> !e.matches("META-INF/.*\\.(SF|RSA|DSA|MF)"));
                rewriteValues(dir.resolve("res"));
            }
            String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
            Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            pkg.find();
            // The lookbehind skips a self-closing application tag, which has no body. DOTALL lets
            // the body span lines, and the greedy group runs to the last </application>.
            Matcher app = Pattern.compile("<application[^>]*?(?<!/)>(.*)</application>", Pattern.DOTALL).matcher(manifest);
            // The body is spliced in as text: ${applicationId} becomes APP_PACKAGE and tools:
            // attributes are removed. In package a.b, a relative name ".Foo" becomes "a.b.Foo".
            if (app.find()) components.append(app.group(1).replace("${applicationId}", APP_PACKAGE)
                    .replaceAll("\\s(tools:\\w+)=\"[^\"]*\"", "").replace("android:name=\".", "android:name=\"" + pkg.group(1) + "."));
            Path res = dir.resolve("res");
            // Only a non-empty res directory is passed to aapt, and only then does its package get
            // an R. SKIP_R's resources are still compiled, but no R is generated for it.
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
                resDirs.add(res.toString());
                if (!pkg.group(1).equals(SKIP_R)) packages.add(pkg.group(1));
            }
        }
        Path merged = target.resolve("AndroidManifest.xml");
        // The app manifest must contain </application>; without it the library components are
        // silently left out.
        Files.writeString(merged, Files.readString(Paths.get("src/main/AndroidManifest.xml"))
                .replace("</application>", components + "</application>"));

        // R.java for R_PACKAGE and for every extra package is written under
        // generated-sources/aapt. The packaged resources go to resources.ap_, the file the test
        // config points at.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", merged.toString(), "-I", FRAMEWORK, "-J", mkdirs(gen.resolve("aapt")).toString(),
                "-F", target.resolve("resources.ap_").toString(), "--custom-package", R_PACKAGE,
                "--extra-packages", String.join(":", packages)));
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path bindings = mkdirs(gen.resolve("bindings/com/calsatec/mobile/databinding"));
        try (DirectoryStream<Path> layouts = Files.newDirectoryStream(Paths.get("src/main/res/layout"), "*.xml")) {
            for (Path layout : layouts) {
                String name = layout.getFileName().toString().replace(".xml", "");
                // Layouts in CHECKED_IN are skipped so that no second class of the same name is
                // made. Only src/main/res/layout is read, not its qualified variants.
                if (!CHECKED_IN.contains(name)) Files.writeString(bindings.resolve(className(name) + ".java"), binding(name, layout));
            }
        }
        // Under classes, the file is on the test class path as
        // com/android/tools/test_config.properties, where Robolectric looks it up.
        Path config = mkdirs(classes.resolve("com/android/tools")).resolve("test_config.properties");
        Files.writeString(config, "android_merged_manifest=" + merged + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=" + R_PACKAGE + "\n");
    }

    static File jetify(File in, File out) {
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                .transform(Set.of(new FileMapping(in, out)), true);
        return out;
    }

    /**
     * Each kept file entry is copied to its relative path under to, replacing any existing file.
     * Files.copy reads only the current entry, and closing the zip stream also closes in.
     */
    static void unzip(InputStream in, Path to, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || !keep.test(e.getName())) continue;
                Path out = to.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** aapt v1 knows neither &lt;id name=""/&gt; nor a format on android: attrs inside styleables. */
    static void rewriteValues(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : files.filter(f -> f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")).toList()) {
                String xml = Files.readString(f);
                // For example, <id name="x"/> becomes <item type="id" name="x"/>, and <attr
                // name="android:text" format="string"/> becomes <attr name="android:text"/>. The
                // format is dropped whether it stands after or before the name.
                Files.writeString(f, xml.replaceAll("<id name=", "<item type=\"id\" name=")
                        .replaceAll("(<attr name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:"));
            }
        }
    }

    static Path mkdirs(Path dir) throws IOException {
        return Files.createDirectories(dir);
    }

    /**
     * activity_list_to_do becomes ActivityListToDoBinding. An empty part, as from a doubled
     * underscore, makes charAt throw.
     */
    static String className(String layout) {
        StringBuilder b = new StringBuilder();
        for (String part : layout.split("_")) b.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        return b + "Binding";
    }

    static String viewClass(String tag) {
        return tag.contains(".") ? tag : (tag.equals("View") ? "android.view." : "android.widget.") + tag;
    }

    /** One field per id, typed by its tag; an include becomes the included layout's binding. */
    static String binding(String name, Path layout) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(layout.toFile()).getDocumentElement();
        boolean merge = root.getTagName().equals("merge");
        String cls = className(name), rootType = merge ? "android.view.View" : viewClass(root.getTagName());
        StringBuilder fields = new StringBuilder(), params = new StringBuilder(), assign = new StringBuilder(), args = new StringBuilder();
        // getElementsByTagName("*") lists the descendants in document order without the root, so
        // the root is put first, and fields follow that order.
        NodeList all = root.getElementsByTagName("*");
        List<Element> views = new ArrayList<>(List.of(root));
        for (int i = 0; i < all.getLength(); i++) views.add((Element) all.item(i));
        for (Element v : views) {
            String id = v.getAttribute("android:id");
            // @+id/title and @id/title both give the field title. Ids must be unique within the
            // layout, since each becomes a field and a constructor parameter.
            if (!id.startsWith("@+id/") && !id.startsWith("@id/")) continue;
            id = id.substring(id.indexOf('/') + 1);
            String type, lookup = "rootView.findViewById(R.id." + id + ")";
            // The included layout needs a binding class of its own, whose bind gets the view found
            // under the include's id.
            if (v.getTagName().equals("include")) {
                String included = v.getAttribute("layout").replace("@layout/", "");
                type = className(included);
                lookup = type + ".bind(" + lookup + ")";
            } else {
                type = viewClass(v.getTagName());
                lookup = "(" + type + ") " + lookup;
            }
            // The four builders grow together, so the nth field, parameter, assignment and bind
            // argument all belong to the same id and the constructor call lines up.
            fields.append("  public final ").append(type).append(' ').append(id).append(";\n");
            params.append(", ").append(type).append(' ').append(id);
            assign.append("    this.").append(id).append(" = ").append(id).append(";\n");
            args.append(",\n        ").append(lookup);
        }
        // A merge layout inflates into parent, which must then be non-null, and binds parent
        // itself. Otherwise the view is inflated unattached and added to parent only when
        // attachToParent is true.
        String inflate = merge
                ? "  public static " + cls + " inflate(LayoutInflater inflater, ViewGroup parent) {\n"
                + "    inflater.inflate(R.layout." + name + ", parent);\n    return bind(parent);\n  }\n"
                : "  public static " + cls + " inflate(LayoutInflater inflater) {\n    return inflate(inflater, null, false);\n  }\n\n"
                + "  public static " + cls + " inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {\n"
                + "    View root = inflater.inflate(R.layout." + name + ", parent, false);\n"
                + "    if (attachToParent) {\n      parent.addView(root);\n    }\n    return bind(root);\n  }\n";
        // rootView keeps the root tag's class, so a DrawerLayout root makes getRoot return a
        // DrawerLayout, and bind casts the view it gets to that class.
        return "package com.calsatec.mobile.databinding;\n\nimport android.view.LayoutInflater;\nimport android.view.View;\n"
                + "import android.view.ViewGroup;\nimport androidx.viewbinding.ViewBinding;\nimport com.calsatec.mobile.R;\n\n"
                + "public final class " + cls + " implements ViewBinding {\n  private final " + rootType + " rootView;\n" + fields
                + "\n  private " + cls + "(" + rootType + " rootView" + params + ") {\n    this.rootView = rootView;\n" + assign + "  }\n\n"
                + "  @Override\n  public " + rootType + " getRoot() {\n    return rootView;\n  }\n\n" + inflate
                + "\n  public static " + cls + " bind(View rootView) {\n    return new " + cls + "((" + rootType + ") rootView" + args + ");\n  }\n}\n";
    }
}
