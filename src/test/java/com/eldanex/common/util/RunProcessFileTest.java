/*
 * Runs a shell script through RunProcessFile and checks the exit code it returns and that stdout
 * and stderr both go into one output file.
 */
package com.eldanex.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RunProcessFileTest {

	@Test
	void scriptExitCodeAndBothStreams(@TempDir File dir) throws Exception {
		File script = new File(dir, "run.sh");
		Files.writeString(script.toPath(), "#!/bin/sh\necho out\necho err >&2\nexit 3\n");
		script.setExecutable(true);
		// The logs directory does not exist yet, so runFile must create it.
		File output = new File(dir, "logs/run.log");
		assertEquals(3, RunProcessFile.runFile(script, output));
		// Both streams land in the file in the order the script wrote them.
		assertEquals("out\nerr\n", Files.readString(output.toPath()));
		// A script that does not exist raises an exception instead of returning a code.
		assertThrows(Exception.class, () -> RunProcessFile.runFile(new File(dir, "missing.sh"), output));
	}
}
