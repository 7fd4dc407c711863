/*
 * UI tests of the merge workflow around FileVideoInfoPart: loading folders from disk or the
 * database, naming groups through the add, auto and reset handlers, the checks on the merge
 * button, the ffmpeg join operator and moving files to the trash. The part is created by injection
 * and set on the context's model part, so handlers given that model part act on it. Rows are
 * selected through NatTable commands, and dialogs are answered by the base class.
 */
package com.brametix.videocutjoin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.conf.ConfigManager;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.javacv.ffmpeg.operator.VideoMergeOperator;
import com.brametix.javacv.ffmpeg.util.FFMpegUtil;
import com.brametix.model.type.DriveStatus;
import com.brametix.util.file.FileUtil;
import com.brametix.videocutjoin.handlers.AddVideoMergeHandler;
import com.brametix.videocutjoin.handlers.AutoMergeHandler;
import com.brametix.videocutjoin.handlers.ResetVideoMergeHandler;
import com.brametix.videocutjoin.parts.FileVideoInfoPart;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.bramp.ffmpeg.job.FFmpegJob;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectRowsCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VideoMergeJobsTest extends UiTestSupport {
	private FileVideoInfoPart part;
	private MPart mPart;

	@BeforeEach
	void createPart() {
		part = ContextInjectionFactory.make(FileVideoInfoPart.class, context);
		mPart = context.get(MPart.class);
		// Handlers receive mPart and reach the part through its object.
		mPart.setObject(part);
	}

	private static MovieFileEntity movie(String fileName, String codec, String newFileName) {
		MovieFileEntity entity = new MovieFileEntity();
		entity.setFileName(fileName);
		entity.setFileExt("mp4");
		entity.setCodec(codec);
		entity.setNewFileName(newFileName);
		return entity;
	}

	private void show(MovieFileEntity... entities) {
		// Entities go straight into the part's list; refresh redraws the table from it.
		part.getList().addAll(List.of(entities));
		part.refresh();
	}

	private Map<String, String> names() {
		// New names keyed by file name; Collectors.toMap throws on a null value or a repeated key,
		// so test entities use "" for no name and have distinct names.
		return part.getList().stream().collect(Collectors.toMap(MovieFileEntity::getFileName, MovieFileEntity::getNewFileName));
	}

	private NatTable natTable() {
		return find(shell, NatTable.class);
	}

	/** Selects body rows by position, group rows included. */
	private void selectRows(int... bodyRows) {
		shell.layout(true, true);
		// Pumps pending events so the table is laid out before rows are picked by position.
		while (display.readAndDispatch()) {
		}
		// Body positions shift by one to table positions, e.g. 1, 2 become 2, 3.
		int[] rows = Arrays.stream(bodyRows).map(r -> r + 1).toArray();
		// The control mask adds each row to the selection; the last argument is the row to scroll
		// into view.
		natTable().doCommand(new SelectRowsCommand(natTable(), 1, rows, false, true, rows[0]));
	}

	private void loadFolder(MyFileFolder folder) {
		List<MovieFileEntity> before = List.copyOf(part.getList());
		part.selectedEntity(List.of(folder));
		// Loading is asynchronous; a reload counts as done once the list's first entity is a
		// different object from before.
		waitUntil(() -> !part.getList().isEmpty() && (before.isEmpty() || part.getList().get(0) != before.get(0)));
	}

	@Test
	void loadFolderScansTheDiskAndTheTotalDriveReadsTheDatabase() throws Exception {
		makeVideo(dir, "clip.cd1.mp4", 1);
		makeVideo(dir, "clip.cd2.mp4", 1);
		// A file that is not a video, which the scan must leave out.
		Files.writeString(dir.resolve("notes.txt"), "not a video");

		loadFolder(new MyFileFolder(dir.toString(), null));
		Map<String, MovieFileEntity> scanned = part.getList().stream().collect(Collectors.toMap(MovieFileEntity::getFileName, e -> e));
		assertEquals(List.of("clip.cd1", "clip.cd2"), scanned.keySet().stream().sorted().toList());
		MovieFileEntity cd1 = scanned.get("clip.cd1");
		// The h264 codec comes from the libx264 clip, and the part number cd1 from the name's
		// split marker.
		assertEquals(List.of("mp4", "h264", "cd1", dir.toString()), List.of(cd1.getFileExt(), cd1.getCodec(), cd1.getPartNo(), cd1.getDirPath()));
		assertTrue(cd1.getFileSizeStr().endsWith("KB"));

		loadFolder(new MyFileFolder(dir.toString(), null));
		// A second scan of the same folder keeps the stored uuid.
		assertEquals(cd1.getUuid(), part.getList().stream().filter(e -> e.getFileName().equals("clip.cd1")).findFirst().get().getUuid());

		// The Total drive with an empty path reads the database, giving a new object with the same
		// stored values.
		loadFolder(new MyFileFolder("", DriveStatus.Total));
		MovieFileEntity fromDb = part.getList().stream().filter(e -> e.getFilePath().equals(cd1.getFilePath())).findFirst().get();
		assertNotSame(cd1, fromDb);
		assertEquals(List.of(cd1.getUuid(), "h264", "cd1"), List.of(fromDb.getUuid(), fromDb.getCodec(), fromDb.getPartNo()));
	}

	@Test
	void freezingModeRefusesToLoad() {
		// A global setting; the finally block restores it so later tests can load.
		ConfigManager.instance().appConfig().freezingMode = true;
		try {
			answer("OK");
			part.selectedEntity(List.of(new MyFileFolder(dir.toString(), null)));
			assertTrue(dialogs.get(0).contains("동기화 모드에서만"));
			assertTrue(part.getList().isEmpty());
		} finally {
			ConfigManager.instance().appConfig().freezingMode = false;
		}
	}

	@Test
	void addGivesTheSelectionOneNameShownAsAGroupRow() {
		// Empty new names mean the files belong to no group yet.
		show(movie("clip.cd1", "h264", ""), movie("clip.cd2", "h264", ""), movie("other", "h264", ""));
		selectRows(1, 2);
		answer("OK");
		// The name dialog is confirmed with OK, and both picked files get clip~am, built from the
		// group name clip.
		new AddVideoMergeHandler().execute(shell, mPart, null);

		assertTrue(dialogs.get(0).contains("합쳐질 파일명"));
		assertEquals(Map.of("clip.cd1", "clip~am", "clip.cd2", "clip~am", "other", ""), names());
		// Table rows 3 and 4 are the clip~am group row and its first member.
		assertEquals("clip~am", natTable().getDataValueByPosition(1, 3));
		assertEquals("clip.cd1", natTable().getDataValueByPosition(1, 4));
	}

	@Test
	void addRefusesMixedCodecs() {
		show(movie("clip.cd1", "h264", ""), movie("clip.cd2", "hevc", ""));
		selectRows(1, 2);
		answer("OK");
		new AddVideoMergeHandler().execute(shell, mPart, null);

		assertTrue(dialogs.get(0).contains("코덱이 일치하는 영상"));
		// Files with different codecs keep their empty names.
		assertEquals(Map.of("clip.cd1", "", "clip.cd2", ""), names());
	}

	@Test
	void addAcceptsASelectionWithoutCodecInfo() {
		// A null codec on every file does not block the add.
		show(movie("clip.cd1", null, ""), movie("clip.cd2", null, ""));
		selectRows(1, 2);
		answer("OK");
		new AddVideoMergeHandler().execute(shell, mPart, null);

		assertEquals(Map.of("clip.cd1", "clip~am", "clip.cd2", "clip~am"), names());
	}

	@Test
	void autoMergeNamesEveryGroupOfSplitFiles() {
		// The cd and part markers group the split files; single has none and stays unnamed.
		show(movie("clip.cd1", "h264", ""), movie("clip.cd2", "h264", ""), movie("show_part1", "h264", ""),
				movie("show_part2", "h264", ""), movie("single", "h264", ""));
		answer("OK");
		new AutoMergeHandler().execute(shell, mPart, null);

		assertEquals(Map.of("clip.cd1", "clip~am", "clip.cd2", "clip~am", "show_part1", "show~am", "show_part2", "show~am",
				"single", ""), names());
	}

	@Test
	void autoMergeWithoutSplitFilesInforms() {
		show(movie("first", "h264", ""), movie("second", "h264", ""));
		// Two answers; only the second dialog's text is checked.
		answer("OK", "OK");
		new AutoMergeHandler().execute(shell, mPart, null);

		assertTrue(dialogs.get(1).contains("분할 영상이 존재하지 않습니다."));
		assertEquals(Map.of("first", "", "second", ""), names());
	}

	@Test
	void resetClearsTheSelectionAndNamesLeftWithOneMember() {
		show(movie("a1", "h264", "a~am"), movie("a2", "h264", "a~am"), movie("a3", "h264", "a~am"),
				movie("b1", "h264", "b~am"), movie("b2", "h264", "b~am"));
		// Rows 1 and 2 are a1 and a2, as the next line checks.
		selectRows(1, 2);
		assertEquals(List.of("a1", "a2"), part.getSelectedList().stream().map(MovieFileEntity::getFileName).toList());
		new ResetVideoMergeHandler().execute(shell, mPart, null);

		// Resetting a1 and a2 would leave a3 alone in a~am, so a3 is cleared too; the b group
		// keeps its two members.
		assertEquals(Map.of("a1", "", "a2", "", "a3", "", "b1", "b~am", "b2", "b~am"), names());
	}

	@Test
	void mergeButtonWarnsWithoutAValidFolderAndInformsWithoutGroups() {
		show(movie("first", "h264", ""), movie("second", "h264", ""));
		// The first switch in the shell; toggling it off makes the folder check fail, and toggling
		// it back lets the run reach the group check.
		Control saveSameFolder = find(shell, org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton.class);
		answer("OK", "OK");
		// notifyListeners accepts a null event and creates one.
		saveSameFolder.notifyListeners(SWT.MouseUp, null);
		button(shell, "합치기 실행").notifyListeners(SWT.Selection, null);
		saveSameFolder.notifyListeners(SWT.MouseUp, null);
		button(shell, "합치기 실행").notifyListeners(SWT.Selection, null);

		assertTrue(dialogs.get(0).contains("저장할 폴더 위치가 올바르지 않습니다."));
		assertTrue(dialogs.get(1).contains("합칠 영상이 구성되어있지 않습니다."));
	}

	@Test
	void mergeIsRefusedByTheLicenceCheckAndWritesNothing() throws Exception {
		File cd1 = makeVideo(dir, "clip.cd1.mp4", 1);
		File cd2 = makeVideo(dir, "clip.cd2.mp4", 1);
		loadFolder(new MyFileFolder(dir.toString(), null));
		// One shared name puts both scanned clips in a single group.
		part.getList().forEach(e -> e.setNewFileName("clip~am"));
		answer("OK", "OK");
		// The confirmation names one group, then the licence check refuses the run.
		button(shell, "합치기 실행").notifyListeners(SWT.Selection, null);

		assertTrue(dialogs.get(0).contains("1 개로 그룹핑된 영상"));
		assertTrue(dialogs.get(1).contains("라이선스"));
		// No output or temporary file is left in the folder, and both sources remain.
		assertEquals(List.of("clip.cd1.mp4", "clip.cd2.mp4"), Files.list(dir).map(p -> p.getFileName().toString()).sorted().toList());
		assertTrue(cd1.exists() && cd2.exists());
	}

	@Test
	void mergeOperatorJoinsTheListedFilesInOrder() throws Exception {
		// The apostrophe and the space check the quoting of names in the concat list file.
		File first = makeVideo(dir, "it's one.mp4", 1);
		File second = makeVideo(dir, "two.mp4", 2);
		File list = FFMpegUtil.createMergeInputTextFile(List.of(first.getPath(), second.getPath()));
		File output = dir.resolve("joined.mp4").toFile();

		FFmpegJob.State state = new VideoMergeOperator().videoMerge(list.getPath(), output.getPath(), new NullProgressMonitor());

		assertEquals(FFmpegJob.State.FINISHED, state);
		// Clips of 1 s and 2 s join to 3 s, within 0.2 s.
		assertEquals(3.0, durationOf(output), 0.2);
		// A list file that does not exist makes the job report FAILED instead of throwing.
		assertEquals(FFmpegJob.State.FAILED, new VideoMergeOperator().videoMerge(dir.resolve("none.txt").toString(),
				dir.resolve("none.mp4").toString(), new NullProgressMonitor()));
	}

	@Test
	void trashMovesTheFileWithItsRestoreRecord() throws Exception {
		// The temp folder's name makes the trash entry unique to this run, and the space checks
		// percent-encoding in the record.
		String name = dir.getFileName() + " piece.mp4";
		File file = Files.writeString(dir.resolve(name), "x").toFile();
		FileUtil.trash(file);
		// A second file of the same name is stored as name.1.
		FileUtil.trash(Files.writeString(dir.resolve(name), "y").toFile());

		assertFalse(file.exists());
		assertTrue(inTrash(name) && inTrash(name + ".1"));
		// The record's Path is the raw URI path of the file, with the space as %20.
		assertTrue(Files.readString(trashDir().resolve("info/" + name + ".1.trashinfo"))
				.contains("Path=" + dir.toUri().getRawPath() + name.replace(" ", "%20")));
	}
}
