/*
 * Holds content either in memory as bytes or on disk as a file, and lets callers fill it from a
 * file, stream or HTTP connection and read it back as bytes, text, JSON or a Bitmap. setBytes and
 * setFile each clear the other side, and reads prefer bytes when present. The copyContent
 * overloads funnel into the InputStream one, which writes to the file if one is set or otherwise
 * buffers into memory.
 */
package com.ixbevo.util;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public class Data {
	
	File file;
	byte[] bytes;
	
	public Data() {
	}
	
	public Data(byte[] bytes) {
		this.bytes = bytes;
	}
	
	public Data(File file) {
		this.file = file;
	}
	
	public void copyContent(File file, IOUtil.ProgressCallback progressCallback) throws IOException {
		if (file != null) {
			FileInputStream is = null;
			try {
			    is = new FileInputStream(file);
				copyContent(is, progressCallback);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception ex) {
					}
				}
			}
		}
	}
	
	public void copyContent(HttpURLConnection con, IOUtil.ProgressCallback progressCallback) throws IOException {
		InputStream is = null;
		try {
			is = con.getInputStream();
			// The length is reported through onStart before copying; HttpURLConnection gives -1
			// when the server sends no length.
			long contentLength = con.getContentLength();
			if (progressCallback != null) {
				progressCallback.onStart(contentLength);
			}
			copyContent(is, progressCallback);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
				}
			}
		}
	}
	
	/**
	 * Does not close the stream, while the File and connection overloads close their own; a null
	 * stream leaves the content as it was.
	 */
	public void copyContent(InputStream is, IOUtil.ProgressCallback progressCallback) throws IOException {
		if (is != null) { 
			if (file != null) {
				IOUtil.write(file, is, progressCallback);
			} else {
				byte[] bytes = IOUtil.toBytes(is, progressCallback);
				setBytes(bytes);
			}
		}
	}
	
	public byte[] getBytes() {
		return bytes;
	}
	
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
		file = null;
	}
	
	/**
	 * 0 when neither bytes nor an existing file is present.
	 */
	public long getContentLength() {
		return inMemory() ? bytes.length :
			onDisk() ? file.length() :
			0;
	}
	
	public File getFile() {
		return file;
	}
	
	public void setFile(File file) {
		this.file = file;
		bytes = null;
	}
	
	public InputStream getInputStream() {
		InputStream stream;
		if (bytes != null) {
			stream = new ByteArrayInputStream(bytes);
		} else if (file != null && file.isFile()) {
			try {
				stream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				stream = null;
			}
		} else {
			stream = null;
		}
		return stream;
	}
	
	/**
	 * Moves a finished source file into this Data: into the target file if set, else into memory.
	 * An existing target is deleted first, and when renameTo fails, such as across file systems,
	 * the source is copied and then deleted.
	 */
	public void handOverFrom(File sourceFile) throws IOException {
		if (sourceFile != null) {
			if (file != null) {
				if (file.isFile() && !file.delete()) {
					throw new IOException("Destination file cannot be overwritten");
				}
				File dir = file.getParentFile();
				// mkdirs returns false when the folder already exists, hence the isDirectory
				// check.
				if (!(dir.mkdirs() || dir.isDirectory())) {
					throw new IOException("Destination folder cannot be created");
				}
				if (!sourceFile.renameTo(file)) {
					IOUtil.copyFileOrDir(sourceFile, file);
					sourceFile.delete();
				}
			} else {
				// bytes is set directly because file is already null in this branch.
				bytes = IOUtil.read(sourceFile);
				sourceFile.delete();
			}
		}
	}
	
	public boolean hasContent() {
		return inMemory() || onDisk();
	}
	
    public boolean inMemory() {
        return bytes != null;
    }
    
    public boolean isImage() {
        return inMemory() ? ImageUtil.isImage(bytes) :
            onDisk() ? ImageUtil.isImage(file) :
            false;
    }
    
	public boolean onDisk() {
		return file != null && file.isFile();
	} 
	
	/**
	 * The read helpers return null on any failure or when there is no content, and close any
	 * stream they opened.
	 */
	public byte[] readBytes() {
		byte[] ret = null;
		InputStream is = null;
		try {
			is = getInputStream();
			if (is != null) {
				ret = IOUtil.toBytes(is);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	public Bitmap readImage() {
		return inMemory() ? ImageUtil.decodeData(bytes, true) :
			onDisk() ? ImageUtil.decodeImage(file, true) :
			null;
	}
	
	public Map<String, Object> readJson() {
		Map<String, Object> ret = null;
		InputStream is = null;
		try {
			is = getInputStream();
			if (is != null) {
				ret = GsonUtil.toMap(is);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	public String readString() {
		String ret = null;
		InputStream is = null;
		try {
			is = getInputStream();
			if (is != null) {
				ret = IOUtil.read(is);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
}
