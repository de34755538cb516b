// Build-time setup for the stand-in servers in stubs/host/standin (the app's web service, S3, NTP
// and net-test hosts), used by tests and the start command. Run: java src/build/StandInSetup.java
// <outDir> [extra host names...]. Writes <outDir>/server.p12 (the stand-in's key and certificate),
// trust.p12 (a trust store holding that certificate), server.pem (the same certificate, for curl)
// and hosts (for -Djdk.net.hosts.file: every name the app calls, mapped to 127.0.0.1).
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class StandInSetup {
    /** Password of both stores (-Djavax.net.ssl.trustStorePassword, -Dstandin.keyStorePassword). */
    static final String PASSWORD = "standin";
    /** The buckets the stand-in's upload grants name (WebServiceStandIn.TEMP_BUCKET, EVENTS_BUCKET). */
    static final List<String> BUCKETS = List.of("standin-temp", "standin-events");

    public static void main(String[] args) throws Exception {
        // args[0] is the output folder; any further arguments are extra host names.
        Path out = Path.of(args.length > 0 ? args[0] : "target/standin");
        // hosts.get(0) becomes the certificate's CN, so the first entry's position matters.
        List<String> hosts = new ArrayList<>(List.of(
                "app4.webservice.example", "app4-2.webservice.example", // AppConfig (flavor app4 and its alternate)
                "s3.amazonaws.com", "s3-us-west-1.amazonaws.com", // S3, path style and the SDK's region probe
                "2.android.pool.ntp.org", // TimeClient
                "nettest.app.example", "nettest2.app.example", "mirror.example", // NetworkMonitor
                "localhost"));
        // Each bucket gets a name under both S3 host names, so the certificate and hosts file also
        // cover bucket-named requests; two buckets add four names.
        for (String bucket : BUCKETS) {
            hosts.add(bucket + ".s3.amazonaws.com");
            hosts.add(bucket + ".s3-us-west-1.amazonaws.com");
        }
        // subList skips args[0]; with no arguments it is subList(0, 0), which is empty and does
        // not throw.
        hosts.addAll(Arrays.asList(args).subList(Math.min(1, args.length), args.length));
        // One line per name maps it to the loopback address, under a single header line.
        String hostsText = hosts.stream().map(h -> "127.0.0.1 " + h + "\n").collect(Collectors.joining(
                "", "# Hosts file of the stand-in servers (stubs/host/standin), for -Djdk.net.hosts.file in tests and the start command.\n", ""));

        Path keyStore = out.resolve("server.p12"), trustStore = out.resolve("trust.p12"), pem = out.resolve("server.pem"), hostsFile = out.resolve("hosts");
        // The location of this code; its modification time is the reference for deciding whether
        // the outputs are stale.
        Path self = Path.of(StandInSetup.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // Skips the work when all four outputs are newer than this code and the hosts text is
        // unchanged; an added host name changes hostsText, so the certificate, whose SAN must list
        // it, is regenerated.
        if (newer(self, keyStore, trustStore, pem, hostsFile) && Files.readString(hostsFile).equals(hostsText)) return;

        Files.createDirectories(out);
        // keytool -genkeypair fails when the alias already exists in the keystore, so old stores
        // are removed first.
        for (Path p : List.of(keyStore, trustStore, pem, hostsFile)) Files.deleteIfExists(p);
        // Every host name goes into the SAN as a dns: entry, so TLS hostname checks pass for any
        // of them; the certificate is valid for 3650 days.
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + hosts.get(0) + ", O=Stand-in", "-ext",
                "SAN=" + hosts.stream().map(h -> "dns:" + h).collect(Collectors.joining(",")),
                "-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        // -rfc writes the certificate as PEM text.
        keytool("-exportcert", "-rfc", "-alias", "standin", "-keystore", keyStore.toString(), "-storepass", PASSWORD, "-file", pem.toString());
        // -noprompt trusts the certificate without asking and creates trust.p12 with the same
        // password.
        keytool("-importcert", "-noprompt", "-alias", "standin", "-file", pem.toString(),
                "-storetype", "PKCS12", "-keystore", trustStore.toString(), "-storepass", PASSWORD);
        // The hosts file is written last, so after an interrupted run it is missing, newer returns
        // false, and the next run rebuilds everything.
        Files.writeString(hostsFile, hostsText, StandardCharsets.UTF_8);
        System.out.println("stand-in: wrote " + keyStore + ", " + trustStore + ", " + pem + ", " + hostsFile);
    }

    private static boolean newer(Path than, Path... files) throws IOException {
        for (Path f : files)
            if (!Files.exists(f) || Files.getLastModifiedTime(f).compareTo(Files.getLastModifiedTime(than)) <= 0) return false;
        return true;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        // Uses the keytool of the running JDK, found under java.home, not the one on PATH.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit throws, which ends main before the later steps run.
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + String.join(" ", cmd));
    }
}
