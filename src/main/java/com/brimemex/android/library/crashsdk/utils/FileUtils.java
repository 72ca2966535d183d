package com.brimemex.android.library.crashsdk.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers of the crash folders.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * The crash file's id: its name without the suffix. The .meta, .guid and .env files of a
	 * crash carry the same id.
	 */
	public static String getFileHash(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/**
	 * The suffix with its dot, or "".
	 */
	public static String getFileSuffix(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}

	public static boolean deleteFile(File file) {
		return file != null && file.delete();
	}

	/**
	 * Writes the text as UTF-8, making the parent folders.
	 */
	public static boolean writeString(String path, String text) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String readString(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
