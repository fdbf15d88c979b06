package com.eldanex.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File and stream helpers. Text is read and written as UTF-8.
 */
public class FileUtil {

	/**
	 * Reads the whole stream and closes it. A null stream, as getErrorStream gives for an error
	 * without a body, throws IOException.
	 */
	public static String readStreamIntoString(InputStream in) throws IOException {
		if (in == null)
			throw new IOException("no stream to read");
		try (InputStream is = in) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static String readFileIntoString(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public static void writeStringtoFile(String text, File file) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Text with a scheme (http://...) gives that URI, any other text the file: URI of that path.
	 * Null or empty text gives null.
	 */
	public static URI createURIFromString(String path) {
		if (path == null || path.isEmpty())
			return null;
		try {
			URI uri = new URI(path);
			if (uri.getScheme() != null)
				return uri;
		} catch (URISyntaxException e) {
		}
		return new File(path).toURI();
	}

	/**
	 * Makes the folder and its parents. Throws when it can't, and for a null path.
	 */
	public static void createDataDir(String path) throws IOException {
		if (path == null)
			throw new IOException("no data dir given");
		File dir = new File(path);
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("can't create data dir:" + path);
	}
}
