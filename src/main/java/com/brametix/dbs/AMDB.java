package com.brametix.dbs;

import java.nio.file.Path;

/**
 * The embedded H2 database file, by default ~/.brametix/brametix; the system property brametix.db.path sets
 * another path (without the .mv.db ending).
 */
public class AMDB {
	private static MovieFileDB movieFileDB;

	public static synchronized MovieFileDB getMovieFileDB() {
		if (movieFileDB == null) {
			String path = System.getProperty("brametix.db.path",
					Path.of(System.getProperty("user.home"), ".brametix", "brametix").toString());
			movieFileDB = new MovieFileDB("jdbc:h2:file:" + path + ";DB_CLOSE_DELAY=-1");
		}
		return movieFileDB;
	}
}
