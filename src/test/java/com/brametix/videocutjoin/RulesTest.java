/*
 * Checks two rules: how CDEPNoManager splits a file name into its group name and part number, and
 * that the movie database lists a folder's files, subfolders included, one page at a time.
 */
package com.brametix.videocutjoin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.rule.CDEPNoManager;
import com.brametix.model.sort.type.SortType;
import com.brametix.model.type.DriveStatus;
import com.github.pagehelper.PageInfo;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class RulesTest {
	@Test
	void splitMarkersAreStrippedToTheGroupName() {
		// Each name maps by position to the lists below: "movie CD 2" gives group "movie" and part
		// "CD 2", while "Sleep01" and "movie_2001" keep their whole name as group and have an
		// empty part.
		List<String> names = List.of("movie.cd1", "movie CD 2", "show_part3", "series ep04", "film.disc1", "clip-1", "clip_2",
				"Sleep01", "movie_2001", "plain");
		assertEquals(List.of("movie", "movie", "show", "series", "film", "clip", "clip", "Sleep01", "movie_2001", "plain"),
				names.stream().map(CDEPNoManager::getGroupStrCanLikeQuery).toList());
		assertEquals(List.of("cd1", "CD 2", "part3", "ep04", "disc1", "1", "2", "", "", ""),
				names.stream().map(CDEPNoManager::getPartNo).toList());
	}

	@Test
	void aFolderOfTheDatabaseListsOnlyTheFilesUnderIt() {
		// A random root keeps rows saved elsewhere under /videos out of this listing.
		String root = "/videos/" + UUID.randomUUID();
		// a_b/sub lies under the folder; aXb differs only where the folder name has an underscore
		// and a_b2 extends it, and neither may be listed.
		for (String path : List.of(root + "/a_b/x.mp4", root + "/a_b/sub/y.mp4", root + "/aXb/z.mp4", root + "/a_b2/w.mp4")) {
			MovieFileEntity entity = new MovieFileEntity();
			entity.setFilePath(path);
			entity.setFileName(path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
			AMDB.getMovieFileDB().saveMovieFile("TV", entity);
		}
		// Pages one and two of size one, as the results show.
		PageInfo<MovieFileEntity> page = AMDB.getMovieFileDB().getMovieFileList("TV", new MyFileFolder(root + "/a_b", DriveStatus.Virtual),
				1, 1, SortType.FileName);
		assertEquals(List.of("x"), page.getList().stream().map(MovieFileEntity::getFileName).toList());
		// Page one holds only x, while the total of two also counts y from the subfolder.
		assertEquals(2, page.getTotal());
		assertEquals(List.of("y"), AMDB.getMovieFileDB().getMovieFileList("TV", new MyFileFolder(root + "/a_b", DriveStatus.Virtual),
				2, 1, SortType.FileName).getList().stream().map(MovieFileEntity::getFileName).toList());
	}
}
