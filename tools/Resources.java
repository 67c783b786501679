// Android resource step for Robolectric, as a JDK 17 single-file program (no build step, no libraries):
//
//   java tools/Resources.java <aarDir> <manifest> <resDir> <assetsDir> <outDir> <appPackage> <rPackagesCommaList>
//
// 1. Unpacks res/, assets/, R.txt and AndroidManifest.xml of every <aarDir>/*.aar into <outDir>/aars/<name>/ (skipped
//    while the .stamp there matches) and rewrites that res so Debian's aapt v1 with the API 29 framework accepts it:
//    <id> -> <item type="id">, <macro>s inlined, android: attrs in declare-styleable without format and deduplicated,
//    @id/ -> @+id/ outside values, <dimen>N%</dimen> -> a dimen item of format fraction, android: attributes, style
//    items and styleable entries unknown to API 29 dropped, unknown @android:color/ -> grey and other unknown
//    @android: references -> @null. The public framework names come from `aapt dump resources` once (cached).
//    (aapt v1 handles inline <aapt:attr> itself.)
// 2. Merges the app manifest with the libraries' <application> children and <uses-permission>s (${applicationId},
//    relative class names and tools:node="remove" handled) -> <outDir>/AndroidManifest.xml; merges the app's assets
//    and the libraries' assets (app first wins) -> <outDir>/assets.
// 3. Runs aapt package (app res first so it wins) -> <outDir>/resources.ap_ and <outDir>/R.txt; skipped when no input
//    changed since the last run.
// 4. Writes R.java into the source root <outDir>/r/: the full R for <appPackage> and each of <rPackagesCommaList>, and
//    for each library package only the symbols of its own R.txt, all with the app's ids. Android attrs that API 29
//    lacks (android:lStar) are put back into the styleables with their ids from the library R.txt. Styleable arrays
//    are decoded from strings so no class hits the 64 KB method limit. Packages with a hand-written R.java in the
//    java dir beside <manifest> are skipped. Files are only rewritten when their content changes.
// 5. Writes <outDir>/test_config.properties for Robolectric.
//
//   java tools/Resources.java --public <javaDir> <resDir>
//
// Commit-time step, run by hand: from the hand-written R.java files under <javaDir> writes <resDir>/values/public.xml
// (so aapt keeps their ids) and <resDir>/values/public_placeholders.xml for those names not yet defined in <resDir>.
import java.io.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.function.Function;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class Resources {
    static final String FW = "/usr/share/android-framework-res/framework-res.apk", RULES = "2";
    static final String A = "http://schemas.android.com/apk/res/android", T = "http://schemas.android.com/tools";
    static Set<String> fw; // public framework resources of API 29 as "type/name"

    public static void main(String[] a) throws Exception {
        if (a.length == 3 && a[0].equals("--public")) { writePublic(Path.of(a[1]), Path.of(a[2])); return; }
        if (a.length != 7) { System.err.println("usage: java tools/Resources.java <aarDir> <manifest> <resDir> <assetsDir> <outDir> <appPackage> <rPackagesCommaList>\n"
            + "   or: java tools/Resources.java --public <javaDir> <resDir>"); System.exit(2); }
        long t0 = System.currentTimeMillis();
        Path manifest = Path.of(a[1]).toAbsolutePath(), res = Path.of(a[2]).toAbsolutePath(), assets = Path.of(a[3]).toAbsolutePath(), out = Path.of(a[4]).toAbsolutePath();
        String app = a[5];
        Files.createDirectories(out);
        fw = framework(out.resolve("framework-public.txt"));
        List<Path> libs;
        try (Stream<Path> s = Files.list(Path.of(a[0]))) {
            libs = s.filter(p -> p.toString().endsWith(".aar")).sorted().parallel().map(p -> io(() -> unpack(p, out.resolve("aars")))).toList();
        }
        // merged manifest and assets
        Path merged = out.resolve("AndroidManifest.xml"), massets = out.resolve("assets");
        Files.writeString(merged, mergeManifests(manifest, libs, app));
        delete(massets);
        Files.createDirectories(massets);
        for (Path d : Stream.concat(Stream.of(assets), libs.stream().map(l -> l.resolve("assets"))).toList()) copyTree(d, massets);
        // aapt, unless nothing changed
        List<Path> resDirs = new ArrayList<>(Files.isDirectory(res) ? List.of(res) : List.of());
        for (Path l : libs) if (Files.isDirectory(l.resolve("res"))) resDirs.add(l.resolve("res"));
        Path apk = out.resolve("resources.ap_"), fp = out.resolve("aapt.fingerprint");
        String print = fingerprint(Stream.concat(Stream.of(massets), resDirs.stream()).toList(), String.join(" ", a) + RULES + Files.readString(merged));
        boolean ranAapt = !(Files.exists(apk) && Files.exists(out.resolve("R.txt")) && Files.exists(fp) && Files.readString(fp).equals(print));
        if (ranAapt) {
            Files.deleteIfExists(fp);
            List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", merged.toString(), "-I", FW, "-A", massets.toString(), "-J", out.resolve("aapt-java").toString(),
                "--output-text-symbols", out.toString(), "-F", apk.toString()));
            for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
            Files.createDirectories(out.resolve("aapt-java"));
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String msg = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) { System.err.print(msg); System.err.println("Resources: aapt failed"); System.exit(1); }
            Files.writeString(fp, print);
        }
        // R.java
        Map<String, Map<String, String>> table = readR(out.resolve("R.txt"));
        Map<String, List<Map<String, Map<String, String>>>> libR = new TreeMap<>();
        for (Path l : libs) {
            Path rt = l.resolve("R.txt"), mf = l.resolve("AndroidManifest.xml");
            if (!Files.exists(rt) || !Files.exists(mf)) continue;
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(mf));
            if (m.find()) libR.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(readR(rt));
        }
        libR.values().forEach(ts -> ts.forEach(t -> restoreAndroidAttrs(table, t)));
        Set<String> handWritten = new HashSet<>();
        Path java = manifest.getParent().resolve("java");
        if (Files.isDirectory(java)) try (Stream<Path> s = Files.walk(java)) {
            for (Path r : s.filter(p -> p.getFileName().toString().equals("R.java")).toList()) {
                Matcher m = Pattern.compile("package\\s+([\\w.]+)").matcher(Files.readString(r));
                if (m.find()) handWritten.add(m.group(1));
            }
        }
        Map<String, String> classes = new TreeMap<>();
        int missing = 0;
        for (String pkg : Stream.concat(Stream.of(app), Arrays.stream(a[6].split(","))).map(String::trim).filter(x -> !x.isEmpty()).toList())
            classes.put(pkg, rClass(pkg, table));
        for (var e : libR.entrySet()) {
            if (classes.containsKey(e.getKey())) continue;
            Map<String, Map<String, String>> own = new TreeMap<>();
            for (var t : e.getValue()) for (var te : t.entrySet()) for (String name : te.getValue().keySet()) {
                String v = table.getOrDefault(te.getKey(), Map.of()).get(name);
                if (v == null) { missing++; v = te.getValue().get(name).startsWith("{") ? "{ }" : "0x0"; }
                own.computeIfAbsent(te.getKey(), k -> new TreeMap<>()).put(name, v);
            }
            classes.put(e.getKey(), rClass(e.getKey(), own));
        }
        classes.keySet().removeAll(handWritten);
        Path rDir = out.resolve("r");
        Set<Path> written = new HashSet<>();
        int changed = 0;
        for (var e : classes.entrySet()) {
            Path f = rDir.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            written.add(f);
            if (Files.exists(f) && Files.readString(f).equals(e.getValue())) continue;
            Files.createDirectories(f.getParent());
            Files.writeString(f, e.getValue());
            changed++;
        }
        if (Files.isDirectory(rDir)) try (Stream<Path> s = Files.walk(rDir)) {
            for (Path f : s.filter(p -> p.getFileName().toString().equals("R.java") && !written.contains(p)).toList()) Files.delete(f);
        }
        // Robolectric config
        Files.writeString(out.resolve("test_config.properties"), "android_merged_manifest=" + merged + "\nandroid_merged_assets=" + massets
            + "\nandroid_resource_apk=" + apk + "\nandroid_custom_package=" + app + "\n");
        System.out.printf("Resources: %d AARs, aapt %s, %d symbols, R for %d packages (%d changed, %d skipped as hand-written, %d library symbols missing), %.1f s%n",
            libs.size(), ranAapt ? "ran" : "up to date", table.values().stream().mapToInt(Map::size).sum(), classes.size(), changed,
            handWritten.size(), missing, (System.currentTimeMillis() - t0) / 1000.0);
    }

    // ---- framework names -------------------------------------------------------------------------------------------
    static Set<String> framework(Path cache) throws Exception {
        if (!Files.exists(cache)) {
            Process p = new ProcessBuilder("aapt", "dump", "resources", FW).start();
            StringBuilder b = new StringBuilder();
            Matcher m = Pattern.compile("spec resource 0x\\w+ android:(\\w+/[\\w.]+): flags=0x4").matcher(new String(p.getInputStream().readAllBytes()));
            while (m.find()) b.append(m.group(1)).append('\n');
            if (p.waitFor() != 0 || b.length() == 0) throw new IOException("aapt dump resources " + FW + " failed");
            Files.writeString(cache, b);
        }
        return new HashSet<>(Files.readAllLines(cache));
    }

    // ---- AAR unpacking and rewriting ----------------------------------------------------------------------------------
    static Path unpack(Path aar, Path root) throws Exception {
        Path d = root.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", "")), stamp = d.resolve(".stamp");
        String st = RULES + " " + Files.size(aar) + " " + Files.getLastModifiedTime(aar).toMillis();
        if (Files.exists(stamp) && Files.readString(stamp).equals(st)) return d;
        delete(d);
        Files.createDirectories(d);
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                Path f = d.resolve(n).normalize();
                if (e.isDirectory() || !f.startsWith(d) || !(n.startsWith("res/") || n.startsWith("assets/") || n.equals("R.txt") || n.equals("AndroidManifest.xml"))) continue;
                Files.createDirectories(f.getParent());
                try (InputStream in = z.getInputStream(e)) { Files.copy(in, f); }
            }
        }
        if (Files.isDirectory(d.resolve("res"))) rewrite(d.resolve("res"));
        Files.writeString(stamp, st);
        return d;
    }

    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL),
        MACRO_REF = Pattern.compile("@macro/([\\w.]+)"),
        FW_REF = Pattern.compile("([@?])android:(?:(\\w+)/)?([\\w.]+)"),
        STYLE_ITEM = Pattern.compile("\\s*<item\\s+name=\"android:(\\w+)\"[^>]*?(?:/>|>.*?</item>)", Pattern.DOTALL),
        STYLEABLE = Pattern.compile("(<declare-styleable\\b[^>]*>)(.*?)</declare-styleable>", Pattern.DOTALL),
        ATTR = Pattern.compile("\\s*<attr\\s[^>]*?name=\"([^\"]+)\"[^>]*?(?:/>|>.*?</attr>)", Pattern.DOTALL),
        FRACTION = Pattern.compile("<dimen(\\s+name=\"[^\"]+\")\\s*>([^<]*%)</dimen>"),
        XML_ATTR = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"");

    static void rewrite(Path res) throws Exception {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(p -> p.toString().endsWith(".xml")).toList(); }
        Map<String, String> macros = new HashMap<>();
        for (Path f : files) if (isValues(f)) { Matcher m = MACRO.matcher(Files.readString(f)); while (m.find()) macros.put(m.group(1), m.group(2).trim()); }
        for (Path f : files) {
            String s = Files.readString(f), o = s;
            for (int i = 0; i < 10 && s.contains("@macro/"); i++) s = replace(s, MACRO_REF, m -> macros.getOrDefault(m.group(1), m.group()));
            s = replace(s, FW_REF, m -> { // framework references API 29 lacks
                String type = m.group(2) == null ? "attr" : m.group(2);
                if (fw.contains(type + "/" + m.group(3))) return m.group();
                return type.equals("color") ? "#ff808080" : "@null";
            });
            if (isValues(f)) {
                s = MACRO.matcher(s).replaceAll("");
                s = s.replaceAll("<id(\\s[^>]*)?>", "<item type=\"id\"$1>").replace("</id>", "</item>");
                s = replace(s, STYLE_ITEM, m -> fw.contains("attr/" + m.group(1)) ? m.group() : "");
                s = replace(s, STYLEABLE, m -> {
                    Set<String> seen = new HashSet<>();
                    return m.group(1) + replace(m.group(2), ATTR, am -> {
                        String n = am.group(1);
                        if (!seen.add(n) || n.startsWith("android:") && !fw.contains("attr/" + n.substring(8))) return "";
                        return n.startsWith("android:") ? "\n<attr name=\"" + n + "\"/>" : am.group();
                    }) + "</declare-styleable>";
                });
                s = FRACTION.matcher(s).replaceAll("<item$1 type=\"dimen\" format=\"fraction\">$2</item>");
            } else {
                s = replace(s, XML_ATTR, m -> fw.contains("attr/" + m.group(1)) ? m.group() : "");
                s = s.replace("\"@id/", "\"@+id/");
            }
            if (!s.equals(o)) Files.writeString(f, s);
        }
    }

    static boolean isValues(Path f) { return f.getParent().getFileName().toString().matches("values(-.*)?"); }

    static String replace(String s, Pattern p, Function<MatchResult, String> f) {
        return p.matcher(s).replaceAll(r -> Matcher.quoteReplacement(f.apply(r)));
    }

    // ---- manifest -------------------------------------------------------------------------------------------------
    static String mergeManifests(Path manifest, List<Path> libs, String app) throws Exception {
        Document doc = parse(new ByteArrayInputStream(Files.readString(manifest).replace("${applicationId}", app).getBytes("UTF-8")));
        Element root = doc.getDocumentElement(), appl = child(root, "application", null);
        if (appl == null) root.appendChild(appl = doc.createElement("application"));
        for (Path l : libs) {
            Path mf = l.resolve("AndroidManifest.xml");
            if (!Files.exists(mf)) continue;
            Element lr = parse(new ByteArrayInputStream(Files.readString(mf).replace("${applicationId}", app).getBytes("UTF-8"))).getDocumentElement();
            String pkg = lr.getAttribute("package");
            for (Element e : children(lr)) {
                if (e.getTagName().matches("uses-permission|permission")) merge(root, e);
                if (e.getTagName().equals("application")) for (Element c : children(e)) {
                    String n = c.getAttributeNS(A, "name");
                    if (n.startsWith(".")) c.setAttributeNS(A, "android:name", pkg + n);
                    merge(appl, c);
                }
            }
        }
        strip(root);
        return serialize(doc);
    }

    // adds lib element e under parent, unless parent has one of the same tag and android:name: then merges into it
    // (its own attributes win) or, when that one says tools:node="remove", leaves it out
    static void merge(Element parent, Element e) {
        Element mine = child(parent, e.getTagName(), e.getAttributeNS(A, "name"));
        if (mine == null) { parent.appendChild(parent.getOwnerDocument().importNode(e, true)); return; }
        if (mine.getAttributeNS(T, "node").equals("remove")) return;
        NamedNodeMap at = e.getAttributes();
        for (int i = 0; i < at.getLength(); i++) {
            Attr x = (Attr) at.item(i);
            if (!mine.hasAttributeNS(x.getNamespaceURI(), x.getLocalName())) mine.setAttributeNodeNS((Attr) parent.getOwnerDocument().importNode(x, true));
        }
        for (Element c : children(e)) merge(mine, c);
    }

    static void strip(Element e) { // drop tools:node="remove" elements and tools: attributes
        for (Element c : children(e)) if (c.getAttributeNS(T, "node").equals("remove")) e.removeChild(c); else strip(c);
        NamedNodeMap at = e.getAttributes();
        for (int i = at.getLength() - 1; i >= 0; i--) if (T.equals(at.item(i).getNamespaceURI())) e.removeAttributeNode((Attr) at.item(i));
    }

    static Element child(Element p, String tag, String name) {
        for (Element c : children(p)) if (c.getTagName().equals(tag) && (name == null || c.getAttributeNS(A, "name").equals(name))) return c;
        return null;
    }

    static List<Element> children(Element p) {
        List<Element> l = new ArrayList<>();
        for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element e) l.add(e);
        return l;
    }

    // ---- R ----------------------------------------------------------------------------------------------------------
    // R.txt -> type -> name -> value ("0x7f010000", "{ 0x1010000, 0x7f010000 }" or an index)
    static Map<String, Map<String, String>> readR(Path p) throws IOException {
        Map<String, Map<String, String>> t = new TreeMap<>();
        for (String line : Files.readAllLines(p)) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) t.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], f[3]);
        }
        return t;
    }

    static List<Integer> ids(String v) {
        return Arrays.stream(v.replaceAll("[{}\\s]", "").split(",")).filter(x -> !x.isEmpty()).map(x -> Integer.decode(x)).collect(Collectors.toList());
    }

    // styleable entries S_android_X the library has but the app table lacks (attrs API 29 lacks): put X back into S
    static void restoreAndroidAttrs(Map<String, Map<String, String>> table, Map<String, Map<String, String>> lib) {
        Map<String, String> ls = lib.getOrDefault("styleable", Map.of()), as = table.get("styleable");
        if (as == null) return;
        for (var e : ls.entrySet()) {
            String arr = e.getKey();
            if (!e.getValue().startsWith("{") || !as.containsKey(arr)) continue;
            List<Integer> lids = ids(e.getValue());
            for (var x : ls.entrySet()) {
                String n = x.getKey();
                if (!n.startsWith(arr + "_android_") || as.containsKey(n) || x.getValue().startsWith("{") || !owner(ls, n).equals(arr)) continue;
                int id = lids.get(Integer.parseInt(x.getValue()));
                List<Integer> aids = ids(as.get(arr));
                int pos = 0;
                while (pos < aids.size() && Integer.compareUnsigned(aids.get(pos), id) < 0) pos++;
                aids.add(pos, id);
                as.put(arr, "{ " + aids.stream().map(i -> String.format("0x%x", i)).collect(Collectors.joining(", ")) + " }");
                for (var y : as.entrySet()) if (owner(as, y.getKey()).equals(arr) && !y.getValue().startsWith("{") && Integer.parseInt(y.getValue()) >= pos)
                    y.setValue(String.valueOf(Integer.parseInt(y.getValue()) + 1));
                as.put(n, String.valueOf(pos));
            }
        }
    }

    static String owner(Map<String, String> styleable, String name) { // longest styleable array name that prefixes name
        for (int i = name.lastIndexOf('_'); i > 0; i = name.lastIndexOf('_', i - 1)) {
            String v = styleable.get(name.substring(0, i));
            if (v != null && v.startsWith("{")) return name.substring(0, i);
        }
        return "";
    }

    static String rClass(String pkg, Map<String, Map<String, String>> t) {
        StringBuilder b = new StringBuilder("package ").append(pkg).append(";\n\n// Generated by tools/Resources.java from aapt's R.txt: do not edit.\npublic final class R {\n")
            .append("    private R() {}\n\n    static int[] a(String s) {\n        if (s.isEmpty()) return new int[0];\n        String[] p = s.split(\" \");\n")
            .append("        int[] r = new int[p.length];\n        for (int i = 0; i < p.length; i++) r[i] = Integer.parseUnsignedInt(p[i], 16);\n        return r;\n    }\n");
        for (var te : t.entrySet()) {
            b.append("\n    public static final class ").append(te.getKey()).append(" {\n        private ").append(te.getKey()).append("() {}\n\n");
            for (var e : te.getValue().entrySet()) {
                String v = e.getValue();
                if (v.startsWith("{")) b.append("        public static final int[] ").append(e.getKey()).append(" = a(\"")
                    .append(ids(v).stream().map(Integer::toHexString).collect(Collectors.joining(" "))).append("\");\n");
                else b.append("        public static final int ").append(e.getKey()).append(" = ").append(v).append(";\n");
            }
            b.append("    }\n");
        }
        return b.append("}\n").toString();
    }

    // ---- public.xml from hand-written R.java files ----------------------------------------------------------------------
    static void writePublic(Path java, Path res) throws Exception {
        List<Path> rs;
        try (Stream<Path> s = Files.walk(java)) { rs = s.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList()); }
        rs.sort(Comparator.comparing((Path p) -> io(() -> Files.size(p))).reversed()); // the biggest R decides conflicts
        Map<String, Integer> byName = new TreeMap<>(), typeId = new HashMap<>();
        Map<Integer, String> byId = new HashMap<>();
        Pattern p = Pattern.compile("class\\s+(\\w+)|int\\s+(\\w+)\\s*=\\s*(-?\\d+|0x[0-9a-fA-F]+)\\s*;");
        for (Path r : rs) {
            String type = null;
            for (Matcher m = p.matcher(Files.readString(r)); m.find(); ) {
                if (m.group(1) != null) { type = m.group(1); continue; }
                int id = Long.decode(m.group(3)).intValue();
                String key = type + "/" + m.group(2), why = byName.containsKey(key) && byName.get(key) != id ? "name has id " + hex(byName.get(key))
                    : byId.containsKey(id) && !byId.get(id).equals(key) ? "id is " + byId.get(id)
                    : typeId.getOrDefault(type, id >>> 16) != id >>> 16 ? "type " + type + " is " + hex(typeId.get(type) << 16) : null;
                if (why != null) { System.err.println("public: skipped " + key + " " + hex(id) + " of " + r + ": " + why); continue; }
                byName.put(key, id); byId.put(id, key); typeId.put(type, id >>> 16);
            }
        }
        Set<String> defined = new HashSet<>();
        Path values = res.resolve("values");
        Pattern def = Pattern.compile("<(string|color|bool|dimen|integer|drawable|plurals|style|fraction)\\s+name=\"([^\"]+)\"|<item\\s+(?:name=\"([^\"]+)\"\\s+type=\"(\\w+)\"|type=\"(\\w+)\"\\s+name=\"([^\"]+)\")");
        if (Files.isDirectory(res)) try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).toList()) {
                String dir = f.getParent().getFileName().toString(), n = f.getFileName().toString();
                if (!dir.matches("values(-.*)?")) defined.add(dir.split("-")[0] + "/" + n.replaceFirst("(\\.9)?\\.\\w+$", ""));
                else if (!n.startsWith("public")) for (Matcher m = def.matcher(Files.readString(f)); m.find(); )
                    defined.add(m.group(1) != null ? m.group(1) + "/" + m.group(2) : m.group(3) != null ? m.group(4) + "/" + m.group(3) : m.group(5) + "/" + m.group(6));
            }
        }
        StringBuilder pub = new StringBuilder(), ph = new StringBuilder();
        String head = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Written by tools/Resources.java (option public, run by hand) from the hand-written R.java files. -->\n<resources>\n";
        byName.entrySet().stream().sorted(Map.Entry.comparingByValue()).forEach(e -> {
            String[] tn = e.getKey().split("/");
            pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"%s\"/>%n", tn[0], tn[1], hex(e.getValue())));
            if (defined.contains(e.getKey())) return;
            ph.append("    ").append(switch (tn[0]) {
                case "string" -> "<string name=\"" + tn[1] + "\"></string>";
                case "color", "drawable" -> "<" + tn[0] + " name=\"" + tn[1] + "\">#00000000</" + tn[0] + ">";
                case "bool" -> "<bool name=\"" + tn[1] + "\">false</bool>";
                case "integer" -> "<integer name=\"" + tn[1] + "\">0</integer>";
                case "dimen" -> "<dimen name=\"" + tn[1] + "\">0dp</dimen>";
                case "id" -> "<item type=\"id\" name=\"" + tn[1] + "\"/>";
                default -> "<item type=\"" + tn[0] + "\" name=\"" + tn[1] + "\">@null</item>";
            }).append('\n');
        });
        Files.createDirectories(values);
        Files.writeString(values.resolve("public.xml"), head + pub + "</resources>\n");
        Files.writeString(values.resolve("public_placeholders.xml"), head.replace("files. -->", "files: placeholders until the real resources exist (then rerun). -->") + ph + "</resources>\n");
        System.out.println("public: " + byName.size() + " ids, " + ph.toString().lines().count() + " placeholders");
    }

    static String hex(int i) { return String.format("0x%08x", i); }

    // ---- helpers ------------------------------------------------------------------------------------------------------
    interface IO<T> { T run() throws Exception; }

    static <T> T io(IO<T> f) {
        try { return f.run(); } catch (Exception e) { throw new RuntimeException(e); }
    }

    static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(in);
    }

    static String serialize(Document d) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(d), new StreamResult(w));
        return w.toString();
    }

    static String fingerprint(List<Path> inputs, String extra) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(extra.getBytes());
        for (Path in : inputs) if (Files.exists(in)) try (Stream<Path> s = Files.walk(in)) {
            for (Path f : s.filter(Files::isRegularFile).sorted().toList()) md.update((f + " " + Files.size(f) + " " + Files.getLastModifiedTime(f).toMillis() + "\n").getBytes());
        }
        return HexFormat.of().formatHex(md.digest());
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).toList()) {
                Path t = to.resolve(from.relativize(f).toString());
                if (Files.exists(t)) continue;
                Files.createDirectories(t.getParent());
                try { Files.createLink(t, f); } catch (IOException e) { Files.copy(f, t, StandardCopyOption.COPY_ATTRIBUTES); }
            }
        }
    }

    static void delete(Path d) throws IOException {
        if (!Files.exists(d)) return;
        try (Stream<Path> s = Files.walk(d)) { for (Path f : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(f); }
    }
}
