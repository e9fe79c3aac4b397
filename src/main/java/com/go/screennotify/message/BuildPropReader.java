package com.go.screennotify.message;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildPropReader {
	private final Properties props;

	/**
	 * Reads build.prop under the system root directory once, when opened. IOException propagates
	 * if the file cannot be read.
	 */
	private BuildPropReader() throws IOException {
		props = new Properties();
		FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(),
				"build.prop"));
		try {
			props.load(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Returns the value of a property.
	 * 
	 * @param property
	 *            the property key
	 * @param defaultValue
	 *            value returned if the property does not exist
	 * @return the property value
	 */
	public String getProperty(String property, String defaultValue) {
		// Returns defaultValue when the key is absent from the file.
		return props.getProperty(property, defaultValue);
	}

	public static BuildPropReader open() throws IOException {
		return new BuildPropReader();
	}
}
