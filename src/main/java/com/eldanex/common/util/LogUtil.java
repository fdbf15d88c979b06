/*
 * Builds and caches java.util.logging loggers by name, each appending to a daily file named
 * name-month-day-year.log in a log directory. Both getters share one synchronized map, so the
 * first call for a name fixes its handlers and later calls return that logger whatever directory
 * they pass. getLoggerAtPath takes the directory from the caller and adds a console handler only
 * when showConsoleLogs is set. getLogger reads log.dir through PropertyManager, falls back to
 * ./logs and always logs to the console.
 */
package com.eldanex.common.util;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LogUtil {
	/**
	 * Read only while getLoggerAtPath builds a new logger, so it must be set before the first call
	 * for a name.
	 */
	public static boolean showConsoleLogs = false;

	/**
	 * Keyed by logger name alone; the synchronized blocks lock this same map, which is the lock
	 * synchronizedMap uses for its own methods.
	 */
	private final static Map<String, Logger> loggers = Collections.synchronizedMap(new HashMap<String, Logger>());

	/**
	 * Looks up without the lock first and builds under it; if building throws, the trace is
	 * printed and the logger is returned uncached, so the next call builds again.
	 */
	public static Logger getLoggerAtPath(String logDir, String loggerName) {
		Logger logger = loggers.get(loggerName);
		try {
			if (logger == null) {
				synchronized (loggers) {
					// another thread may have set it up while this one waited
					if ((logger = loggers.get(loggerName)) != null)
						return logger;
					logger = Logger.getLogger(loggerName);
					logger.setLevel(Level.ALL);
					FileUtil.createDataDir(logDir);
					deleteEmptyLogs(logDir, loggerName);
					Calendar c = Calendar.getInstance();
					// Calendar months start at zero, hence the +1: month index 2, day 5 gives a
					// name ending -3-5-<year>.log with no zero padding, and append mode lets
					// restarts on the same day share one file.
					FileHandler fileHandler = new FileHandler(logDir + "/" + loggerName + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.YEAR) + ".log", true);
					fileHandler.setFormatter(new SimpleFormatter());
					logger.addHandler(fileHandler);
					if (showConsoleLogs) {
						// the console handler replaces the parent's, so records aren't printed twice
						logger.setUseParentHandlers(false);
						ConsoleHandler consoleHandler = new ConsoleHandler();
						consoleHandler.setFormatter(new SimpleFormatter());
						logger.addHandler(consoleHandler);
					}
					loggers.put(loggerName, logger);
					System.out.println(">>>>>>>>>>>.1:" + loggerName + " log file is at:" + logDir + "/" + loggerName + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.YEAR) + ".log");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return logger;
	}

	public static Logger getLogger(String loggerName) {
		synchronized (loggers) {
			Logger logger = loggers.get(loggerName);
			try {
				if (logger == null) {
					logger = Logger.getLogger(loggerName);
					logger.setLevel(Level.ALL);
					logger.setUseParentHandlers(false);

					File file;
					String logDir = PropertyManager.getInstance("config/common.properties", PropertyManager.class).get("log.dir");
					try {
						FileUtil.createDataDir(logDir);
						deleteEmptyLogs(logDir, loggerName);
					} catch (Exception e) {
						File dataDir = new File(".", "logs");
						dataDir.mkdirs();
						logDir = dataDir.getAbsolutePath();
						System.err.println("!!!:" + logDir + ", err:" + e.getMessage());
					}
					file = new File(logDir);
					// Catches a configured directory that exists but can't be written, which the
					// first fallback misses.
					if (!file.exists() || !file.canWrite()) {
						File fallbackDir = new File(".", "logs");
						fallbackDir.mkdirs();
						logDir = fallbackDir.getAbsolutePath();
					}
					System.out.println("Examplesoft logdir..:" + file.getAbsolutePath() + ", exists?" + file.exists() + ", writeable?" + file.canWrite());
					Calendar c = Calendar.getInstance();
					FileHandler fileHandler = new FileHandler(logDir + "/" + loggerName + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.YEAR) + ".log", true);
					fileHandler.setFormatter(new SimpleFormatter());
					logger.addHandler(fileHandler);
					ConsoleHandler consoleHandler = new ConsoleHandler();
					consoleHandler.setFormatter(new SimpleFormatter());
					logger.addHandler(consoleHandler);
					loggers.put(loggerName, logger);
					System.out.println(">>>>>>>>>>.2:" + loggerName + " log file is at:" + logDir + "/" + loggerName + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.YEAR) + ".log");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return logger;
		}

	}

	/**
	 * Any failure, including listFiles returning null for a missing directory, is swallowed;
	 * matching is by name prefix, so empty files of another logger whose name starts with this one
	 * are removed too.
	 */
	private static void deleteEmptyLogs(String logDir, String loggerName) {
		try {
			for (File fileToDelete : new File(logDir).listFiles()) {
				try {
					if ((fileToDelete.isFile()) && (fileToDelete.getName().startsWith(loggerName)) && (fileToDelete.length() == 0L)) {
						fileToDelete.delete();
					}
				} catch (Exception ignored) {
				}
			}
		} catch (Exception e) {
		}
	}

}
