package fundcenter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs the fund-centre server stand-in as its own JVM for a test and reads its stdout lines
 * (READY, SMS, CAPTCHA, BIND, REPLY). Start fails, and with it the test, when the server does not come up.
 */
public final class FundCenterProcess implements AutoCloseable {

    private final Process process;
    private final List<String> lines = new ArrayList<>();
    private final Set<Integer> taken = new HashSet<>();

    public static FundCenterProcess start() throws Exception {
        return start("stubs/fundcenter/server.properties");
    }

    public static FundCenterProcess start(String settings) throws Exception {
        FundCenterProcess server = new FundCenterProcess(settings);
        server.awaitLine("READY");
        return server;
    }

    private FundCenterProcess(String settings) throws Exception {
        StringBuilder cp = new StringBuilder(new File("target/classes").getAbsolutePath());
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (new File(entry).getName().startsWith("gson-")) cp.append(File.pathSeparator).append(entry);
        }
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", cp.toString(), "fundcenter.FundCenterServer", settings).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    System.out.println("[fundcenter] " + line);
                    synchronized (lines) {
                        lines.add(line);
                        lines.notifyAll();
                    }
                }
            } catch (Exception ignored) {
                // the process ended
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** The first line starting with prefix not returned before, waiting up to 30 s. */
    public String awaitLine(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        synchronized (lines) {
            while (true) {
                for (int i = 0; i < lines.size(); i++) {
                    if (lines.get(i).startsWith(prefix) && taken.add(i)) {
                        return lines.get(i);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0 || !process.isAlive()) {
                    throw new AssertionError("fund-centre server: no line '" + prefix + "' in " + lines);
                }
                lines.wait(Math.min(left, 200));
            }
        }
    }

    /** Stops (SIGSTOP) or resumes (SIGCONT) the server process: meanwhile requests wait for it. */
    public void hold(boolean stop) throws Exception {
        new ProcessBuilder("kill", stop ? "-STOP" : "-CONT", String.valueOf(process.pid())).start().waitFor();
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
