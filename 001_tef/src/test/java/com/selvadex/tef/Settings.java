package com.selvadex.tef;

import com.selvadex.tef.controller.PlainDataManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * The tests run in target/testroot, on a copy of resource/: this changes that copy, never the
 * shipped files, and moves each file's modification time on so that the providers reload it.
 */
public class Settings {

	/** Sets pKey in the copy of resource/pFile; a null value removes it. */
	public static void set(String pFile, String pKey, String pValue) throws IOException {
		File file_ = new File("resource", pFile);
		Properties prop_ = new Properties();
		try (InputStream in_ = new FileInputStream(file_)) {
			prop_.load(in_);
		}
		if (pValue == null) {
			prop_.remove(pKey);
		} else {
			prop_.setProperty(pKey, pValue);
		}
		long modified_ = file_.lastModified();
		try (OutputStream out_ = new FileOutputStream(file_)) {
			prop_.store(out_, null);
		}
		file_.setLastModified(modified_ + 1000);
	}

	/** Copies the shipped resource/ files over the copy again. */
	public static void reset() throws IOException {
		File[] shipped_ = new File("../../../resource").listFiles();
		for (int i = 0; i < shipped_.length; i++) {
			File copy_ = new File("resource", shipped_[i].getName());
			long modified_ = copy_.lastModified();
			Files.copy(shipped_[i].toPath(), copy_.toPath(), StandardCopyOption.REPLACE_EXISTING);
			copy_.setLastModified(Math.max(modified_, shipped_[i].lastModified()) + 1000);
		}
	}

	/** A plain request: the values, then the LRC of everything up to the last comma. */
	public static String plainRequest(String pFunctionAndFields) {
		String message_ = pFunctionAndFields + ",";
		return message_ + String.format("%02x", new PlainDataManager().calculateLRC(message_));
	}
}
