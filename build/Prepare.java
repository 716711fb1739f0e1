/*
 * Turns the library archives listed in target/aars.txt and the app's sources into what the Android
 * build needs before compiling: unpacked classes, rewritten resource folders, one merged manifest,
 * an aapt resource package with R classes, and a Robolectric config. main runs every step in a
 * fixed order. Each archive is unpacked before its manifest and res/ are read, and the merged
 * manifest is written before aapt reads it through -M. The app's R.java from aapt must exist
 * before the other packages' R stubs are built from its nested class names. rewriteRes and
 * dropRepeatedStyleableAttrs rewrite resource text, mergeManifests with its helpers edits the
 * manifest DOM, and unzip, copyTree and deleteTree handle files.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step run by Maven (generate-sources): makes the Android parts that Maven cannot.
 * 1. unpacks each AAR (target/aars.txt) and puts its classes.jar and libs/*.jar into target/classes
 *    (androidx.test ones into target/test-classes);
 * 2. copies each AAR's res/ to target/aar-res, rewritten for Debian's aapt v1;
 * 3. merges the library manifests into the app's (target/AndroidManifest.xml);
 * 4. runs aapt (assets: src/main/assets with those unpacked into target/assets): target/resources.ap_
 *    and the app's R; every other package gets an R whose
 *    nested classes extend the app's;
 * 5. writes com/android/tools/test_config.properties for Robolectric.
 * Usage: java build/Prepare.java TARGET_DIR FRAMEWORK_RES_APK
 */
