/*
 * Keeps MovieFileEntity rows in one H2 table through a JDBC data source, and creates the table if
 * it is absent when built. Every method opens and closes its own connection and wraps any
 * SQLException in IllegalStateException. saveMovieFile upserts by file_path, using findOne to keep
 * an existing uuid. getMovieFileList returns one page plus a total count as PageHelper's PageInfo.
 * read maps a result row back to an entity.
 */
package com.brametix.dbs;

import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.sort.type.SortType;
import com.brametix.model.type.DriveStatus;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import org.h2.jdbcx.JdbcDataSource;

/**
 * The movie-file table: one row per video file path, with its media type.
 */
public class MovieFileDB {
	/**
	 * file_path is unique across all media types, so saving a stored path under another media type
	 * overwrites its media_type.
	 */
	private static final String SCHEMA = "CREATE TABLE IF NOT EXISTS movie_file ("
			+ "uuid VARCHAR(36) PRIMARY KEY, media_type VARCHAR(20) NOT NULL, file_path VARCHAR(4096) NOT NULL UNIQUE, "
			+ "dir_path VARCHAR(4096), file_name VARCHAR(1024), file_ext VARCHAR(20), file_size_str VARCHAR(20), "
			+ "file_date VARCHAR(20), codec VARCHAR(100), part_no VARCHAR(20))";
	/**
	 * Shared column order for the SELECTs and the MERGE; media_type is left out, so read never
	 * sees it and the MERGE puts it first.
	 */
	private static final String COLUMNS = "uuid, file_path, dir_path, file_name, file_ext, file_size_str, file_date, codec, part_no";

	private final JdbcDataSource dataSource = new JdbcDataSource();

	/**
	 * A failure to open the database or create the table makes construction fail.
	 */
	MovieFileDB(String url) {
		dataSource.setURL(url);
		try (Connection con = dataSource.getConnection()) {
			con.createStatement().execute(SCHEMA);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * One page of the files of the media type: every file for the Total drive, else the files under the folder.
	 */
	public PageInfo<MovieFileEntity> getMovieFileList(String mediaTypeName, MyFileFolder folder, int pageNum, int pageSize,
			SortType sortType) {
		// Only Total lists every file of the media type; any other status, null included, filters
		// by folder path.
		boolean total = folder.getDriveStatus() == DriveStatus.Total;
		// The count and page queries share this WHERE, so their first parameters line up by
		// position.
		String where = " FROM movie_file WHERE media_type = ?" + (total ? "" : " AND file_path LIKE ? ESCAPE '\\'");
		// FileName is the only sort type
		String order = " ORDER BY file_name, file_path";
		// The sort type argument is not used; ordering falls back to file_path when file names are
		// equal.
		Page<MovieFileEntity> page = new Page<>(pageNum, pageSize);
		try (Connection con = dataSource.getConnection();
				PreparedStatement count = con.prepareStatement("SELECT COUNT(*)" + where);
				PreparedStatement select = con.prepareStatement("SELECT " + COLUMNS + where + order + " LIMIT ? OFFSET ?")) {
			// Escapes \, % and _ for LIKE, then adds the separator and %. For example, folder
			// /v/my_films gives /v/my\_films/%, which matches files at any depth below it but not
			// /v/my_films2. It is built even for Total, where it is never bound.
			String pathPrefix = (folder.getPath() + File.separator).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
			for (PreparedStatement ps : new PreparedStatement[] {count, select}) {
				ps.setString(1, mediaTypeName);
				if (!total) {
					ps.setString(2, pathPrefix);
				}
			}
			// Counted first, so PageInfo gets the total even when the page comes back empty.
			try (ResultSet rs = count.executeQuery()) {
				rs.next();
				page.setTotal(rs.getLong(1));
			}
			// LIMIT follows the WHERE parameters: it is parameter 2 for Total, else 3.
			int limitIndex = total ? 2 : 3;
			select.setInt(limitIndex, pageSize);
			// pageNum is 1-based: page 3 with size 50 skips 100 rows.
			select.setInt(limitIndex + 1, (pageNum - 1) * pageSize);
			try (ResultSet rs = select.executeQuery()) {
				while (rs.next()) {
					page.add(read(rs));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// PageInfo derives the page count and related fields from the Page's total, number and
		// size.
		return new PageInfo<>(page);
	}

	public MovieFileEntity getMovieFileOneFromUUID(String uuid) {
		return findOne("uuid", uuid);
	}

	/**
	 * column goes into the SQL text as given, so it must be a column name; both callers pass
	 * constants. uuid and file_path are unique, so at most one row matches.
	 */
	private MovieFileEntity findOne(String column, String value) {
		try (Connection con = dataSource.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT " + COLUMNS + " FROM movie_file WHERE " + column + " = ?")) {
			ps.setString(1, value);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? read(rs) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Inserts or updates the row of the file's path; a path already stored keeps its uuid, which is set on the
	 * entity.
	 */
	public synchronized void saveMovieFile(String mediaTypeName, MovieFileEntity entity) {
		// The lookup and the MERGE use separate connections; synchronized keeps two saves on this
		// object from interleaving between them.
		MovieFileEntity stored = findOne("file_path", entity.getFilePath());
		// Any uuid already on the entity is replaced: a stored row's uuid wins, and otherwise a
		// new one is generated.
		entity.setUuid(stored != null ? stored.getUuid() : UUID.randomUUID().toString());
		// MERGE with KEY (file_path) updates the row with that path or inserts a new one; the ten
		// parameters are media_type followed by COLUMNS.
		try (Connection con = dataSource.getConnection();
				PreparedStatement ps = con.prepareStatement("MERGE INTO movie_file (media_type, " + COLUMNS
						+ ") KEY (file_path) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			ps.setString(1, mediaTypeName);
			ps.setString(2, entity.getUuid());
			ps.setString(3, entity.getFilePath());
			ps.setString(4, entity.getDirPath());
			ps.setString(5, entity.getFileName());
			ps.setString(6, entity.getFileExt());
			ps.setString(7, entity.getFileSizeStr());
			ps.setString(8, entity.getFileDate());
			ps.setString(9, entity.getCodec());
			ps.setString(10, entity.getPartNo());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Deletes by exact path; a path that is not stored changes nothing.
	 */
	public void deleteMovieFile(String filePath) {
		try (Connection con = dataSource.getConnection();
				PreparedStatement ps = con.prepareStatement("DELETE FROM movie_file WHERE file_path = ?")) {
			ps.setString(1, filePath);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static MovieFileEntity read(ResultSet rs) throws SQLException {
		MovieFileEntity entity = new MovieFileEntity();
		entity.setUuid(rs.getString("uuid"));
		entity.setFilePath(rs.getString("file_path"));
		entity.setDirPath(rs.getString("dir_path"));
		entity.setFileName(rs.getString("file_name"));
		entity.setFileExt(rs.getString("file_ext"));
		entity.setFileSizeStr(rs.getString("file_size_str"));
		entity.setFileDate(rs.getString("file_date"));
		entity.setCodec(rs.getString("codec"));
		entity.setPartNo(rs.getString("part_no"));
		return entity;
	}
}
