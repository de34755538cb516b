// Build step run by Maven (exec-maven-plugin, generate-sources) as `java src/build/AndroidPrep.java`.
// Maven cannot unpack AARs, so this JDK-only program does what the Android build would:
// it unzips each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
// target/test-classes), gathers each AAR's res/ folder and manifest package, and runs Debian's
// aapt once to make R.java for the app and every library package, and target/resources.ap_.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidPrep {
    public static void main(String[] args) throws Exception {
        // args[0] is the project base directory; the optional args[1] replaces the default
        // framework resource APK given to aapt.
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        // readList returns an empty list when the file does not exist, so a missing list unpacks
        // nothing.
        List<String> runtime = readList(target.resolve("aars-runtime.txt"));
        List<String> test = readList(target.resolve("aars-test.txt"));
        // An AAR on both lists is treated as runtime only, so it is unpacked once, into classes.
        test.removeAll(runtime);
        Path aarRes = target.resolve("aar-res");
        // Clears resource copies from the previous run; Files.copy without REPLACE_EXISTING would
        // otherwise throw on any file already there.
        deleteTree(aarRes);
        List<String> resDirs = new ArrayList<>();
        // LinkedHashSet keeps these fixed packages first, drops duplicates from the AARs, and
        // keeps the order for the ":"-joined --extra-packages value.
        Set<String> packages = new LinkedHashSet<>(List.of(
                "com.brirebex.salienteyecommon", "com.brirebex.mediafoldersgallery", "com.brirebex.payments"));
        int n = 0;
        for (String aar : runtime) {
            n++;
            try (ZipFile zip = new ZipFile(aar)) {
                unpackJars(zip, target.resolve("classes"));
                boolean hasRes = false;
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (e.getName().startsWith("res/") && !e.isDirectory()) {
                        // n gives each runtime AAR its own folder, so the second AAR's
                        // res/values/x.xml lands in target/aar-res/2/res/values/x.xml; n grows
                        // even for AARs without res, so folder numbers can skip.
                        Path out = aarRes.resolve(String.valueOf(n)).resolve(e.getName());
                        Files.createDirectories(out.getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, out);
                        }
                        hasRes = true;
                    }
                }
                if (hasRes) {
                    resDirs.add(aarRes.resolve(String.valueOf(n)).resolve("res").toString());
                }
                ZipEntry rtxt = zip.getEntry("R.txt");
                // Only AARs with a non-empty R.txt get an R class for their package; a size of -1
                // (unknown) also counts as non-empty.
                if (rtxt != null && rtxt.getSize() != 0) {
                    packages.add(manifestPackage(zip));
                }
            }
        }
        for (String aar : test) {
            try (ZipFile zip = new ZipFile(aar)) {
                unpackJars(zip, target.resolve("test-classes"));
            }
        }
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -f overwrites the outputs and -m puts R.java into package folders under -J;
        // --auto-add-overlay lets later -S folders add resources that the earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // aapt gives precedence to the first -S folder that has a resource, so the app's own res,
        // added first, overrides the library copies.
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        cmd.addAll(List.of("-I", args.length > 1 ? args[1] : "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        // inheritIO shows aapt's output in the build log; a non-zero exit throws, which fails the
        // build step.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }
    }

    static List<String> readList(Path file) throws IOException {
        List<String> list = new ArrayList<>();
        if (Files.exists(file)) {
            // The file holds paths joined by the platform path separator; trim removes the
            // trailing newline, and entries that are not .aar files, including the empty string
            // from an empty file, are skipped.
            for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
                if (s.endsWith(".aar")) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    static void unpackJars(ZipFile aar, Path dest) throws IOException {
        for (ZipEntry e : Collections.list(aar.entries())) {
            String name = e.getName();
            // startsWith also matches jars in subfolders of libs/.
            if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                // Reads the inner jar as a stream from the AAR without writing the jar itself to
                // disk.
                try (ZipInputStream jar = new ZipInputStream(aar.getInputStream(e))) {
                    for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                        // META-INF is skipped so the manifests and signature files of different
                        // jars do not collide.
                        if (c.isDirectory() || c.getName().startsWith("META-INF/")) {
                            continue;
                        }
                        Path out = dest.resolve(c.getName());
                        Files.createDirectories(out.getParent());
                        // The stream is positioned at the current entry, so copy reads only that
                        // entry; REPLACE_EXISTING lets a later jar overwrite a class written
                        // earlier.
                        Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

    static String manifestPackage(ZipFile aar) throws IOException {
        try (InputStream in = aar.getInputStream(aar.getEntry("AndroidManifest.xml"))) {
            // Takes the first package="..." attribute found in the manifest read as UTF-8 text,
            // and throws when there is none.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), "UTF-8"));
            if (!m.find()) {
                throw new IllegalStateException("no package in the manifest of " + aar.getName());
            }
            return m.group(1);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (var walk = Files.walk(dir)) {
                // Reverse order visits children before their parents, so each folder is empty when
                // it is deleted; failed deletes are ignored.
                walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }
}
