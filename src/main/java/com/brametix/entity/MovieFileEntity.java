/*
 * Mutable record of one video file, filled either by MovieFileService from disk or by MovieFileDB
 * from a row, and read by the table through its getters. uuid stays null until saveMovieFile sets
 * it.
 */
package com.brametix.entity;

/**
 * One video file: fileName is the name without its extension.
 */
public class MovieFileEntity extends MediaFileEntity {
	private String uuid;
	/**
	 * Absolute path, unique in the database and the key of the upsert.
	 */
	private String filePath;
	private String dirPath;
	private String fileName;
	private String fileExt;
	private String fileSizeStr;
	private String fileDate;
	private String codec;
	/**
	 * Starts as "" so an entity whose marker is never set holds no null here.
	 */
	private String partNo = "";

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getDirPath() {
		return dirPath;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getFileSizeStr() {
		return fileSizeStr;
	}

	public void setFileSizeStr(String fileSizeStr) {
		this.fileSizeStr = fileSizeStr;
	}

	public String getFileDate() {
		return fileDate;
	}

	public void setFileDate(String fileDate) {
		this.fileDate = fileDate;
	}

	public String getCodec() {
		return codec;
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}

	public String getPartNo() {
		return partNo;
	}

	public void setPartNo(String partNo) {
		this.partNo = partNo;
	}
}
