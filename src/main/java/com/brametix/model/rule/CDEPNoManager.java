package com.brametix.model.rule;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a file name into its group part and its trailing part marker (cd1, CD 2, part3, ep04, disc1, -1, _2),
 * so that the pieces of one split video share one group string.
 */
public class CDEPNoManager {
	private static final Pattern PART_PATTERN = Pattern.compile(
			"^(.+?)[\\s._-]*((?<![a-z])(?:cd|part|ep|disc)\\s*\\d{1,3}|(?<=[-_])\\d{1,3})$", Pattern.CASE_INSENSITIVE);

	/**
	 * The name less its trailing part marker: "movie.cd1" and "movie.cd2" both give "movie".
	 */
	public static String getGroupStrCanLikeQuery(String fileName) {
		Matcher m = PART_PATTERN.matcher(fileName);
		return m.matches() ? m.group(1) : fileName;
	}

	/**
	 * The trailing part marker without its separator ("cd1"), or "" if the name has none.
	 */
	public static String getPartNo(String fileName) {
		Matcher m = PART_PATTERN.matcher(fileName);
		return m.matches() ? m.group(2) : "";
	}
}
