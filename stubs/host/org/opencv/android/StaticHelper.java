// Host replacement (test and start class path only) for the OpenCV AAR's StaticHelper: loads the
// OpenCV natives of the bytedeco jars for this machine instead of the Android libraries.
package org.opencv.android;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

class StaticHelper {
    private static boolean loaded;

    /**
     * initCuda is ignored here and only the host natives from the bytedeco jars are loaded,
     * whereas OpenCV's Android StaticHelper also loads its CUDA libraries when the flag is true.
     */
    public static synchronized boolean initOpenCV(boolean initCuda) {
        if (loaded) return true;
        try {
            String arch = System.getProperty("os.arch");
            File dir = extract("linux-" + (arch.equals("aarch64") || arch.equals("arm64") ? "arm64" : "x86_64"));
            List<File> libs = new ArrayList<>();
            for (File f : dir.listFiles()) {
                String n = f.getName();
                if (!n.startsWith("libjni") && !n.startsWith("libopencv_highgui") && !n.startsWith("libgcc_s")
                        && !n.equals("libopencv_java.so")) libs.add(f);
            }
            // Dependencies before their users: a library that fails is tried again after the others.
            for (boolean progress = true; progress; ) {
                progress = libs.removeIf(StaticHelper::load);
            }
            loaded = load(new File(dir, "libopencv_java.so"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loaded;
    }

    /** Unpacks the lib*.so* files of the opencv and openblas jars once per JVM. */
    private static File extract(String platform) throws Exception {
        String key = "opencv.natives." + platform, path = System.getProperty(key);
        if (path != null) return new File(path);
        File dir = Files.createTempDirectory("opencv-natives").toFile();
        for (String lib : new String[]{"opencv/" + platform + "/libopencv_java.so", "openblas/" + platform + "/libopenblas.so.0"}) {
            URL url = StaticHelper.class.getClassLoader().getResource("org/bytedeco/" + lib);
            JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
            String prefix = lib.substring(0, lib.lastIndexOf('/') + 1);
            for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                String name = en.nextElement().getName();
                if (name.matches("org/bytedeco/" + prefix + "lib[^/]*\\.so[.0-9]*")) {
                    File out = new File(dir, name.substring(name.lastIndexOf('/') + 1));
                    try (InputStream in = jar.getInputStream(jar.getEntry(name))) {
                        Files.copy(in, out.toPath());
                    }
                    out.deleteOnExit();
                }
            }
        }
        dir.deleteOnExit();
        System.setProperty(key, dir.getPath());
        return dir;
    }

    /** A library already loaded by another class loader (another sandbox) is loaded again from a copy. */
    private static boolean load(File f) {
        try {
            System.load(f.getPath());
            return true;
        } catch (UnsatisfiedLinkError e) {
            if (String.valueOf(e.getMessage()).contains("another classloader")) {
                try {
                    File copy = new File(Files.createTempDirectory("opencv-copy").toFile(), f.getName());
                    Files.copy(f.toPath(), copy.toPath());
                    copy.deleteOnExit();
                    copy.getParentFile().deleteOnExit();
                    return load(copy);
                } catch (Exception ignored) {
                }
            }
            return false;
        }
    }
}
