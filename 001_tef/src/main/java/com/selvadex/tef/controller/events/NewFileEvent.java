package com.selvadex.tef.controller.events;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class NewFileEvent {

	private String fileName;
	private byte[] content;
	
	/**
	 * Building the event consumes the file: the whole content is read into memory, then deletion
	 * is attempted and its result ignored. A file that ends before its length is not deleted.
	 */
	public NewFileEvent(File pNewFile) throws IOException{
		fileName = pNewFile.getName();
		content = readContent(pNewFile);
		pNewFile.delete();
	}
	
	private byte[] readContent(File pFile) throws IOException{
		FileInputStream fis_ = null;
		
		long fileSize_ = pFile.length();
		// A byte array is limited to int size, so larger files are rejected with an IOException.
		if(fileSize_ <= Integer.MAX_VALUE){
			int fileSizeInt_ = (int) fileSize_;
			byte[] answer_ = new byte[fileSizeInt_];
			try{
				fis_ = new FileInputStream(pFile);
				new DataInputStream(fis_).readFully(answer_);
				return answer_;
			}finally{
				if(fis_ != null){
					try {
						fis_.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			throw new IOException("File too large: :" + pFile.getAbsolutePath());
		}
	}
	
	public byte[] getContent() {
		return content;
	}
	
	public String getFileName() {
		return fileName;
	}

}
