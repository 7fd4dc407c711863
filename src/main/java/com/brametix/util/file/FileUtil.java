/*
 * Removes files: delete removes a path outright and reports success as a boolean, while trash
 * moves a file into the user's desktop trash under a free name.
 */
package com.brametix.util.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

public class FileUtil {
	public static boolean delete(String path) {
		return new File(path).delete();
	}

	/**
	 * Moves the file to the desktop trash (the freedesktop.org layout under ~/.local/share/Trash), with the
	 * .trashinfo record that lets the desktop restore it.
	 */
	public static void trash(File file) throws IOException {
		Path trashDir = Path.of(System.getProperty("user.home"), ".local", "share", "Trash");
		Path filesDir = Files.createDirectories(trashDir.resolve("files"));
		Path infoDir = Files.createDirectories(trashDir.resolve("info"));

		String name = file.getName();
		// Tries name, name.1, name.2 and so on until neither the stored file nor its info record
		// exists, e.g. a second "a.mp4" becomes "a.mp4.1".
		for (int i = 1; Files.exists(filesDir.resolve(name)) || Files.exists(infoDir.resolve(name + ".trashinfo")); i++) {
			name = file.getName() + "." + i;
		}
		// Path holds the percent-encoded absolute path taken from the file's URI, so a space
		// becomes %20.
		String info = "[Trash Info]\nPath=" + file.getAbsoluteFile().toPath().toUri().getRawPath() + "\nDeletionDate="
				+ LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS) + "\n";
		Files.writeString(infoDir.resolve(name + ".trashinfo"), info, StandardCharsets.UTF_8);
		Files.move(file.toPath(), filesDir.resolve(name));
	}
}
