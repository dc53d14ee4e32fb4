package com.general.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * STAND-IN for the outside settings library (com.general.utils), which can't be had: a working
 * replacement with only the members this project calls.
 * Reads the properties file named by getSource (a path relative to the working directory) and
 * reads it again, through refreshParameters, whenever the file's modification time changes.
 */
public abstract class DynamicPropertiesProvider {

	private Properties prop;
	private long lastModified;

	/**
	 * @return the path of the properties file, relative to the working directory.
	 */
	protected abstract String getSource();

	/**
	 * Loads the file again. Subclasses call super, then drop their caches.
	 */
	protected void refreshParameters() {
		Properties prop_ = new Properties();
		try (InputStream in_ = new FileInputStream(getSource())) {
			prop_.load(in_);
		} catch (IOException e) {
			e.printStackTrace();
		}
		prop = prop_;
	}

	/**
	 * @return the current properties, loaded again if the file changed since the last load.
	 */
	protected synchronized Properties getProp() {
		long modified_ = new File(getSource()).lastModified();
		if (prop == null || modified_ != lastModified) {
			lastModified = modified_;
			refreshParameters();
		}
		return prop;
	}

	/**
	 * @return the value, or null when absent.
	 */
	public String getParameter(String pName) {
		return getProp().getProperty(pName);
	}

	public int getIntParameter(String pName, int pDefault) {
		try {
			return Integer.parseInt(getParameter(pName).trim());
		} catch (RuntimeException e) {
			return pDefault;
		}
	}

	public long getLongParameter(String pName, long pDefault) {
		try {
			return Long.parseLong(getParameter(pName).trim());
		} catch (RuntimeException e) {
			return pDefault;
		}
	}

	public boolean getBooleanParameter(String pName, boolean pDefault) {
		String value_ = getParameter(pName);
		if (value_ != null && value_.trim().equalsIgnoreCase("true")) {
			return true;
		}
		if (value_ != null && value_.trim().equalsIgnoreCase("false")) {
			return false;
		}
		return pDefault;
	}
}
