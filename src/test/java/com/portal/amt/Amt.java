package com.portal.amt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the tool's starts as a user does, each test with its own database stand-in (AMT_DB),
 * on the sample configuration.
 */
class Amt {
    static final File BASE = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
    static final String CONFIG = BASE + "/pin_home/sys/amt/Infranet.properties";
    static final String CLASSPATH = BASE + "/target/classes:" + BASE + "/target/lib/*";

    final String mDatabase;
    final String mConfig;
    int status;
    String output;

    /**
     * A fresh database stand-in for the sample configuration, whose settings can be changed by
     * pairs of the text to replace and its replacement.
     */
    Amt(String name, String... replacements) throws Exception {
        mDatabase = BASE + "/target/amt-" + name + "/amt";
        mConfig = BASE + "/target/amt-" + name + "/Infranet.properties";
        String config = new String(Files.readAllBytes(new File(CONFIG).toPath()), StandardCharsets.UTF_8)
                .replace("=/tmp\n", "=" + new File(mConfig).getParent() + "\n");
        for (int i = 0; i < replacements.length; i += 2) {
            config = config.replace(replacements[i], replacements[i + 1]);
        }
        new File(mConfig).getParentFile().mkdirs();
        Files.write(new File(mConfig).toPath(), config.getBytes(StandardCharsets.UTF_8));
        java("standin.Database", mConfig);
    }

    /** Runs a command (bin/... relative to the project) and keeps its status and output. */
    Amt run(String input, String... command) throws Exception {
        List<String> words = new ArrayList<String>(Arrays.asList(command));
        if (!words.get(0).startsWith("/")) {
            words.set(0, BASE + "/" + words.get(0));
        }
        ProcessBuilder builder = new ProcessBuilder(words).redirectErrorStream(true);
        builder.environment().put("AMT_DB", mDatabase);
        Process process = builder.start();
        try (OutputStream in = process.getOutputStream()) {
            in.write((input == null ? "" : input).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream stream = process.getInputStream()) {
            stream.transferTo(out);
        }
        status = process.waitFor();
        output = out.toString(StandardCharsets.UTF_8.name());
        return this;
    }

    Amt pinAmt(String... args) throws Exception {
        return run(null, prepend("bin/pin_amt", prepend("-f", prepend(mConfig, args))));
    }

    Amt java(String... args) throws Exception {
        return run(null, prepend(System.getProperty("java.home") + "/bin/java", prepend("-cp", prepend(CLASSPATH, args))));
    }

    /** Runs SQL on an instance through the stand-in SQL runner and returns what it printed. */
    String sql(String instance, String script) throws Exception {
        return run(script + "\nEXIT\n", System.getProperty("java.home") + "/bin/java",
                "-cp", CLASSPATH, "standin.SqlPlus", instance).output;
    }

    /** A search specification file with these lines. */
    static String spec(String... lines) throws Exception {
        File file = File.createTempFile("spec", ".cfg");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(lines));
        return file.getPath();
    }

    /** The Controller's log file, as it answers the log command. */
    String controllerLog(int port) throws Exception {
        return AmtUI.sendCmd(java.net.InetAddress.getByName("localhost"), port, "log");
    }

    /** The job id that a submission printed. */
    String jobId() {
        return output.replaceAll("(?s).*job_id=(\\d+).*", "$1");
    }

    private static String[] prepend(String first, String... rest) {
        String[] all = new String[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }
}
