/*
 * Scans a folder on disk for video files, chosen by extension, and turns each into a
 * MovieFileEntity carrying its size, date, part marker and first video codec from ffprobe.
 * loadFolderFile drives this. collect first gathers every matching file, so the progress total is
 * known before any probing starts. toEntity then builds the entities one by one in scan order, and
 * each may be saved to the database as it is built. The returned map keeps scan order and is keyed
 * by absolute path.
 */
package com.brametix.core.movie.service;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.rule.CDEPNoManager;
import com.brametix.model.type.MediaType;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.bramp.ffmpeg.FFprobe;
import net.bramp.ffmpeg.probe.FFmpegStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class MovieFileService {
	private static final MovieFileService INSTANCE = new MovieFileService();
	private static final Set<String> VIDEO_EXTS = Set.of("mp4", "m4v", "mkv", "avi", "mov", "wmv", "flv", "webm", "mpg",
			"mpeg", "ts", "m2ts", "mts", "3gp", "ogv", "vob", "asf", "rm", "rmvb", "divx");

	public static MovieFileService getInstance() {
		return INSTANCE;
	}

	/**
	 * The video files of the folder (and of its subfolders when subOpen), keyed by path, with the codec read by
	 * ffprobe. Unless in freezing mode, save stores them in the database, where a path already stored keeps its
	 * uuid.
	 */
	public Map<String, MovieFileEntity> loadFolderFile(MediaType mediaType, MyFileFolder folder, boolean subOpen,
			boolean freezingMode, boolean save, IProgressMonitor monitor) throws IOException {
		List<File> files = new ArrayList<>();
		collect(new File(folder.getPath()), subOpen, files);

		// The file count is the work total, so each file advances the monitor by exactly one unit.
		SubMonitor subMonitor = SubMonitor.convert(monitor, folder.getPath(), files.size());
		FFprobe ffprobe = new FFprobe();
		Map<String, MovieFileEntity> map = new LinkedHashMap<>();
		for (File file : files) {
			subMonitor.subTask(file.getName());
			// An IOException from ffprobe on any file ends the whole load; entities saved before
			// it stay in the database.
			MovieFileEntity entity = toEntity(file, ffprobe);
			if (save && !freezingMode) {
				AMDB.getMovieFileDB().saveMovieFile(mediaType.name(), entity);
			}
			map.put(entity.getFilePath(), entity);
			subMonitor.worked(1);
		}
		return map;
	}

	private static void collect(File dir, boolean subOpen, List<File> files) {
		// listFiles gives null when dir is not a directory or cannot be read, so such a folder
		// adds nothing instead of failing.
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// Subfolders are entered only when subOpen is set, and the recursion keeps it on,
				// so then every depth is searched.
				if (subOpen) {
					collect(child, true, files);
				}
			} else if (VIDEO_EXTS.contains(extension(child.getName()).toLowerCase(Locale.ROOT))) {
				files.add(child);
			}
		}
	}

	private static String extension(String name) {
		// The last dot decides: "a.cd1.mp4" gives "mp4".
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	private static MovieFileEntity toEntity(File file, FFprobe ffprobe) throws IOException {
		String name = file.getName();
		String ext = extension(name);
		MovieFileEntity entity = new MovieFileEntity();
		entity.setFilePath(file.getAbsolutePath());
		entity.setDirPath(file.getParent());
		// Only names with a known extension reach here, so they always have a dot: "movie.cd1.mkv"
		// gives "movie.cd1".
		entity.setFileName(name.substring(0, name.length() - ext.length() - 1));
		entity.setFileExt(ext);
		entity.setFileSizeStr(toSizeStr(file.length()));
		// Minute precision, in the JVM's default time zone.
		entity.setFileDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(file.lastModified())));
		// Read from the name without extension, so "movie.cd1" gives "cd1".
		entity.setPartNo(CDEPNoManager.getPartNo(entity.getFileName()));
		// The first video stream's codec name; a file with no video stream gets "".
		entity.setCodec(ffprobe.probe(file.getAbsolutePath()).getStreams().stream()
				.filter(stream -> stream.codec_type == FFmpegStream.CodecType.VIDEO)
				.map(stream -> stream.codec_name).findFirst().orElse(""));
		return entity;
	}

	private static String toSizeStr(long bytes) {
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		double size = bytes;
		int unit = 0;
		// Divides by 1024 until under 1024 or at TB. For example, 1536000 bytes goes to 1500 KB,
		// then to 1.46 MB, shown as "1.5 MB" with the default locale's decimal mark. Under 1024
		// the exact count is shown, as in "512 B".
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return unit == 0 ? bytes + " B" : String.format("%.1f %s", size, units[unit]);
	}
}
