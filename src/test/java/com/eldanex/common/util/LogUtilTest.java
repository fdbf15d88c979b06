/*
 * Checks that loggers write into files named after the logger plus the current month, day and
 * year, both in a given directory and in ./logs when no log directory is configured.
 */
package com.eldanex.common.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Calendar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogUtilTest {

	@Test
	void loggersWriteIntoDatedFiles(@TempDir File dir) throws Exception {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from zero, hence the +1; the numbers are not zero-padded.
		String dated = "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.YEAR) + ".log";
		File logDir = new File(dir, "a/b");
		// The a/b directories do not exist yet, so the logger must create them.
		LogUtil.getLoggerAtPath(logDir.getPath(), "atpath").info("record at path");
		assertTrue(FileUtil.readFileIntoString(new File(logDir, "atpath" + dated)).contains("record at path"));
		// no config/common.properties, so no log.dir: the logger falls back to ./logs
		LogUtil.getLogger("fallback").info("record in logs");
		// The ./logs fallback is relative to the working directory of the test run.
		assertTrue(FileUtil.readFileIntoString(new File("logs", "fallback" + dated)).contains("record in logs"));
	}
}
