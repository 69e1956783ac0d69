/*
 * Runs the steps in a fixed order because each one feeds a later one. The AAR loop fills
 * build/classes and gathers two inputs for aapt: the resource folders and a sorted set of R-class
 * package names. The npm step must finish before cordova.js is copied into the assets folder, and
 * that folder must be complete before aapt packs it. Every external tool goes through run(), so
 * the first non-zero exit stops the whole build with an IOException.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Build helper, run by maven-antrun-plugin as a single-file Java program: does what the Android Gradle plugin
 * would do before the compilers run. Arguments: the project directory, the build directory.
 * 1. Every AAR in build/aars: classes.jar and libs/*.jar are extracted into build/classes (Maven puts no AAR on a
 *    class path; META-INF/*.kotlin_module too, for kotlinc); res/ goes to build/aar-res/NAME (aapt v1 reads
 *    {@code <item type="id">}, not {@code <id>}).
 * 2. The npm packages the app takes: cordova-plugin-ionic-webview's Java sources, cordova-android's cordova.js.
 * 3. Assets merged in build/assets: src/main/assets, www/cordova.js, and the built-in web app zipped from
 *    src/main/webapp (its name carries the version that CopyAssetWebAppTask reads).
 * 4. Debian's aapt packages src/main/res with the AARs' res and the assets into build/app.apk and writes the R
 *    classes of the app, the SDK framework, the map module and every AAR package; build/test-config holds Robolectric's test_config.
 * 5. src/main/aidl through Debian's aidl into build/generated-sources/aidl.
 */
public class PrepareAndroid {
    /**
     * Each pair is a package name and a version, used both in the npm spec "name@version" and in
     * the tarball name "name-version.tgz" that the tar step expects npm pack to write.
     */
    static final String[][] NPM = {{"cordova-plugin-ionic-webview", "5.0.1"}, {"cordova-android", "10.1.2"}};
    static final String WEB_APP_ZIP = "dingdan-1.0.0-builtin.zip";
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "com.norvaza.kuaixiao";
    /**
     * These seed the package set, so their R classes are written even if no AAR manifest names
     * them.
     */
    static final String[] OWN_PACKAGES = {"com.zalderia.blueprint.framework", "blueprint.capture.map"};

    public static void main(String[] args) throws Exception {
        // args[0] is the project directory and args[1] the build directory; both are made absolute
        // so the test config written below holds absolute paths.
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path build = Paths.get(args[1]).toAbsolutePath();
        Path classes = build.resolve("classes");
        Files.createDirectories(classes);

        // A TreeSet drops duplicate package names and keeps them sorted, so the --extra-packages
        // value is the same on every run.
        Set<String> packages = new TreeSet<>(Arrays.asList(OWN_PACKAGES));
        List<Path> resDirs = new ArrayList<>();
        List<Path> aars = new ArrayList<>();
        Path aarDir = build.resolve("aars");
        if (Files.isDirectory(aarDir)) {
            try (var s = Files.list(aarDir)) {
                // Sorting fixes the processing order, which matters in two ways: extractClasses
                // keeps the first copy of a clashing class, and the AAR res folders are passed to
                // aapt in this order.
                s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add);
            }
        }
        for (Path aar : aars) {
            // Only a trailing ".aar" is stripped, so "foo-1.2.aar" unpacks its resources under
            // aar-res/foo-1.2.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path res = build.resolve("aar-res").resolve(name);
            try (ZipFile zf = new ZipFile(aar.toFile())) {
                for (Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements(); ) {
                    ZipEntry ze = e.nextElement();
                    String n = ze.getName();
                    // The nested jars are read straight from the AAR as streams and are never
                    // written to disk as jars.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (ZipInputStream jar = new ZipInputStream(zf.getInputStream(ze))) {
                            extractClasses(jar, classes);
                        }
                    } else if (n.startsWith("res/") && !ze.isDirectory()) {
                        // The entry keeps its "res/" prefix, so the files land in
                        // aar-res/NAME/res, the folder that is added to resDirs below.
                        Path target = res.resolve(n).normalize();
                        Files.createDirectories(target.getParent());
                        byte[] data = zf.getInputStream(ze).readAllBytes();
                        // Only values XML files are rewritten, for example <id name="foo"/>
                        // becomes <item type="id" name="foo"/>; the pattern matches only the
                        // self-closing, double-quoted form.
                        if (n.startsWith("res/values") && n.endsWith(".xml")) {
                            data = new String(data, StandardCharsets.UTF_8)
                                    .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                    .getBytes(StandardCharsets.UTF_8);
                        }
                        Files.write(target, data);
                    } else if (n.equals("AndroidManifest.xml")) {
                        String manifest = new String(zf.getInputStream(ze).readAllBytes(), StandardCharsets.UTF_8);
                        // Only the first package="..." match in the manifest is taken.
                        var m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
            // Only AARs that actually carried resources add a -S folder.
            if (Files.isDirectory(res.resolve("res"))) resDirs.add(res.resolve("res"));
        }
        // The app's own R class is already written through --custom-package, so the package is
        // removed here even if an AAR manifest declares it.
        packages.remove(APP_PACKAGE);

        Path npm = build.resolve("npm");
        for (String[] p : NPM) {
            Path dir = npm.resolve(p[0]);
            // A package that is already unpacked is reused, so npm runs only while build/npm lacks
            // the folder.
            if (Files.isDirectory(dir)) continue;
            Files.createDirectories(dir);
            run(npm, "npm", "pack", "--silent", p[0] + "@" + p[1]);
            // --strip-components=1 drops the tarball's single top-level folder, so the package
            // files sit directly in build/npm/NAME.
            run(npm, "tar", "xzf", p[0] + "-" + p[1] + ".tgz", "-C", dir.toString(), "--strip-components=1");
        }

        Path assets = build.resolve("assets");
        copyTree(base.resolve("src/main/assets"), assets);
        Files.createDirectories(assets.resolve("www"));
        // This copy runs after copyTree and uses REPLACE_EXISTING, so the npm cordova.js replaces
        // any www/cordova.js that came from src/main/assets.
        Files.copy(npm.resolve("cordova-android/templates/project/assets/www/cordova.js"),
                assets.resolve("www/cordova.js"), StandardCopyOption.REPLACE_EXISTING);
        Path webapp = base.resolve("src/main/webapp");
        if (Files.isDirectory(webapp)) zip(webapp, assets.resolve(WEB_APP_ZIP));

        Path gen = build.resolve("generated-sources/r");
        Files.createDirectories(gen);
        Path apk = build.resolve("app.apk");
        // -m makes package folders under the -J output, and aapt lets the first -S folder win, so
        // src/main/res overrides every AAR res added after it. --auto-add-overlay lets the later
        // folders also add resources the first one lacks.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK_RES, "-J", gen.toString(), "-F", apk.toString(), "-A", assets.toString(),
                "--custom-package", APP_PACKAGE, "--extra-packages", String.join(":", packages),
                "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) {
            aapt.add("-S");
            aapt.add(r.toString());
        }
        // The tool runs in the project directory; a non-zero exit stops the build before the test
        // config is written.
        run(base, aapt.toArray(new String[0]));

