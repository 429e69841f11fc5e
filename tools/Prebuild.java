/*
 * Runs before compilation. It unpacks the app's AAR libraries, then calls aapt once on the app's
 * resources plus every library res folder to write R sources and target/resources.ap_, then writes
 * one ViewBinding class per layout. main fixes this order because aapt needs the unpacked res
 * folders and the library packages read from their manifests. Unpacking is cached per AAR by a
 * marker file, while the R and binding output folders are deleted and rebuilt on every run. Each
 * binding comes from walking a layout's DOM into BoundView records and emitting Java source as
 * text.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * The Android part of the Maven build (run at generate-sources, from the project folder):
 * unpacks the AARs that maven-dependency-plugin copied to target/aars (classes into
 * target/classes, resources for aapt) and target/test-aars (classes into target/test-classes), runs Debian's aapt for R and target/resources.ap_,
 * and generates the view binding classes from the layouts.
 * Argument: the framework-res.apk that aapt links against.
 */
public class Prebuild {
    /**
     * Used as the package of the generated bindings and of the R class they import; a library
     * whose manifest declares this same package is left out of --extra-packages.
     */
    static final String APP = "com.oblaro.academiarru";
    /**
     * Every path here is relative, so the tool must run with the project folder as its working
     * directory.
     */
    static final Path TARGET = Paths.get("target");

    public static void main(String[] args) throws Exception {
        // The app's res folder is first, and library res folders follow in sorted AAR order; aapt
        // receives its -S options in this order.
        List<Path> resDirs = new ArrayList<>();
        resDirs.add(Paths.get("src/main/res"));
        // The TreeSet drops duplicate packages and sorts them, so the joined --extra-packages
        // value is the same from run to run.
        Set<String> packages = new TreeSet<>();
        for (Path aar : list(TARGET.resolve("aars"), ".aar")) {
            Path dir = unpackAar(aar, TARGET.resolve("classes"));
            if (Files.isDirectory(dir.resolve("res"))) {
                resDirs.add(dir.resolve("res"));
                String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
                // Takes the first package="..." in the manifest text; if none is found, no R class
                // is generated for that library.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find() && !m.group(1).equals(APP)) packages.add(m.group(1));
            }
        }
        // Test AARs only get their classes unpacked; their resources never reach aapt.
        for (Path aar : list(TARGET.resolve("test-aars"), ".aar")) {
            unpackAar(aar, TARGET.resolve("test-classes"));
        }
        // The framework APK path is required; with no argument this throws after the AARs are
        // already unpacked.
        runAapt(args[0], resDirs, packages);
        generateBindings();
    }

