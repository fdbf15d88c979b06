package com.eldanex.common.util;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class RunProcessFile {
    /**
     * Runs the script directly with no shell. Stdout and stderr both go to outputFile, which is
     * truncated first. A process still running after the two-minute wait is killed, and its exit
     * code (137 on Linux) comes back.
     */
    public static int runFile(File scriptFile, File outputFile) throws Exception {
        if (!scriptFile.exists() || !scriptFile.canRead() || !scriptFile.isFile()) {
            throw new Exception("Invalid file");
        }
        if (!outputFile.exists()) {
            outputFile.getParentFile().mkdirs();
        }
        ProcessBuilder pb = new ProcessBuilder(new String[] { scriptFile.getAbsolutePath() });
        pb.redirectErrorStream(true);
        pb.redirectOutput(outputFile);
        Process p = pb.start();
        if (!p.waitFor(2L, TimeUnit.MINUTES))
            p.destroyForcibly().waitFor();
        return p.exitValue();
    }

    public static void main(String[] args) throws Exception {
        for (int i = 1; i < 4; i++) {
            int exitValue = runFile(new File("C:\\Temp\\testScript" + i + ".bat"), new File("C:\\Temp\\output" + i + ".log"));
            System.out.println("ExitValue: " + exitValue);
        }
    }
}
