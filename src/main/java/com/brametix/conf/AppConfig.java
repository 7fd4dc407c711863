/*
 * Two mutable settings, read and written directly as public fields.
 */
package com.brametix.conf;

public class AppConfig {
	public String recentFolderPath = "";
	public boolean freezingMode = false;
}