    /**
     * Only direct children of dir are listed, sorted by path so the order is stable; a missing
     * folder gives an empty list instead of an error.
     */
    static List<Path> list(Path dir, String suffix) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    /** Unpacks an AAR once; its classes.jar and libs/*.jar go into the classes folder given. */
    static Path unpackAar(Path aar, Path classes) throws IOException {
        // For example, core.aar unpacks to target/aar/core.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = TARGET.resolve("aar").resolve(name);
        Path done = dir.resolve(".unpacked");
        // The marker is created only after every step succeeds, so an interrupted run unpacks the
        // AAR again next time.
        if (Files.exists(done)) return dir;
        unzip(aar, dir);
        // The libs jars are extracted before classes.jar, and unzip replaces existing files, so
        // where both hold the same class, the copy from classes.jar is the one left.
        List<Path> jars = new ArrayList<>(list(dir.resolve("libs"), ".jar"));
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        for (Path jar : jars) unzip(jar, classes);
        // This aapt rejects <id name="x"/> in values: the same declaration as an item.
        if (Files.isDirectory(dir.resolve("res"))) {
            try (Stream<Path> s = Files.walk(dir.resolve("res"))) {
                // Only .xml files directly in folders whose name starts with values, such as
                // values-v21, are rewritten.
                for (Path xml : s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                        && p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    String text = Files.readString(xml);
                    // Both <id name="toolbar"/> and <id name="toolbar"></id> become <item
                    // type="id" name="toolbar"/>; an id element with other attributes or text
                    // inside does not match and stays as it is.
                    String fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                    if (!fixed.equals(text)) Files.writeString(xml, fixed);
                }
            }
        }
        Files.createFile(done);
        return dir;
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries that resolve outside the target folder after normalizing, such as
                // "../x", are skipped.
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to.normalize())) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parent folders are created for file entries too, because a zip need not list
                    // a directory entry before its files.
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts each path after its children, so every folder is already empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static void runAapt(String frameworkRes, List<Path> resDirs, Set<String> packages) throws Exception {
        Path rDir = TARGET.resolve("generated-sources/r");
        // Clearing the folder first keeps R files of packages no longer present from surviving.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        // -m writes R.java into package folders under -J, --non-constant-id makes the ids
        // non-final, and -f overwrites an existing resources.ap_.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "-M", "src/main/AndroidManifest.xml", "-I", frameworkRes,
                "-J", rDir.toString(), "-F", TARGET.resolve("resources.ap_").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        // aapt also writes an R class for each library package, joined with ':'; with no library
        // packages the option is left out.
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        // aapt's output goes to the build log, and a nonzero exit stops the build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    // ---- view bindings ----

    static void generateBindings() throws Exception {
        // For example, the APP package gives
        // target/generated-sources/viewbinding/com/oblaro/academiarru/databinding.
        Path out = TARGET.resolve("generated-sources/viewbinding/" + APP.replace('.', '/') + "/databinding");
        deleteTree(out);
        Files.createDirectories(out);
        // Only the plain layout folder is read, not qualified folders such as layout-land.
        for (Path layout : list(Paths.get("src/main/res/layout"), ".xml")) {
            // The default factory is not namespace-aware, so attributes are matched by their
            // literal prefixed names such as android:id; this only works in layouts that use those
            // prefixes.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(layout.toFile()).getDocumentElement();
            // A merge root has no single root view whose type the binding could use.
            if ("true".equals(root.getAttribute("tools:viewBindingIgnore")) || root.getTagName().equals("merge")) {
                continue;
            }
            // For example, activity_main.xml gives ActivityMainBinding.
            String layoutName = layout.getFileName().toString().replace(".xml", "");
            String cls = camel(layoutName, true) + "Binding";
            Files.writeString(out.resolve(cls + ".java"), binding(cls, layoutName, root));
        }
    }

    /**
     * One public field of a binding. When isInclude is set, the type is the included layout's
     * binding class. When isRoot is set, bind() casts rootView instead of searching for it.
     */
    static final class BoundView {
        String field, id, type;
        boolean isInclude, isRoot;
    }

    static String binding(String cls, String layoutName, Element root) {
        List<BoundView> views = new ArrayList<>();
        // seen is shared through the whole walk, so when an id repeats, only the first element in
        // document order is bound.
        collect(root, root, views, new HashSet<>());
        // Sorting by field name fixes one order for the fields, the constructor parameters and the
        // arguments built below; the argument list starts with rootView to match the first
        // parameter.
        views.sort(Comparator.comparing(v -> v.field));
        String rootType = viewClass(root);
        StringBuilder b = new StringBuilder();
        b.append("// Generated by tools/Prebuild.java from res/layout/").append(layoutName).append(".xml.\n");
        b.append("package ").append(APP).append(".databinding;\n\n");
        b.append("import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n");
        b.append("import androidx.annotation.NonNull;\nimport androidx.annotation.Nullable;\n");
        b.append("import androidx.viewbinding.ViewBinding;\nimport androidx.viewbinding.ViewBindings;\n");
        b.append("import ").append(APP).append(".R;\n\n");
        b.append("public final class ").append(cls).append(" implements ViewBinding {\n");
        b.append("    @NonNull\n    private final ").append(rootType).append(" rootView;\n\n");
        for (BoundView v : views) b.append("    @NonNull\n    public final ").append(v.type).append(' ').append(v.field).append(";\n\n");
        b.append("    private ").append(cls).append("(@NonNull ").append(rootType).append(" rootView");
        for (BoundView v : views) b.append(", @NonNull ").append(v.type).append(' ').append(v.field);
        b.append(") {\n        this.rootView = rootView;\n");
        for (BoundView v : views) b.append("        this.").append(v.field).append(" = ").append(v.field).append(";\n");
        b.append("    }\n\n    @Override\n    @NonNull\n    public ").append(rootType).append(" getRoot() {\n        return rootView;\n    }\n\n");
        b.append("    @NonNull\n    public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater) {\n");
        b.append("        return inflate(inflater, null, false);\n    }\n\n");
        b.append("    @NonNull\n    public static ").append(cls).append(" inflate(@NonNull LayoutInflater inflater,\n");
        b.append("            @Nullable ViewGroup parent, boolean attachToParent) {\n");
        // The generated code always inflates unattached and adds the root itself; calling it with
        // attachToParent true and a null parent throws.
        b.append("        View root = inflater.inflate(R.layout.").append(layoutName).append(", parent, false);\n");
        b.append("        if (attachToParent) {\n            parent.addView(root);\n        }\n        return bind(root);\n    }\n\n");
        b.append("    @NonNull\n    public static ").append(cls).append(" bind(@NonNull View rootView) {\n");
        // Each lookup stores its id before searching, so breaking out of the labeled block leaves
        // id naming the missing view, and the code after the block turns it into a resource name
        // for the exception.
        b.append("        int id;\n        missingId: {\n");
        List<String> args = new ArrayList<>();
        args.add("(" + rootType + ") rootView");
        for (BoundView v : views) {
            // findChildViewById only searches below the root, so an id on the root element is
            // bound by casting rootView.
            if (v.isRoot) {
                args.add("(" + v.type + ") rootView");
                continue;
            }
            b.append("            id = R.id.").append(v.id).append(";\n");
            // An include is looked up as a plain View and then passed to the included layout's own
            // bind().
            String local = v.isInclude ? "View" : v.type;
            b.append("            ").append(local).append(' ').append(v.field).append(" = ViewBindings.findChildViewById(rootView, id);\n");
            b.append("            if (").append(v.field).append(" == null) {\n                break missingId;\n            }\n");
            if (v.isInclude) {
                b.append("            ").append(v.type).append(" binding_").append(v.field).append(" = ")
                        .append(v.type).append(".bind(").append(v.field).append(");\n");
                args.add("binding_" + v.field);
            } else {
                args.add(v.field);
            }
        }
        b.append("            return new ").append(cls).append('(').append(String.join(", ", args)).append(");\n        }\n");
        b.append("        String missingId = rootView.getResources().getResourceName(id);\n");
        b.append("        throw new NullPointerException(\"Missing required view with ID: \".concat(missingId));\n    }\n}\n");
        return b.toString();
    }

    static void collect(Element e, Element root, List<BoundView> views, Set<String> seen) {
        // For example, @+id/btn_send becomes btn_send, while @android:id/list does not match and
        // keeps its "@", so it is skipped.
        String id = e.getAttribute("android:id").replaceFirst("^@\\+?id/", "");
        boolean include = e.getTagName().equals("include");
        // seen.add runs before the fragment check, so a fragment's id still blocks a later element
        // with the same id; the fragment's children are still walked.
        if (!id.isEmpty() && !id.startsWith("@") && seen.add(id) && !e.getTagName().equals("fragment")) {
            BoundView v = new BoundView();
            v.id = id;
            v.field = camel(id, false);
            v.isInclude = include;
            v.isRoot = e == root;
            // For example, layout="@layout/toolbar_main" gives the type ToolbarMainBinding.
            v.type = include ? camel(e.getAttribute("layout").replace("@layout/", ""), true) + "Binding" : viewClass(e);
            views.add(v);
        }
        // Views inside an include belong to the included layout's binding, so its children are not
        // walked.
        if (include) return;
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) collect((Element) children.item(i), root, views, seen);
        }
    }

    /**
     * A tag containing a dot is already a full class name. Otherwise ImageView gives
     * android.widget.ImageView and ViewStub gives android.view.ViewStub, and any other simple name
     * is assumed to be in android.widget.
     */
    static String viewClass(Element e) {
        String tag = e.getTagName();
        if (tag.equals("view")) tag = e.getAttribute("class");
        if (tag.contains(".")) return tag;
        switch (tag) {
            case "View": case "ViewStub": case "SurfaceView": case "TextureView": return "android.view." + tag;
            case "WebView": return "android.webkit.WebView";
            default: return "android.widget." + tag;
        }
    }

    /**
     * Underscores are dropped and the next letter is upper-cased. For example, camel("btn_send",
     * false) gives btnSend and camel("activity_main", true) gives ActivityMain. A leading
     * underscore with upperFirst false sets up to false because s is still empty, so "_x" gives x.
     */
    static String camel(String name, boolean upperFirst) {
        StringBuilder s = new StringBuilder();
        boolean up = upperFirst;
        for (char c : name.toCharArray()) {
            if (c == '_') {
                up = s.length() > 0 || upperFirst;
                continue;
            }
            s.append(up ? Character.toUpperCase(c) : c);
            up = false;
        }
        return s.toString();
    }
}
