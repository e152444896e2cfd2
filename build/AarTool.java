// Build helper of this project (JDK only, run as `java build/AarTool.java MODE ...`).
//   classes AARS OUT            unpack classes.jar and libs/*.jar of each AAR into OUT
//   sources SRC LIST OUT        copy SRC to OUT, leaving out the files LIST names (the files not built yet)
//   resources key=value...      link the app's and the AARs' resources with Debian's aapt, write the R classes
//                               and Robolectric's test_config.properties
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarTool {
    /**
     * The platform resource APK. aapt links against it with -I, and frameworkAttrs dumps it to
     * learn which android: attributes exist.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * args[0] picks the mode. An unknown mode throws IllegalArgumentException, and too few
     * arguments end in an array index exception.
     */
    public static void main(String[] args) throws Exception {
        switch (args[0]) {
            case "classes" -> classes(aarList(Path.of(args[1])), Path.of(args[2]));
            case "sources" -> sources(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
            case "resources" -> {
                Map<String, String> opts = new HashMap<>();
                // Each key=value is split at its first '=', so "gen=a=b" gives key gen and value
                // a=b. A later duplicate key replaces an earlier one, and an argument without '='
                // makes substring fail.
                for (int i = 1; i < args.length; i++) {
                    int eq = args[i].indexOf('=');
                    opts.put(args[i].substring(0, eq), args[i].substring(eq + 1));
                }
                resources(opts);
            }
            default -> throw new IllegalArgumentException(args[0]);
        }
    }

    /**
     * Reads a path list joined by the platform path separator, such as a classpath file. A missing
     * or blank file gives no AARs, and only entries ending in .aar are kept: "x.jar:y.aar" yields
     * [y.aar] on Unix. List order is kept; classes lets later AARs overwrite earlier ones, and
     * resources numbers them by it.
     */
    static List<Path> aarList(Path file) throws IOException {
        String text = Files.exists(file) ? Files.readString(file).trim() : "";
        if (text.isEmpty()) return List.of();
        return Arrays.stream(text.split(File.pathSeparator)).map(Path::of)
                .filter(p -> p.toString().endsWith(".aar")).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- classes
    static void classes(List<Path> aars, Path out) throws IOException {
        // OUT is not emptied first. Entries overwrite same-named files, so when two AARs carry the
        // same class, the one later in the list wins.
        Files.createDirectories(out);
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    // Matches classes.jar at the AAR root and any .jar under libs/, nested folders
                    // included.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        // The inner jar is read straight from the outer zip entry as a stream,
                        // with no temporary file.
                        try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                            for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                                String cn = c.getName();
                                // Directory entries are skipped because parents are created per
                                // file. The manifest, module-info.class and top-level signature
                                // files each describe a single jar, while OUT merges many jars
                                // into one tree.
                                if (c.isDirectory() || cn.equals("META-INF/MANIFEST.MF") || cn.endsWith("module-info.class")
                                        || cn.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                                Path target = out.resolve(cn);
                                Files.createDirectories(target.getParent());
                                // Copying from the ZipInputStream reads only to the end of the
                                // current entry, so the loop can continue with getNextEntry.
                                Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
                            }
                        }
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- sources
    static void sources(Path src, Path list, Path out) throws IOException {
        // Relative paths from LIST, trimmed. Blank lines and lines starting with # are ignored.
        // Entries must use '/' and be relative to SRC to match.
        Set<String> left = new HashSet<>();
        for (String l : Files.readAllLines(list)) {
            l = l.strip();
            if (!l.isEmpty() && !l.startsWith("#")) left.add(l);
        }
        // OUT is wiped so that a file added to LIST since the last run does not linger from an
        // earlier copy.
        deleteTree(out);
        Set<String> seen = new HashSet<>();
        try (Stream<Path> files = Files.walk(src)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Backslashes become '/' so that LIST entries match on any platform.
                String rel = src.relativize(p).toString().replace('\\', '/');
                if (left.contains(rel)) { seen.add(rel); continue; }
                Path target = out.resolve(rel);
                Files.createDirectories(target.getParent());
                // No replace option is needed because OUT was deleted just before.
                Files.copy(p, target);
            }
        }
        // Entries that matched no file remain in the set. The check runs after copying, so OUT is
        // already filled when it throws: a LIST naming a/B.kt with no such file under SRC fails
        // with [a/B.kt].
        left.removeAll(seen);
        if (!left.isEmpty()) throw new IllegalStateException("the list of files not built names missing files: " + left);
    }

    /**
     * Reversing the sorted paths puts every child before its parent, so each directory is empty
     * when it is deleted. A missing directory is a no-op.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    // ---------------------------------------------------------------- resources
    record Lib(String name, String pkg, Path res, Path rtxt) {}

    /**
     * Needs the keys work, gen, apk, manifest, res and aars, since Path.of(null) fails;
     * skipPackages, assets and testConfigDir are optional. It unpacks each AAR's res, runs aapt
     * once over the app and all libraries, then writes the R classes from aapt's R.txt.
     */
    static void resources(Map<String, String> o) throws Exception {
        Path work = Path.of(o.get("work")), gen = Path.of(o.get("gen")), apk = Path.of(o.get("apk"));
        // Made absolute because these paths are handed to aapt and written into the test config.
        Path manifest = Path.of(o.get("manifest")).toAbsolutePath(), res = Path.of(o.get("res")).toAbsolutePath();
        // Comma-separated. When the key is absent, the set holds only an empty string, which no
        // package matches because the manifest pattern needs at least one character.
        Set<String> skipPackages = new HashSet<>(Arrays.asList(o.getOrDefault("skipPackages", "").split(",")));
        // work and gen are wiped so that unpacked res and R classes of AARs no longer listed do
        // not survive.
        deleteTree(work);
        deleteTree(gen);
        Files.createDirectories(work);
        Files.createDirectories(apk.getParent());
        // Resource folders with a -vN qualifier above this value are not unpacked: values-v31 is
        // skipped, values-v29 is kept.
        int maxApi = 29;
        // Computed once. sanitize uses it to drop unknown android: attributes, and it is passed on
        // to writeR.
        Set<String> frameworkAttrs = frameworkAttrs();

        List<Lib> libs = new ArrayList<>();
        // Numbering gives each AAR its own folder even when two share a file name, and %02d keeps
        // folder names in list order: a third AAR core-1.0.aar unpacks into aars/03-core-1.0.
        int i = 0;
        for (Path aar : aarList(Path.of(o.get("aars")))) {
            i++;
            String base = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = work.resolve("aars").resolve(String.format("%02d-%s", i, base));
            String pkg = null;
            boolean hasRes = false, hasR = false;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.startsWith("res/") || n.equals("R.txt")) {
                        if (n.startsWith("res/")) {
                            // The folder is the second path segment, so res/values-v31/x.xml gives
                            // values-v31.
                            String folder = n.split("/")[1];
                            Matcher m = Pattern.compile("-v(\\d+)$").matcher(folder);
                            // A skipped entry leaves hasRes unchanged, so an AAR whose res holds
                            // only such folders counts as having none.
                            if (m.find() && Integer.parseInt(m.group(1)) > maxApi) continue;
                            hasRes = true;
                        } else hasR = true;
                        Path t = dir.resolve(n);
                        Files.createDirectories(t.getParent());
                        // No replace option is needed: work was wiped and each AAR has its own
                        // folder.
                        try (InputStream in = zip.getInputStream(e)) { Files.copy(in, t); }
                    } else if (n.equals("AndroidManifest.xml")) {
                        // The package is the first package="..." found in the manifest text.
                        String text = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(text);
                        if (m.find()) pkg = m.group(1);
                    }
                }
            }
            // An AAR without a package, or with a skipped one, is dropped entirely: its res is not
            // linked and it gets no R class, though its files stay unpacked in work.
            if (pkg == null || skipPackages.contains(pkg)) continue;
            // Rewrites the unpacked XML in place before aapt reads it.
            if (hasRes) sanitize(dir.resolve("res"), frameworkAttrs);
            libs.add(new Lib(base, pkg, hasRes ? dir.resolve("res") : null, hasR ? dir.resolve("R.txt") : null));
        }

        Path aaptGen = work.resolve("aapt-gen");
        Files.createDirectories(aaptGen);
        // One aapt run links everything. -m with -J puts the generated R.java under package
        // folders in aapt-gen, --output-text-symbols writes R.txt with the final ids into work,
        // and -F writes the resource APK.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", aaptGen.toString(),
                "--output-text-symbols", work.toString(), "-F", apk.toAbsolutePath().toString()));
        // The app's own res goes first, then each library's res in list order. Folders that do not
        // exist are left off the command.
        if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
        for (Lib l : libs) if (l.res != null && Files.isDirectory(l.res)) { cmd.add("-S"); cmd.add(l.res.toString()); }
        Path assets = o.containsKey("assets") ? Path.of(o.get("assets")) : null;
        if (assets != null && Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toAbsolutePath().toString()); }
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd));
        // inheritIO passes aapt's output to this console. A non-zero exit stops the build, with
        // the full command in the message.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

        String appPkg = manifestPackage(manifest);
        // The R.txt aapt just wrote holds the final ids of all linked resources, the libraries'
        // included.
        RSymbols app = RSymbols.read(work.resolve("R.txt"));
        // The app's R keeps its own values, so app is passed as null.
        writeR(gen, appPkg, app, null, frameworkAttrs);
        // Tracks packages already written. Seeding the app package keeps a library with the same
        // package from overwriting the app's R. When two libraries share a package, only the first
        // in list order is written.
        Set<String> done = new HashSet<>(List.of(appPkg));
        int zero = 0;
        for (Lib l : libs) {
            if (l.rtxt == null || !done.add(l.pkg)) continue;
            RSymbols lib = RSymbols.read(l.rtxt);
            // A library whose R.txt holds no symbols gets no R class.
            if (lib.isEmpty()) continue;
            zero += writeR(gen, l.pkg, lib, app, frameworkAttrs);
        }
        if (zero > 0) System.out.println("AarTool: " + zero + " library resource names not in the APK were given the value 0");

        // Written only when testConfigDir is given, as com/android/tools/test_config.properties
        // under it. The three keys point at the manifest, the APK aapt just built and the app
        // package.
        if (o.containsKey("testConfigDir")) {
            Path dir = Path.of(o.get("testConfigDir")).resolve("com/android/tools");
            Files.createDirectories(dir);
            Files.writeString(dir.resolve("test_config.properties"),
                    "android_merged_manifest=" + manifest + "\n"
                            + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                            + "android_custom_package=" + appPkg + "\n");
        }
    }

    /**
     * Takes the first package="..." in the manifest text; a manifest without one fails.
     */
    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    /**
     * Collects every NAME from "android:attr/NAME:" in aapt's dump of the framework APK. The
     * output is read fully before waitFor, so aapt cannot stall on a full pipe. The exit code is
     * ignored, and empty output gives an empty set.
     */
    static Set<String> frameworkAttrs() throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        Matcher m = Pattern.compile("android:attr/([A-Za-z0-9_]+):").matcher(new String(p.getInputStream().readAllBytes()));
        while (m.find()) attrs.add(m.group(1));
        p.waitFor();
        return attrs;
    }

    // Rewrites a library's unpacked res into what aapt v1 accepts.
    static void sanitize(Path res, Set<String> frameworkAttrs) throws IOException {
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) {
            xmls = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        // Macro bodies from all values folders are gathered before any file is rewritten, so a
        // reference may use a macro defined in another file. A later definition of the same name
        // replaces an earlier one.
        Map<String, String> macros = new HashMap<>();
        // DOTALL lets a body span lines; the lazy match stops at the first closing tag.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
        for (Path f : xmls) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        Pattern macroRef = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        for (Path f : xmls) {
            // orig is kept so that only files that changed are written back.
            String text = Files.readString(f), orig = text;
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            if (values) {
                // Definitions are removed once gathered; their bodies return where they are
                // referenced.
                text = macro.matcher(text).replaceAll("");
                // <id name="x"/> and the empty <id name="x"></id> both become <item type="id"
                // name="x"/>.
                text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                text = text.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // Drops format from an attr that names an android: attribute, whether format comes
                // after or before name. <attr name="android:textColor" format="color"/> and <attr
                // format="color" name="android:textColor"/> both become <attr
                // name="android:textColor"/>.
                text = text.replaceAll("(<attr[^>]*name=\"android:[^\"]+\"[^>]*?)\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                // A dimen holding a percentage, such as 50% or 10%p, becomes a dimen item with
                // format fraction.
                text = text.replaceAll("<dimen name=\"([^\"]+)\">\\s*(-?[0-9.]+%p?)\\s*</dimen>",
                        "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                // A dimen holding a bare number without a unit, such as 0.5 or -2, becomes a dimen
                // item with format float. 16dp does not match because its unit stands before the
                // closing tag.
                text = text.replaceAll("<dimen name=\"([^\"]+)\">\\s*(-?[0-9]*\\.?[0-9]+)\\s*</dimen>",
                        "<item name=\"$1\" type=\"dimen\" format=\"float\">$2</item>");
                // A bare <attr name="android:X"/> is kept only when X is in the framework list ($0
                // puts the match back); otherwise it is deleted.
                Matcher a = Pattern.compile("<attr name=\"android:([A-Za-z0-9_]+)\"\\s*/>").matcher(text);
                StringBuilder sb = new StringBuilder();
                while (a.find()) a.appendReplacement(sb, frameworkAttrs.contains(a.group(1)) ? "$0" : "");
                a.appendTail(sb);
                text = sb.toString();
            } else {
                // Outside values folders, an attribute value starting "@id/ becomes "@+id/", so
                // the id is declared where it is used instead of having to exist elsewhere.
                text = text.replace("=\"@id/", "=\"@+id/");
            }
            // Repeats so that macros whose bodies refer to other macros are expanded too, for at
            // most 10 rounds. An unknown name is put back unchanged, which keeps @macro/ in the
            // text until the cap ends the loop.
            for (int round = 0; round < 10 && text.contains("@macro/"); round++) {
                Matcher m = macroRef.matcher(text);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                m.appendTail(sb);
                text = sb.toString();
            }
            if (!text.equals(orig)) Files.writeString(f, text);
        }
    }

    // R.txt: "int TYPE NAME VALUE" and "int[] styleable NAME { v, ... }"
    static class RSymbols {
        /**
         * Type, then name, then the value text as written in R.txt. TreeMaps keep names sorted, so
         * the same input always writes the same R.
         */
        final Map<String, Map<String, String>> ints = new TreeMap<>();
        final Map<String, List<String>> arrays = new TreeMap<>();

        static RSymbols read(Path f) throws IOException {
            RSymbols r = new RSymbols();
            for (String l : Files.readAllLines(f)) {
                // At most four tokens, so the array body stays whole: "int[] styleable Foo {
                // 0x7f010000, 0x7f010001 }" gives Foo and two values. Lines with fewer tokens,
                // such as blank ones, are skipped.
                String[] t = l.trim().split("\\s+", 4);
                if (t.length < 4) continue;
                if (t[0].equals("int[]")) {
                    // Braces are dropped, and "{ }" yields an empty list.
                    String body = t[3].replaceAll("[{}]", "").trim();
                    r.arrays.put(t[2], body.isEmpty() ? new ArrayList<>()
                            : Arrays.stream(body.split(",")).map(String::trim).collect(Collectors.toList()));
                } else {
                    // Also covers "int styleable Foo_bar 0", so styleable index fields land in
                    // ints under the type styleable. A repeated name replaces the earlier value.
                    r.ints.computeIfAbsent(t[1], k -> new TreeMap<>()).put(t[2], t[3]);
                }
            }
            return r;
        }

        boolean isEmpty() { return ints.isEmpty() && arrays.isEmpty(); }
    }

    // Writes PKG.R. For a library (app != null) the values come from the app's R; styleables are rebuilt
    // from the library's index fields, framework attributes keeping their ids. Returns how many names got 0.
    static int writeR(Path gen, String pkg, RSymbols syms, RSymbols app, Set<String> frameworkAttrs) throws IOException {
        int zero = 0;
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        // styleable is added when arrays exist, even if there are no index fields.
        Set<String> types = new TreeSet<>(syms.ints.keySet());
        if (!syms.arrays.isEmpty()) types.add("styleable");
        for (String type : types) {
            sb.append("  public static final class ").append(type).append(" {\n");
            if (type.equals("styleable")) {
                Map<String, String> idx = syms.ints.getOrDefault("styleable", Map.of());
                Map<String, List<Map.Entry<String, Long>>> byArray = new TreeMap<>();
                // Every array gets an entry, so an array with no matching fields is written as an
                // empty array.
                for (String a : syms.arrays.keySet()) byArray.put(a, new ArrayList<>());
                for (Map.Entry<String, String> c : idx.entrySet()) {
                    String name = null;   // the longest styleable name that prefixes this index field
                    for (String a : syms.arrays.keySet())
                        if (c.getKey().startsWith(a + "_") && (name == null || a.length() > name.length())) name = a;
                    if (name == null) continue;
                    List<String> values = syms.arrays.get(name);
                    int index = Integer.parseInt(c.getValue());
                    // Fields that match no array, or point past its end, are dropped.
                    if (index >= values.size()) continue;
                    String attr = c.getKey().substring(name.length() + 1);
                    long v;
                    // The app's R, and framework attributes (android_ prefix), keep the id found
                    // at the field's index, which Long.decode reads in 0x form. A library's other
                    // attributes take the id the app's R.txt gives that attr, or 0 plus a count
                    // when it has none.
                    if (app == null || attr.startsWith("android_")) v = Long.decode(values.get(index));
                    else {
                        String av = app.ints.getOrDefault("attr", Map.of()).get(attr);
                        if (av == null) { zero++; v = 0; } else v = Long.decode(av);
                    }
                    byArray.get(name).add(Map.entry(attr, v));
                }
                for (Map.Entry<String, List<Map.Entry<String, Long>>> arr : byArray.entrySet()) {
                    String name = arr.getKey();
                    List<Map.Entry<String, Long>> children = arr.getValue();
                    // Entries are sorted by id and the index fields are renumbered to their new
                    // positions: a=0x7f010005 and b=0x7f010002 give {0x7f010002,0x7f010005} with
                    // Foo_b=0 and Foo_a=1. The sort is stable, so equal ids, such as several
                    // zeros, keep name order.
                    children.sort(Comparator.comparingLong(Map.Entry::getValue));
                    sb.append("    public static final int[] ").append(name).append(" = {");
                    // Long.toHexString writes 0 as 0x0.
                    sb.append(children.stream().map(e -> "0x" + Long.toHexString(e.getValue())).collect(Collectors.joining(","))).append("};\n");
                    for (int k = 0; k < children.size(); k++)
                        sb.append("    public static final int ").append(name).append('_').append(children.get(k).getKey())
                                .append(" = ").append(k).append(";\n");
                }
            } else {
                // For the app, each name keeps its R.txt value. For a library, the app's value of
                // the same type and name replaces it, or "0" plus a count when the app has none.
                for (Map.Entry<String, String> e : syms.ints.get(type).entrySet()) {
                    String v = e.getValue();
                    if (app != null) {
                        String av = app.ints.getOrDefault(type, Map.of()).get(e.getKey());
                        if (av == null) { zero++; v = "0"; } else v = av;
                    }
                    sb.append("    public static final int ").append(e.getKey()).append(" = ").append(v).append(";\n");
                }
            }
            sb.append("  }\n");
        }
        sb.append("}\n");
        // The file goes under gen by package, so a.b.c gives gen/a/b/c/R.java.
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb.toString());
        return zero;
    }
}
