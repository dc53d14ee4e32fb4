/*
 * Supplies the file-watch settings from resource/fwatch.ini: the watched input directory, the
 * output directory and file, the watched file name and the polling interval. The directory and
 * output File objects are built lazily and cached, and refreshParameters drops them so the next
 * getter rebuilds them from the current values.
 */
package com.selvadex.tef.controller.param;

import com.selvadex.tef.constants.ICommonConstants;
import com.general.utils.DynamicPropertiesProvider;

import java.io.File;

public class IOFileParameters extends DynamicPropertiesProvider{
	private static final String PARAMNAME_INPUT_PATH = "FILEWATCH_PATH";
	private static final String PARAMNAME_OUTPUT_PATH = "FILEOUT_PATH";
	
	private static final String PARAMNAME_INPUT_FILE = "FILEWATCH_FILENAME";
	private static final String PARAMNAME_OUTPUT_FILE = "FILEOUT_FILENAME";
	private static final String PARAMNAME_WATCH_INTERVAL = "WATCH_INTERVAL";
	
	private static IOFileParameters instance;
	
	private File inputPath;
	private File outputPath;
	private File outputFile;
	
	private IOFileParameters() {
	}

	protected String getSource() {
		return "resource/fwatch.ini";
	}

	protected void refreshParameters(){
		super.refreshParameters();
		inputPath = null;
		outputPath = null;
		outputFile = null;
	}

	public synchronized File getInputPath() {
		getProp();
		// Built once per refresh; mkdirs creates any missing directories and its result is
		// ignored, so a directory that cannot be created is still returned.
		if (inputPath == null){
			String path_ = getParameter(PARAMNAME_INPUT_PATH);
			inputPath = new File(path_);
			// create the dir if it doesn't exist
			inputPath.mkdirs();
		}
		return inputPath;
	}

	public synchronized File getOutputPath() {
		getProp();
		if (outputPath == null){
			String path_ = getParameter(PARAMNAME_OUTPUT_PATH);
			outputPath = new File(path_);
			// create the dir if it doesn't exist
			outputPath.mkdirs();
		}
		return outputPath;
	}

	public String getInputFileName() {
		return getParameter(PARAMNAME_INPUT_FILE);
	}

	public synchronized File getOutputFile() {
		// The name is read on every call but used only when the cache is empty; going through
		// getOutputPath makes sure the output directory exists first.
		String outputFileName_ = getParameter(PARAMNAME_OUTPUT_FILE);
		if (outputFile == null){
			outputFile = new File(getOutputPath(),outputFileName_);
		}
		return outputFile;
	}

	public long getWatchInterval(){
		return getLongParameter(PARAMNAME_WATCH_INTERVAL,ICommonConstants.DEFAULT_WATCH_INTERVAL);
	}
	
	public static synchronized IOFileParameters getInstance(){
		if (instance == null){
			instance = new IOFileParameters();
		}
		return instance;
	}
}
