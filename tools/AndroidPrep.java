import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build-time Android resource step for a plain-Maven (no Gradle, no Android SDK) Robolectric host.
 * Run with the JDK's single-file source launcher (Maven exec plugin, phase generate-sources):
 *
 *   java tools/AndroidPrep.java <projectBaseDir>
 *
 * 1. unzips every AAR copied to target/aar-files (classes.jar, libs/*.jar -> target/classes;
 *    res/, R.txt, AndroidManifest.xml -> target/android/aars/<name>/) and the classes of those in
 *    target/aar-test-files (test scope, e.g. androidx.test:monitor) -> target/test-classes
 * 2. copies app + library res into target/android/res/NN-name/, rewriting what Debian's aapt v1
 *    (Android 10) cannot read: values-vNN / color-vNN dirs above the framework API, <macro>,
 *    <id name=../>, <dimen>NN%</dimen>, format= on android: attrs, android: attrs unknown to the framework,
 *    forward "@id/" references, res/navigation (-> res/xml + R.navigation alias)
 * 3. runs aapt package -> target/android/resources.ap_ and R.txt
 * 4. writes R.java for the app package (all symbols) and for every AAR package that has an R.txt
 *    (its symbols, with the app's final ids; styleable arrays rebuilt and re-sorted per package)
 *    into -Dandroid.rDir (the pom passes its staged source dir; default target/generated-sources/android-r)
 * 5. writes target/test-classes/com/android/tools/test_config.properties for Robolectric's binary resources.
 *
 * Settings (system properties): android.namespace (app R package), android.rDir (where R.java goes),
 * android.framework (framework-res.apk), android.frameworkApi (29), aapt (aapt).
 */
public class AndroidPrep {
    static Path base, target, work;
    static final String FW = System.getProperty("android.framework", "/usr/share/android-framework-res/framework-res.apk");
    static final int FW_API = Integer.getInteger("android.frameworkApi", 29);
    static final String AAPT = System.getProperty("aapt", "aapt");
    static final Set<String> warnings = new LinkedHashSet<>();
    static final Map<String, List<String>> missingIds = new TreeMap<>();   // package -> R fields set to 0

    public static void main(String[] args) throws Exception {
        long t0 = System.nanoTime();
        base = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
        target = base.resolve("target");
        work = target.resolve("android");
        deleteTree(work);
        Files.createDirectories(work);
        // AGP 8 projects keep the package in build.gradle's 'namespace', not in the manifest: take it from
        // -Dandroid.namespace and write it into a copy, which both aapt and Robolectric read.
        String manifestText = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        String appPkg = System.getProperty("android.namespace", "");
        if (appPkg.isBlank()) appPkg = attr(manifestText, "package");
        if (appPkg == null) throw new IllegalStateException("no package: set -Dandroid.namespace or <manifest package=...>");
        if (attr(manifestText, "package") == null)
            manifestText = manifestText.replaceFirst("<manifest\\b", "<manifest package=\"" + appPkg + "\"");
        // the manifest merger's placeholder (e.g. the FileProvider authority)
        manifestText = manifestText.replace("${applicationId}", appPkg);
        Path manifest = work.resolve("AndroidManifest.xml");

        // ---- 1. AARs
        Path aarFiles = target.resolve("aar-files");
        Path classes = target.resolve("classes");
        List<Lib> libs = new ArrayList<>();
        try (Stream<Path> s = Files.list(aarFiles)) {
            for (Path aar : s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                libs.add(unpackAar(aar, classes));
            }
        }
        Path testAarFiles = target.resolve("aar-test-files");
        if (Files.isDirectory(testAarFiles)) {
            try (Stream<Path> s = Files.list(testAarFiles)) {
                for (Path aar : s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                    Lib l = unpackAar(aar, target.resolve("test-classes"));
                    if (l.res != null) warnings.add("test-scope AAR " + l.name + " has resources; they are not linked");
                }
            }
        }
        long t1 = System.nanoTime();

        // ---- 2. resources: app first, then libraries with dependents before their dependencies
        // (aapt v1 lets the first -S that defines a resource win, like AGP's merge order)
        Set<String> fwAttrs = frameworkAttrs();
        // aapt v1 rejects android: attributes newer than the framework it links against (e.g. API 33's
        // enableOnBackInvokedCallback); Robolectric reads the same copy and ignores what is missing
        Files.writeString(manifest, stripUnknownAndroidAttrs(manifestText, fwAttrs));
        Map<String, String> macros = new HashMap<>();
        for (Lib l : libs) if (l.res != null) collectMacros(l.res, macros);
        List<Path> resDirs = new ArrayList<>();
        Set<String> navNames = new TreeSet<>();
        Path appRes = work.resolve("res/00-app");
        copyRes(base.resolve("src/main/res"), appRes, macros, fwAttrs, navNames);
        resDirs.add(appRes);
        List<Lib> ordered = overlayOrder(libs, aarFiles);
        int i = 1;
        for (Lib l : ordered) {
            if (l.res == null) continue;
            Path d = work.resolve(String.format("res/%02d-%s", i++, l.name));
            if (copyRes(l.res, d, macros, fwAttrs, null)) resDirs.add(d);
        }
        long t2 = System.nanoTime();

        // ---- 3. aapt
        Path apk = work.resolve("resources.ap_");
        Path aaptJ = work.resolve("aapt-r");
        Files.createDirectories(aaptJ);
        List<String> cmd = new ArrayList<>(List.of(AAPT, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FW, "-J", aaptJ.toString(), "-F", apk.toString(),
                "--output-text-symbols", work.toString()));
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new IllegalStateException("aapt failed (" + resDirs.size() + " res dirs)");
        }
        if (!out.isBlank()) System.out.println("[aapt] " + out.trim().replace("\n", "\n[aapt] "));
        // Assets go into the .ap_ here rather than through aapt -A: aapt v1 rejects non-ASCII file
        // names (e.g. the app's 省-市-区.json), which aapt2 accepts.
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            try (FileSystem zip = FileSystems.newFileSystem(apk); Stream<Path> files = Files.walk(assets)) {
                for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    Path dst = zip.getPath("assets/" + assets.relativize(f).toString().replace(File.separatorChar, '/'));
                    Files.createDirectories(dst.getParent());
                    Files.copy(f, dst, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        long t3 = System.nanoTime();

        // ---- 4. R classes
        // -Dandroid.rDir: where the R.java files go (the pom passes the staged source dir, which is rebuilt each build)
        String rDir = System.getProperty("android.rDir");
        Path gen = rDir != null ? Paths.get(rDir) : target.resolve("generated-sources/android-r");
        if (rDir == null) deleteTree(gen);
        RTxt app = RTxt.parse(work.resolve("R.txt"));
        writeR(gen, appPkg, app, app, navNames);
        Map<String, RTxt> byPkg = new TreeMap<>();
        for (Lib l : libs) {
            if (l.rtxt == null || l.pkg == null || l.pkg.equals(appPkg)) continue;
            RTxt r = RTxt.parse(l.rtxt);
            if (r.isEmpty()) continue;
            byPkg.merge(l.pkg, r, RTxt::mergeWith);
        }
        for (Map.Entry<String, RTxt> e : byPkg.entrySet()) writeR(gen, e.getKey(), e.getValue(), app, Set.of());
        long t4 = System.nanoTime();

        // ---- 5. Robolectric build-system properties
        Path props = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(props.getParent());
        Files.writeString(props, "# written by tools/AndroidPrep.java\n"
                + "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + appPkg + "\n");

        for (String w : warnings) System.out.println("[android-prep] WARNING " + w);
        // typically resources a library defines only in values-v31+ (dropped) or that a newer dependency removed
        missingIds.forEach((pkg, l) -> System.out.printf("[android-prep] note: %d fields of %s.R are not in the linked resources and are 0, e.g. %s%n",
                l.size(), pkg, String.join(", ", l.subList(0, Math.min(3, l.size())))));
        System.out.printf("[android-prep] %d AARs, %d res dirs, %d R classes; unzip %.1fs, res copy %.1fs, aapt %.1fs, R %.1fs%n",
                libs.size(), resDirs.size(), byPkg.size() + 1, (t1 - t0) / 1e9, (t2 - t1) / 1e9, (t3 - t2) / 1e9, (t4 - t3) / 1e9);
    }

    // ------------------------------------------------------------------ AARs
    static final class Lib { String name, pkg; Path res, rtxt; int symbols; }

    static Lib unpackAar(Path aar, Path classes) throws IOException {
        Lib l = new Lib();
        l.name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = work.resolve("aars").resolve(l.name);
        List<byte[]> jars = new ArrayList<>();
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    jars.add(z.readAllBytes());
                } else if (n.equals("R.txt") || n.equals("AndroidManifest.xml") || n.startsWith("res/")) {
                    Path f = dir.resolve(n).normalize();
                    if (!f.startsWith(dir)) continue;
                    Files.createDirectories(f.getParent());
                    Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        for (byte[] jar : jars) extractJar(jar, classes);
        Path m = dir.resolve("AndroidManifest.xml");
        if (Files.exists(m)) l.pkg = attr(Files.readString(m), "package");
        Path r = dir.resolve("R.txt");
        if (Files.exists(r)) { l.rtxt = r; try (Stream<String> s = Files.lines(r)) { l.symbols = (int) s.count(); } }
        Path res = dir.resolve("res");
        if (Files.isDirectory(res)) l.res = res;
        return l;
    }

    /**
     * Topological order, dependents first, from the POMs copied beside the AARs (copyPom); an AAR without
     * a POM, or a cycle, falls back to R.txt size (older AARs' R.txt holds their dependencies' symbols too).
     */
    static List<Lib> overlayOrder(List<Lib> libs, Path aarFiles) throws IOException {
        Map<String, Lib> byGa = new HashMap<>();
        Map<Lib, Set<Lib>> deps = new HashMap<>();
        Pattern dep = Pattern.compile("<dependency>\\s*<groupId>([^<]+)</groupId>\\s*<artifactId>([^<]+)</artifactId>");
        Map<Lib, String> poms = new HashMap<>();
        for (Lib l : libs) {
            Path pom = aarFiles.resolve(l.name + ".pom");
            if (!Files.exists(pom)) continue;
            String t = Files.readString(pom);
            String noParent = t.replaceAll("(?s)<parent>.*?</parent>", "").replaceAll("(?s)<dependencies>.*", "");
            Matcher g = Pattern.compile("<groupId>([^<]+)</groupId>").matcher(noParent);
            Matcher a = Pattern.compile("<artifactId>([^<]+)</artifactId>").matcher(noParent);
            if (g.find() && a.find()) { byGa.put(g.group(1).trim() + ":" + a.group(1).trim(), l); poms.put(l, t); }
        }
        for (Map.Entry<Lib, String> e : poms.entrySet()) {
            String body = e.getValue().replaceAll("(?s)<dependencyManagement>.*?</dependencyManagement>", "");
            Matcher m = dep.matcher(body);
            Set<Lib> d = new HashSet<>();
            while (m.find()) { Lib x = byGa.get(m.group(1).trim() + ":" + m.group(2).trim()); if (x != null && x != e.getKey()) d.add(x); }
            deps.put(e.getKey(), d);
        }
        // Kahn: a library is emitted once no remaining library depends on it
        Map<Lib, Integer> dependents = new HashMap<>();
        for (Lib l : libs) dependents.put(l, 0);
        deps.values().forEach(ds -> ds.forEach(x -> dependents.merge(x, 1, Integer::sum)));
        Comparator<Lib> tie = Comparator.comparingInt((Lib l) -> -l.symbols).thenComparing(l -> l.name);
        PriorityQueue<Lib> ready = new PriorityQueue<>(tie);
        dependents.forEach((l, n) -> { if (n == 0) ready.add(l); });
        List<Lib> out = new ArrayList<>();
        while (!ready.isEmpty()) {
            Lib l = ready.poll();
            out.add(l);
            for (Lib x : deps.getOrDefault(l, Set.of())) if (dependents.merge(x, -1, Integer::sum) == 0) ready.add(x);
        }
        if (out.size() < libs.size()) {   // cycle: append the rest by size
            List<Lib> rest = new ArrayList<>(libs); rest.removeAll(out); rest.sort(tie); out.addAll(rest);
            warnings.add("dependency cycle among AAR POMs; overlay order partly by R.txt size");
        }
        return out;
    }

    static void extractJar(byte[] jar, Path classes) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                        || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
                Path f = classes.resolve(n).normalize();
                if (!f.startsWith(classes)) continue;
                Files.createDirectories(f.getParent());
                Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ------------------------------------------------------------------ resources
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)$");

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml") && p.getParent().getFileName().toString().startsWith("values"))
                    .collect(Collectors.toList())) {
                Matcher m = MACRO.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
    }

    /** Copies one res dir, rewriting for aapt v1. Returns false if nothing was copied. */
    static boolean copyRes(Path src, Path dst, Map<String, String> macros, Set<String> fwAttrs, Set<String> navNames) throws IOException {
        if (!Files.isDirectory(src)) return false;
        boolean any = false;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(src)) {
            for (Path dir : ds) {
                if (!Files.isDirectory(dir)) continue;
                String dn = dir.getFileName().toString();
                Matcher v = VERSION_QUALIFIER.matcher(dn);
                if (v.find() && Integer.parseInt(v.group(1)) > FW_API) continue;   // e.g. values-v31, color-v31
                String outName = dn;
                if (dn.equals("navigation") || dn.startsWith("navigation-")) outName = "xml" + dn.substring("navigation".length());
                boolean values = dn.equals("values") || dn.startsWith("values-");
                try (DirectoryStream<Path> fs = Files.newDirectoryStream(dir)) {
                    for (Path f : fs) {
                        Path o = dst.resolve(outName).resolve(f.getFileName().toString());
                        Files.createDirectories(o.getParent());
                        String fn = f.getFileName().toString();
                        if (!outName.equals(dn) && navNames != null) navNames.add(fn.replaceAll("\\..*$", ""));
                        if (fn.endsWith(".xml")) {
                            String t = Files.readString(f, StandardCharsets.UTF_8);
                            Files.writeString(o, values ? fixValues(t, macros, fwAttrs) : fixXml(t, macros, fwAttrs), StandardCharsets.UTF_8);
                        } else {
                            Files.copy(f, o, StandardCopyOption.REPLACE_EXISTING);
                        }
                        any = true;
                    }
                }
            }
        }
        return any;
    }

    static String expandMacros(String t, Map<String, String> macros) {
        if (!t.contains("@macro/")) return t;
        Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String val = macros.get(m.group(1));
            if (val == null) { warnings.add("unknown macro " + m.group(1)); val = m.group(0); }
            m.appendReplacement(sb, Matcher.quoteReplacement(val));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static final Pattern ANDROID_XML_ATTR = Pattern.compile("\\s+android:([A-Za-z0-9_]+)\\s*=\\s*\"[^\"]*\"");
    static final Pattern ANDROID_STYLE_ITEM = Pattern.compile("<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>.*?</item>)", Pattern.DOTALL);

    static String stripUnknownAndroidAttrs(String t, Set<String> fwAttrs) {
        for (Pattern pat : List.of(ANDROID_XML_ATTR, ANDROID_STYLE_ITEM)) {
            Matcher m = pat.matcher(t);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                if (!fwAttrs.contains(m.group(1))) { warnings.add("dropped android:" + m.group(1) + " (not in the framework)"); m.appendReplacement(sb, ""); }
                else m.appendReplacement(sb, Matcher.quoteReplacement(m.group(0)));
            }
            m.appendTail(sb);
            t = sb.toString();
        }
        return t;
    }

    static String fixXml(String t, Map<String, String> macros, Set<String> fwAttrs) {
        t = expandMacros(t, macros);
        t = stripUnknownAndroidAttrs(t, fwAttrs);
        t = t.replace("\"@id/", "\"@+id/");             // aapt v1 needs ids declared before use
        t = t.replace("\"@navigation/", "\"@xml/");      // aapt v1 has no navigation type
        return t;
    }

    static String fixValues(String t, Map<String, String> macros, Set<String> fwAttrs) {
        t = MACRO.matcher(t).replaceAll("");
        t = expandMacros(t, macros);
        t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        t = t.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
        t = t.replace(">@navigation/", ">@xml/");
        t = stripUnknownAndroidAttrs(t, fwAttrs);
        // android: attrs inside declare-styleable: no format=, and only those the framework knows
        Matcher m = Pattern.compile("<attr\\s+([^>]*?)name=\"android:([A-Za-z0-9_]+)\"([^>]*?)(/>|>\\s*</attr>)").matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String repl = fwAttrs.contains(m.group(2)) ? "<attr name=\"android:" + m.group(2) + "\"/>" : "";
            m.appendReplacement(sb, Matcher.quoteReplacement(repl));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static Set<String> frameworkAttrs() throws IOException, InterruptedException {
        if (!Files.isRegularFile(Paths.get(FW)))
            throw new IllegalStateException(FW + " missing: apt-get install -y aapt android-framework-res");
        Process p;
        try {
            p = new ProcessBuilder(AAPT, "dump", "resources", FW).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new IllegalStateException("'" + AAPT + "' not runnable: apt-get install -y aapt android-framework-res", e);
        }
        Set<String> s = new HashSet<>();
        Pattern pat = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/([A-Za-z0-9_]+): flags=0x40000000");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = pat.matcher(line);
                if (m.find()) s.add(m.group(1));
            }
        }
        if (p.waitFor() != 0 || s.isEmpty()) throw new IllegalStateException("cannot read attrs of " + FW);
        return s;
    }

    // ------------------------------------------------------------------ R.txt / R.java
    static final class Styleable {
        final List<String> ids = new ArrayList<>();           // array values as written
        final LinkedHashMap<String, Integer> children = new LinkedHashMap<>();  // attr name -> index
    }

    static final class RTxt {
        final Map<String, Map<String, String>> ints = new TreeMap<>();   // type -> name -> value
        final Map<String, Styleable> styleables = new TreeMap<>();

        boolean isEmpty() { return ints.isEmpty() && styleables.isEmpty(); }

        RTxt mergeWith(RTxt o) {
            o.ints.forEach((t, m) -> ints.computeIfAbsent(t, k -> new TreeMap<>()).putAll(m));
            o.styleables.forEach(styleables::putIfAbsent);
            return this;
        }

        static RTxt parse(Path f) throws IOException {
            RTxt r = new RTxt();
            Styleable cur = null; String curName = null;
            for (String line : Files.readAllLines(f)) {
                line = line.trim();
                if (line.isEmpty()) continue;
                String[] p = line.split("\\s+", 4);
                if (p[0].equals("int[]")) {
                    curName = p[2];
                    cur = new Styleable();
                    String body = line.substring(line.indexOf('{') + 1, line.lastIndexOf('}')).trim();
                    if (!body.isEmpty()) for (String v : body.split(",")) cur.ids.add(v.trim());
                    r.styleables.put(curName, cur);
                } else if (p[1].equals("styleable")) {
                    if (cur == null || !p[2].startsWith(curName + "_")) throw new IllegalStateException("orphan " + line + " in " + f);
                    cur.children.put(p[2].substring(curName.length() + 1), Integer.parseInt(p[3].trim()));
                } else {
                    r.ints.computeIfAbsent(p[1], k -> new TreeMap<>()).put(p[2], p[3].trim());
                }
            }
            return r;
        }
    }

    static int parseId(String s) { return s.startsWith("0x") ? (int) Long.parseLong(s.substring(2), 16) : Integer.decode(s); }

    /** Writes R.java for package pkg: the symbols of 'symbols', with the final values of 'app'. */
    static void writeR(Path gen, String pkg, RTxt symbols, RTxt app, Set<String> navNames) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("/* generated by tools/AndroidPrep.java from R.txt; do not edit */\npackage ").append(pkg).append(";\n\n")
          .append("@SuppressWarnings(\"all\")\npublic final class R {\n");
        Map<String, Map<String, String>> ints = new TreeMap<>();
        symbols.ints.forEach((type, names) -> names.keySet().forEach(n -> {
            String v = app.ints.getOrDefault(type, Map.of()).get(n);
            if (v == null) { missingIds.computeIfAbsent(pkg, k -> new ArrayList<>()).add(type + "." + n); v = "0"; }
            ints.computeIfAbsent(type, k -> new TreeMap<>()).put(n, v);
        }));
        if (!navNames.isEmpty()) {
            Map<String, String> xml = app.ints.getOrDefault("xml", Map.of());
            for (String n : navNames) ints.computeIfAbsent("navigation", k -> new TreeMap<>()).put(n, xml.get(n));
        }
        for (Map.Entry<String, Map<String, String>> t : ints.entrySet()) {
            sb.append("  public static final class ").append(t.getKey()).append(" {\n");
            t.getValue().forEach((n, v) -> sb.append("    public static final int ").append(n).append(" = ").append(v).append(";\n"));
            sb.append("  }\n");
        }
        if (!symbols.styleables.isEmpty()) {
            sb.append("  public static final class styleable {\n");
            Map<String, String> appAttrs = app.ints.getOrDefault("attr", Map.of());
            for (Map.Entry<String, Styleable> e : symbols.styleables.entrySet()) {
                String sName = e.getKey();
                Styleable lib = e.getValue();
                Styleable linked = app.styleables.get(sName);
                // attr name -> final id
                List<Map.Entry<String, Integer>> entries = new ArrayList<>();
                for (Map.Entry<String, Integer> c : lib.children.entrySet()) {
                    String a = c.getKey();
                    Integer id = null;
                    if (linked != null && linked.children.containsKey(a)) id = parseId(linked.ids.get(linked.children.get(a)));
                    else if (a.startsWith("android_") && c.getValue() < lib.ids.size()) id = parseId(lib.ids.get(c.getValue())); // framework id, e.g. lStar
                    else if (appAttrs.containsKey(a)) id = parseId(appAttrs.get(a));
                    if (id == null) { warnings.add(pkg + ".R.styleable." + sName + "_" + a + " has no attr id"); id = 0; }
                    entries.add(Map.entry(a, id));
                }
                entries.sort(Comparator.comparingLong(en -> en.getValue() & 0xffffffffL));
                sb.append("    public static final int[] ").append(sName).append(" = { ");
                sb.append(entries.stream().map(en -> String.format("0x%08x", en.getValue())).collect(Collectors.joining(", ")));
                sb.append(" };\n");
                for (int k = 0; k < entries.size(); k++)
                    sb.append("    public static final int ").append(sName).append('_').append(entries.get(k).getKey()).append(" = ").append(k).append(";\n");
            }
            sb.append("  }\n");
        }
        sb.append("}\n");
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb.toString());
    }

    // ------------------------------------------------------------------ util
    static String attr(String xml, String name) {
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*\"([^\"]+)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