public class Prepare {
    /**
     * The app package: aapt generates its R, it is kept out of the stub set, it replaces
     * ${applicationId} in the merged manifest and it is Robolectric's custom package.
     */
    static final String APP = "com.app.LiveGPSTracker";
    /** project packages that use R besides the app package (com.google.android.play.core.client keeps its own R.java) */
    static final String[] OWN_R = {"com.app.lgtregistration", "com.lib.customtools", "com.lib.logger", "com.lorvito.updater", "com.facebook"};
    /**
     * Namespace of android:name; parse makes the DOM namespace aware so getAttributeNS with this
     * URI finds those attributes.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public static void main(String[] args) throws Exception {
        // args[0] is the target directory and its parent is the project root, against which every
        // src/main path is resolved; both arguments are required.
        Path target = Paths.get(args[0]).toAbsolutePath(), base = target.getParent();
        String frameworkRes = args[1];
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path aarRoot = target.resolve("aar"), resRoot = target.resolve("aar-res"), gen = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        // aars.txt holds one classpath-like line joined with the platform path separator; trim
        // drops the trailing newline and only .aar entries are kept, so plain jars in the list are
        // ignored.
        List<String> aars = Arrays.stream(Files.readString(target.resolve("aars.txt")).trim().split(File.pathSeparator))
                .filter(s -> s.endsWith(".aar")).collect(Collectors.toList());
        List<Path> resDirs = new ArrayList<>();
        List<Path> libManifests = new ArrayList<>();
        // A TreeSet keeps the stub packages sorted and without duplicates, whether a package comes
        // from OWN_R or from several archives.
        Set<String> packages = new TreeSet<>(Arrays.asList(OWN_R));
        for (String aar : aars) {
            Path p = Paths.get(aar);
            // .../repository/<group path>/<artifact>/<version>/<file>.aar: the folder is named with the group too
            String name = p.getParent().getParent().getParent().toString().replace(File.separatorChar, '.')
                    .replaceAll("^.*repository\\.", "") + "_" + p.getParent().getParent().getFileName();
            Path dir = aarRoot.resolve(name);
            Path stamp = dir.resolve(".unpacked");
            // The archive is unpacked again only when the stamp is missing or older than the
            // archive; as the stamp is written last, an unpack that failed midway leaves none and
            // is redone on the next run.
            if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).toMillis() < Files.getLastModifiedTime(p).toMillis()) {
                // The old folder goes first so files dropped from a newer archive do not linger.
                deleteTree(dir);
                unzip(p, dir);
                // The androidx.test prefix is matched against the group part of the folder name,
                // so those classes reach only the test classpath.
                Path out = name.startsWith("androidx.test") ? testClasses : classes;
                // Resource-only archives may have no classes.jar.
                if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), out);
                if (Files.isDirectory(dir.resolve("libs")))
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                        for (Path jar : s.filter(j -> j.toString().endsWith(".jar")).collect(Collectors.toList())) unzip(jar, out);
                    }
                Files.writeString(stamp, "");
            }
            // Runs on every build, even when unpacking was skipped, so the manifest, package and
            // resource lists are always complete.
            Path manifest = dir.resolve("AndroidManifest.xml");
            // Archives without a manifest add classes only.
            if (!Files.exists(manifest)) continue;
            String pkg = parse(manifest).getDocumentElement().getAttribute("package");
            // These archives still had their classes unpacked, but give no manifest entries, R
            // stub or resources.
            if (pkg.equals("com.google.android.play.core.client") || name.startsWith("androidx.test")) continue;
            libManifests.add(manifest);
            packages.add(pkg);
            if (Files.isDirectory(dir.resolve("res"))) {
                Path res = resRoot.resolve(name);
                // Unlike the unpack, the rewritten resources are rebuilt on every run.
                deleteTree(res);
                rewriteRes(dir.resolve("res"), res);
                // rewriteRes creates folders only for files it writes, so a res/ holding nothing
                // but -v3x folders leaves no output and is not passed to aapt.
                if (Files.exists(res)) resDirs.add(res);
            }
        }
        // Without this, a library declaring the app package would get a stub that overwrites the
        // R.java aapt writes for the app.
        packages.remove(APP);

        Path merged = target.resolve("AndroidManifest.xml");
        mergeManifests(base.resolve("src/main/AndroidManifest.xml"), libManifests, merged);

        // Cleared so R files of packages no longer in the build do not remain.
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m writes R.java under package folders inside -J, -f overwrites the output, -I adds the
        // framework resources for android: references, and --auto-add-overlay lets the library -S
        // folders add resources that earlier folders lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", merged.toString(), "-I", frameworkRes, "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        // the app's assets beside those unpacked from served jars (target/assets)
        copyTree(base.resolve("src/main/assets"), target.resolve("assets"));
        cmd.add("-A");
        cmd.add(target.resolve("assets").toString());
        cmd.addAll(List.of("-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        // inheritIO shows aapt's output in the build log; a nonzero exit stops the build.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path appR = gen.resolve(APP.replace('.', '/')).resolve("R.java");
        // aapt declares the nested classes final; dropping final lets each stub's nested class
        // extend them and inherit their static id fields, so com.lib.logger.R.string.x, for
        // example, resolves to the app's id for x.
        String r = Files.readString(appR).replace("public static final class ", "public static class ");
        Files.writeString(appR, r);
        List<String> kinds = new ArrayList<>();
        // Collects the nested class names, such as attr, id or string, from the rewritten text, so
        // the pattern no longer needs final.
        Matcher m = Pattern.compile("public static class (\\w+)").matcher(r);
        while (m.find()) kinds.add(m.group(1));
        for (String pkg : packages) {
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\n/** Generated: this package's resources are the app's. */\npublic final class R {\n");
            // Each stub gets one empty nested class per kind found in the app's R.
            for (String k : kinds) sb.append("    public static final class ").append(k).append(" extends ").append(APP).append(".R.").append(k).append(" {}\n");
            Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.append("}\n").toString());
        }

        // Written into test-classes so the file sits on the test classpath under this name; the
        // three keys give the merged manifest, the resource package and the package whose R is
        // used.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + merged + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=" + APP + "\n");
    }

    /** The rewrites that aapt v1 (Android 10) needs to read newer AAR resources. */
    static void rewriteRes(Path from, Path to) throws IOException {
        // A first pass over every XML file gathers all macro definitions, so a reference resolves
        // whichever file defines it; with two definitions of one name the last one read wins.
        Map<String, String> macros = new HashMap<>();
        // Matches only macros whose value is plain text without nested tags.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        List<Path> files;
        // Collected into a list so the walk stream is closed before files are read.
        try (Stream<Path> s = Files.walk(from)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        for (Path f : files)
            if (f.toString().endsWith(".xml")) {
                Matcher m = macro.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2));
            }
        for (Path f : files) {
            String folder = f.getParent().getFileName().toString();
            // Whole folders with -v30 to -v39 qualifiers, e.g. values-v31 or values-night-v31, are
            // left out.
            if (folder.matches(".*-v3\\d.*")) continue;
            // Keeps the folder/file layout, e.g. res/values/values.xml becomes
            // <to>/values/values.xml.
            Path out = to.resolve(from.relativize(f).toString());
            Files.createDirectories(out.getParent());
            // Non-XML files such as images are copied unchanged; this copy does not replace
            // existing files, so the caller must empty the target first, as main does.
            if (!f.toString().endsWith(".xml")) { Files.copy(f, out); continue; }
            String x = Files.readString(f);
            // e.g. <id name="x"/> becomes <item type="id" name="x"/>.
            x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            x = macro.matcher(x).replaceAll("");
            // Definitions are removed first, then each @macro/name reference is replaced by that
            // macro's text, e.g. @macro/m with value @string/s becomes @string/s.
            for (Map.Entry<String, String> e : macros.entrySet()) x = x.replace("@macro/" + e.getKey(), e.getValue());
            // This exact attr declaration becomes a local float attr named android_lStar.
            x = x.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
            // Drops format from any attr tag naming an android: attribute, e.g. <attr
            // name="android:alpha" format="float"/> becomes <attr name="android:alpha"/>;
            // quoteReplacement keeps any $ or \ in the tag literal.
            x = Pattern.compile("<attr [^>]*name=\"android:[^>]*>").matcher(x)
                    .replaceAll(t -> Matcher.quoteReplacement(t.group().replaceAll("\\s*format=\"[^\"]*\"", "")));
            // e.g. <dimen name="w">50%</dimen> becomes <item name="w" type="dimen"
            // format="fraction">50%</item>; only values made of digits, minus signs and dots
            // followed by % match.
            x = x.replaceAll("<dimen name=\"([^\"]+)\">([-0-9.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            // In layouts every @id/ becomes @+id/, which creates the id when no resource declares
            // it.
            if (folder.startsWith("layout")) x = x.replace("\"@id/", "\"@+id/");
            if (folder.startsWith("values")) x = dropRepeatedStyleableAttrs(x);
            Files.writeString(out, x);
        }
    }

    /**
     * Within each declare-styleable block, keeps the first attr of each name and removes later
     * ones. The seen set starts empty for each block, so one attr in two blocks stays in both, and
     * text outside blocks passes through unchanged. Example: <attr name="a"/><attr name="a"
     * format="x"/> keeps only the first.
     */
    static String dropRepeatedStyleableAttrs(String x) {
        // (?s) lets .*? span lines; being lazy, each match ends at its own closing tag.
        Matcher m = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(x);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            Set<String> seen = new HashSet<>();
            // An attr is either self-closing or runs to its </attr>, taking enum or flag children
            // with it.
            Matcher a = Pattern.compile("(?s)<attr name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)").matcher(m.group());
            StringBuilder st = new StringBuilder();
            while (a.find()) a.appendReplacement(st, Matcher.quoteReplacement(seen.add(a.group(1)) ? a.group() : ""));
            // Keeps what follows the last attr, including the closing tag.
            a.appendTail(st);
            // quoteReplacement stops $ and \ in the block from being read as group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(st.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** The libraries' permissions and application components join the app's manifest, as Android's manifest merger does. */
    static void mergeManifests(Path app, List<Path> libs, Path out) throws Exception {
        // The app manifest is the base document; library nodes are imported into it.
        Document doc = parse(app);
        Element root = doc.getDocumentElement();
        // The app manifest must have an application element, as it becomes the parent of every
        // imported component.
        Element application = (Element) root.getElementsByTagName("application").item(0);
        // Keys are the tag plus android:name, e.g. activity and com.a.B give "activitycom.a.B"; an
        // element without android:name is keyed on its tag alone, so only the first one with that
        // tag counts.
        Set<String> names = new HashSet<>();
        // Seeded with the app's own declarations, so an app entry is not replaced by a library
        // one.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) collectNames(n, names);
        for (Node n = application.getFirstChild(); n != null; n = n.getNextSibling()) collectNames(n, names);
        for (Path lib : libs) {
            Element libRoot = parse(lib).getDocumentElement();
            for (Node n = libRoot.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) continue;
                Element e = (Element) n;
                // startsWith also takes uses-permission-sdk-23; new permissions go just before
                // application. Only permissions and application children are taken from libraries;
                // other top-level elements are not copied.
                if (e.getTagName().startsWith("uses-permission") && names.add(e.getTagName() + e.getAttributeNS(ANDROID_NS, "name")))
                    root.insertBefore(doc.importNode(e, true), application);
                // A component with a new key is copied whole; one already present gets only its
                // missing children, through mergeChildren.
                if (e.getTagName().equals("application"))
                    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                        if (c instanceof Element && names.add(((Element) c).getTagName() + ((Element) c).getAttributeNS(ANDROID_NS, "name")))
                            application.appendChild(doc.importNode(c, true));
                        else if (c instanceof Element)
                            mergeChildren(doc, application, (Element) c);
            }
        }
        StringWriter w = new StringWriter();
        var t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(w));
        // The placeholder is replaced in the serialized text, e.g. ${applicationId}.provider
        // becomes com.app.LiveGPSTracker.provider.
        Files.writeString(out, w.toString().replace("${applicationId}", APP));
    }

    /** A component declared again (androidx.startup's provider in each library) keeps the meta-data of every declaration. */
    static void mergeChildren(Document doc, Element application, Element c) {
        // Finds the first application child with the same tag and android:name and adds each child
        // of c whose tag-plus-name key it lacks, such as further meta-data; with no such child
        // nothing changes.
        for (Node n = application.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !((Element) n).getTagName().equals(c.getTagName())
                    || !((Element) n).getAttributeNS(ANDROID_NS, "name").equals(c.getAttributeNS(ANDROID_NS, "name"))) continue;
            Set<String> have = new HashSet<>();
            for (Node m = n.getFirstChild(); m != null; m = m.getNextSibling()) collectNames(m, have);
            for (Node m = c.getFirstChild(); m != null; m = m.getNextSibling())
                if (m instanceof Element && have.add(((Element) m).getTagName() + ((Element) m).getAttributeNS(ANDROID_NS, "name")))
                    n.appendChild(doc.importNode(m, true));
            // Only the first match is extended.
            return;
        }
    }

    static void collectNames(Node n, Set<String> names) {
        // Non-element nodes such as text and comments add nothing.
        if (n instanceof Element) names.add(((Element) n).getTagName() + ((Element) n).getAttributeNS(ANDROID_NS, "name"));
    }

    static Document parse(Path p) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getAttributeNS to find the android: attributes.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(p.toFile());
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // An entry whose normalized path falls outside the target, e.g. ../a, is skipped.
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // ZipInputStream ends the copy at the end of the current entry; REPLACE_EXISTING
                // lets a later jar overwrite a same-named file from an earlier one in the shared
                // output folder.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Files.walk throws if the source is missing; existing targets are overwritten and extra files
     * in the target are kept.
     */
    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order lists children before parents, so each directory is already empty when
            // it is deleted; a missing path returns early.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
