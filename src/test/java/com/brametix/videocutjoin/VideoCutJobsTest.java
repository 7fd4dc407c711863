/*
 * UI tests of the cut workflow: a VideoCutListComp is built on the test shell, timeline marks are
 * fed to it, and its gallery groups, posted events, dialogs and the clips ffmpeg writes are
 * checked. Files come from real clips scanned into the database through MovieFileService, or from
 * bare entities when no video is needed. Dialogs are answered through the base class, so answers
 * are queued before the action that opens them.
 */
package com.brametix.videocutjoin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.core.movie.service.MovieFileService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.javacv.entity.TimelineEntity;
import com.brametix.javacv.type.TimelineType;
import com.brametix.model.type.MediaType;
import com.brametix.videocutjoin.comp.VideoCutListComp;
import com.brametix.videocutjoin.handlers.VideoCutExecuteHandler;
import com.brametix.videocutjoin.parts.SimpleFileListPart;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectRowsCommand;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VideoCutJobsTest extends UiTestSupport {
	private VideoCutListComp cutList;
	private Gallery gallery;

	@BeforeEach
	void createCutList() {
		// Built on the shell and then injected, so its injected fields and methods see the base
		// class's services.
		cutList = new VideoCutListComp(shell);
		ContextInjectionFactory.inject(cutList, context);
		// The first gallery in the shell, holding one item per start/end group with the marks as
		// children.
		gallery = find(shell, Gallery.class);
		shell.layout(true, true);
	}

	private static TimelineEntity mark(MovieFileEntity file, long ms, TimelineType type) {
		// Each mark carries the file's uuid, the time in milliseconds, whether it starts or ends a
		// piece, and fixed image bytes.
		return new TimelineEntity(file.getUuid(), ms, type, blankPng());
	}

	private static byte[] blankPng() {
		return java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
	}

	private List<String> groups() {
		// Each group as "text/number of marks", e.g. "00:01:10 ~ /1" for a start with no end yet.
		return Arrays.stream(gallery.getItems()).map(g -> g.getText() + "/" + g.getItems().length).toList();
	}

	private MovieFileEntity savedVideo(String name, int seconds) throws Exception {
		File file = makeVideo(dir, name, seconds);
		// Scans the temporary folder and takes the entity keyed by the clip's absolute path.
		return MovieFileService.getInstance().loadFolderFile(MediaType.Movie, new MyFileFolder(dir.toString(), null), false,
				false, true, new NullProgressMonitor()).get(file.getAbsolutePath());
	}

	@Test
	void pickingAFileInTheListPostsItAndClearsTheMarks() throws Exception {
		MovieFileEntity file = savedVideo("clip.mp4", 1);
		// A mark added before the pick, so the test can check that the pick clears it.
		cutList.addTimelineEvent(mark(file, 0, TimelineType.Start));
		SimpleFileListPart part = ContextInjectionFactory.make(SimpleFileListPart.class, context);
		part.selectedEntity(List.of(new MyFileFolder(dir.toString(), null)));
		// The folder loads asynchronously, so events are pumped until the one clip is listed.
		waitUntil(() -> part.getList().size() == 1);
		shell.layout(true, true);
		NatTable natTable = all(shell, NatTable.class).get(0);
		// Selecting row position 1, the clip's row, must both show the part and post the pick.
		natTable.doCommand(new SelectRowsCommand(natTable, 1, 1, false, false));

		MovieFileEntity picked = part.getList().get(0);
		assertEquals(List.of(picked), shownParts);
		assertEquals(List.of(List.of(picked)), postedOn("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM"));
		// fileChanged receives the posted file and must empty the gallery.
		cutList.fileChanged(List.of(picked));
		assertEquals(List.of(), groups());
	}

	@Test
	void marksAreCheckedAndShownAsStartEndGroups() throws Exception {
		MovieFileEntity file = new MovieFileEntity();
		file.setUuid("id");
		// Two answers, for the two warnings the marks below raise.
		answer("OK", "OK");
		// An end with no open start is refused with the first warning.
		cutList.addTimelineEvent(mark(file, 2000, TimelineType.End));
		cutList.addTimelineEvent(mark(file, 1000, TimelineType.Start));
		// A second start while the 1000 ms start is open gets the second warning and is dropped.
		cutList.addTimelineEvent(mark(file, 1500, TimelineType.Start));
		// Closes the 1000 ms start: the group reads 00:00:01 ~ 00:01:05 with its length of 64 s,
		// 00:01:04, and holds two marks.
		cutList.addTimelineEvent(mark(file, 65000, TimelineType.End));
		// Opens a new group with no end, shown as "00:01:10 ~ ".
		cutList.addTimelineEvent(mark(file, 70000, TimelineType.Start));

		assertTrue(dialogs.get(0).contains("Start 영역이 필요합니다."));
		assertTrue(dialogs.get(1).contains("End 영역이 지정되어있지 않습니다."));
		assertEquals(List.of("00:00:01 ~ 00:01:05 (00:01:04)/2", "00:01:10 ~ /1"), groups());
	}

	@Test
	void aMarkIsDeletedByTheGalleryMenuOrAQuickSecondClick() throws Exception {
		MovieFileEntity file = new MovieFileEntity();
		file.setUuid("id");
		TimelineEntity start = mark(file, 1000, TimelineType.Start);
		TimelineEntity end = mark(file, 2000, TimelineType.End);
		cutList.addTimelineEvent(start);
		cutList.addTimelineEvent(end);

		Event click = new Event();
		// A double click at this point of the gallery; it and the menu's first item each post the
		// start mark as deleted, as the asserted pair shows.
		click.x = 60;
		click.y = 100;
		click.button = 1;
		click.count = 2;
		gallery.notifyListeners(SWT.MouseDown, click);
		gallery.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of(start, start), postedOn("TOPIC_BRAMETIX/DELETED_ENTITYITEM"));

		// With the start removed, the group is titled by the end time and asks for a start, and
		// its only child carries the end mark.
		cutList.removeGalleryItem(start);
		assertEquals(List.of("00:00:02 - Start 지정 필요/1"), groups());
		GalleryItem left = gallery.getItems()[0].getItems()[0];
		assertEquals(end, left.getData());
	}

	@Test
	void cutWritesOnePiecePerPairAndWarnsWithoutMarks() throws Exception {
		MovieFileEntity file = savedVideo("clip.mp4", 4);
		// One answer for the no-marks warning and one for the confirmation of the run.
		answer("OK", "OK");
		// A run with no marks gives the first warning.
		button(shell, "자르기 실행").notifyListeners(SWT.Selection, new Event());
		// Pairs are added out of time order, yet C01 is the 0–1000 ms piece of 1 s and C02 the
		// 2000–4000 ms piece of 2 s, so numbering follows time.
		cutList.addTimelineEvent(mark(file, 2000, TimelineType.Start));
		cutList.addTimelineEvent(mark(file, 4000, TimelineType.End));
		cutList.addTimelineEvent(mark(file, 0, TimelineType.Start));
		cutList.addTimelineEvent(mark(file, 1000, TimelineType.End));
		button(shell, "자르기 실행").notifyListeners(SWT.Selection, new Event());

		assertTrue(dialogs.get(0).contains("잘라낼 정보가 존재하지 않습니다."));
		assertTrue(dialogs.get(1).contains("2개의 자르기 실행"));
		assertEquals(1.0, durationOf(dir.resolve("clip~C01.mp4").toFile()), 0.15);
		assertEquals(2.0, durationOf(dir.resolve("clip~C02.mp4").toFile()), 0.15);
		// Cutting alone leaves the source file in place.
		assertTrue(new File(file.getFilePath()).exists());
	}

	@Test
	void cutMergesThePiecesAndTrashesTheOriginal() throws Exception {
		MovieFileEntity file = savedVideo("movie.mp4", 3);
		List<SwitchButton> switches = all(shell, SwitchButton.class);
		// Turning on the second and third switches makes the run join the pieces into ~C00 and
		// remove the original, as the asserts below show.
		switches.get(1).notifyListeners(SWT.MouseUp, new Event());
		switches.get(2).notifyListeners(SWT.MouseUp, new Event());
		cutList.addTimelineEvent(mark(file, 0, TimelineType.Start));
		cutList.addTimelineEvent(mark(file, 1000, TimelineType.End));
		cutList.addTimelineEvent(mark(file, 2000, TimelineType.Start));
		cutList.addTimelineEvent(mark(file, 3000, TimelineType.End));
		// Queued after the marks, since only the run opens a dialog.
		answer("OK");
		button(shell, "자르기 실행").notifyListeners(SWT.Selection, new Event());

		// the concat demuxer places each piece after the whole length of the one before, audio included
		assertEquals(2.0, durationOf(dir.resolve("movie~C00.mp4").toFile()), 0.4);
		// The intermediate pieces are removed after the join.
		assertFalse(dir.resolve("movie~C01.mp4").toFile().exists() || dir.resolve("movie~C02.mp4").toFile().exists());
		assertFalse(new File(file.getFilePath()).exists());
		// The original's row is gone from the database, and its deletion is posted with its path.
		assertNull(AMDB.getMovieFileDB().getMovieFileOneFromUUID(file.getUuid()));
		assertEquals(file.getFilePath(), ((MovieFileEntity) postedOn("TOPIC_BRAMETIX/DELETED_ENTITYITEM").get(0)).getFilePath());
	}

	@Test
	void aCutListThatIsNotAPairOrAFailedCutStopsTheRun() throws Exception {
		MovieFileEntity file = new MovieFileEntity();
		file.setUuid("id");
		file.setFileName("gone");
		file.setFileExt("mp4");
		file.setFilePath(dir.resolve("gone.mp4").toString());
		// The base class's recording broker, so posted deletions can be checked.
		IEventBroker broker = context.get(IEventBroker.class);
		// Three answers: one for the first call and two for the second; only the first and third
		// texts are checked.
		answer("OK", "OK", "OK");
		// A single start is not a start/end pair, so the run stops with a warning.
		VideoCutExecuteHandler.cutExecute(file, Map.of("a", List.of(mark(file, 0, TimelineType.Start))), "", false, false, broker);
		// A full pair on a file that does not exist makes the cut itself fail with an error
		// dialog.
		VideoCutExecuteHandler.cutExecute(file, Map.of("a", new java.util.ArrayList<>(List.of(mark(file, 0, TimelineType.Start),
				mark(file, 1000, TimelineType.End)))), "", false, true, broker);

		assertTrue(dialogs.get(0).contains("Start와 End영역 각각 두개로"));
		assertTrue(dialogs.get(2).contains("영상 자르는 작업중 오류가 발생하였습니다."));
		// Neither failed run posts a deletion or writes a piece.
		assertEquals(List.of(), postedOn("TOPIC_BRAMETIX/DELETED_ENTITYITEM"));
		assertFalse(dir.resolve("gone~C01.mp4").toFile().exists());
	}
}