        Path config = build.resolve("test-config/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Robolectric reads its resources, manifest, assets and package from here; every path is
        // absolute because base and build were made absolute.
        Files.writeString(config, "android_resource_apk=" + apk + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");

        Path aidl = base.resolve("src/main/aidl");
        if (Files.isDirectory(aidl)) {
            Path out = build.resolve("generated-sources/aidl");
            Files.createDirectories(out);
            try (var s = Files.walk(aidl)) {
                for (Path f : s.filter(p -> p.toString().endsWith(".aidl")).toList()) {
                    // Each .aidl file is compiled on its own, and the aidl root is given as the
                    // import path so interfaces can refer to each other by package.
                    run(base, "aidl", "-I" + aidl, "-o" + out, f.toString());
                }
            }
        }
        // The package count is taken after the app package was removed, so it counts only the
        // --extra-packages entries.
        System.out.println("PrepareAndroid: " + aars.size() + " AARs, R for " + APP_PACKAGE + " and "
                + packages.size() + " more packages");
    }

    static void extractClasses(ZipInputStream jar, Path out) throws IOException {
        for (ZipEntry je; (je = jar.getNextEntry()) != null; ) {
            String name = je.getName();
            boolean kotlinModule = name.startsWith("META-INF/") && name.endsWith(".kotlin_module");
            // For example, a/B.class is kept, META-INF/versions/9/a/B.class and
            // META-INF/MANIFEST.MF are skipped, and META-INF/main.kotlin_module is kept.
            if (je.isDirectory() || !kotlinModule && (!name.endsWith(".class") || name.startsWith("META-INF/")
                    || name.endsWith("module-info.class"))) continue;
            Path target = out.resolve(name).normalize();
            if (!target.startsWith(out) || Files.exists(target)) continue;
            Files.createDirectories(target.getParent());
            Files.copy(jar, target);
        }
    }

    /**
     * Mirrors a directory tree into another and replaces files that already exist there; a missing
     * source folder does nothing.
     */
    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (var s = Files.walk(from)) {
            for (Path p : s.toList()) {
                // Files.walk lists a folder before its contents, so every parent folder already
                // exists when a file is copied. Resolving the relative path as a string lets the
                // target sit on a different file system.
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Writes the regular files under dir into a new zip, with no folder entries. The entries are
     * sorted, so the same input gives the same entry order each time.
     */
    static void zip(Path dir, Path zipFile) throws IOException {
        Files.createDirectories(zipFile.getParent());
        try (var out = new ZipOutputStream(Files.newOutputStream(zipFile)); var s = Files.walk(dir)) {
            for (Path p : s.filter(Files::isRegularFile).sorted().toList()) {
                // Backslashes become '/', so entry names are the same on Windows as on other
                // systems, for example js\app.js becomes js/app.js.
                out.putNextEntry(new ZipEntry(dir.relativize(p).toString().replace('\\', '/')));
                Files.copy(p, out);
                out.closeEntry();
            }
        }
    }

    /**
     * Starts the command in dir and waits for it; inheritIO sends the tool's output to this
     * process's console. Any non-zero exit becomes an IOException that names the full command
     * line.
     */
    static void run(Path dir, String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("failed: " + String.join(" ", cmd));
    }
}
