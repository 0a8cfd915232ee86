package com.elronor.crossworks.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a tool's main in its own JVM (the tools end with System.exit) in a fresh folder, with a file-registry
 * file named under the blank property key (-D=file), so the persistence stand-in can start.
 */
public final class ToolRun {

    public final File dir;
    public final String output;
    public final int exitCode;

    private ToolRun(File dir, String output, int exitCode) {
        this.dir = dir;
        this.output = output;
        this.exitCode = exitCode;
    }

    /** @param property the value of the blank-named property; null for a registry file in the folder */
    public static ToolRun run(String property, Class<?> main, String... args) throws Exception {
        File dir = Files.createTempDirectory("tool").toFile();
        dir.deleteOnExit();
        if (property == null) {
            File registry = new File(dir, "registry.xml");
            Files.write(registry.toPath(), "<registry/>".getBytes("UTF-8"));
            registry.deleteOnExit();
            property = registry.getPath();
        }
        List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-D=" + property, "-cp", System.getProperty("java.class.path"), main.getName()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        if (!p.waitFor(60, TimeUnit.SECONDS)) p.destroyForcibly();
        return new ToolRun(dir, out.toString("UTF-8"), p.exitValue());
    }
}
