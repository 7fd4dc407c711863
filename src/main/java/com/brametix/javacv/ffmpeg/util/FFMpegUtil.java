package com.brametix.javacv.ffmpeg.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class FFMpegUtil {
	/**
	 * A temporary file listing the paths in the form of ffmpeg's concat demuxer, one "file '<path>'" line each,
	 * a quote in a path written as '\''.
	 */
	public static File createMergeInputTextFile(List<String> filePathList) throws IOException {
		File file = File.createTempFile("merge", ".txt");
		file.deleteOnExit();
		StringBuilder sb = new StringBuilder();
		for (String path : filePathList) {
			sb.append("file '").append(path.replace("'", "'\\''")).append("'\n");
		}
		Files.writeString(file.toPath(), sb, StandardCharsets.UTF_8);
		return file;
	}
}
