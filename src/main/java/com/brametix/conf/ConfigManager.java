/*
 * Hands out one shared AppConfig through a static singleton; getMediaType always answers Movie,
 * whatever the settings hold.
 */
package com.brametix.conf;

import com.brametix.model.type.MediaType;

public class ConfigManager {
	private static final ConfigManager INSTANCE = new ConfigManager();

	private final AppConfig appConfig = new AppConfig();

	public static ConfigManager instance() {
		return INSTANCE;
	}

	public AppConfig appConfig() {
		return appConfig;
	}

	public MediaType getMediaType() {
		return MediaType.Movie;
	}
}
