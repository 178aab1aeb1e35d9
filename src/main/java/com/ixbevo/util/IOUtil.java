package com.ixbevo.util;

import com.ixbevo.express.exception.NoNetworkException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.http.NameValuePair;

public class IOUtil {
	private static final String TAG = "HKEJ";

	public static class HttpResponse {
		public Data data;
		public int status;
		public URL url;
		public Map<String, List<String>> headers;
		public boolean cancelled;

		public HttpResponse(URL url) {
			super();
			this.url = url;
		}

		public String debugInfo() {
			StringBuilder buf = new StringBuilder();
			buf.append("URL: ").append(url);
			if (headers != null) {
				for (Map.Entry<String, List<String>> e : headers.entrySet()) {
					buf.append("Header ").append(e.getKey()).append(": ").append(StringUtil.join(", ", e.getValue())).append("\n");
				}
			}
			return buf.toString();
		}

		public String getContentType() {
			List<String> values = getHeaderValues("Content-Type");
			return values == null || values.size() == 0 ? null : values.get(values.size() - 1);
		}

		public List<String> getHeaderValues(String key) {
			if (headers == null) return null;
			for (Map.Entry<String, List<String>> e : headers.entrySet()) {
				if (StringUtil.equals(key, e.getKey(), true)) {
					return e.getValue();
				}
			}
			return null;
		}
	}

	public interface ProgressCallback {
		boolean isCancelled();

		void onProgress(long current, long total);

		void onStart(long total);
	}

	public static int HTTP_CONNECTION_TIMEOUT = 12000; // 12 seconds

	public static void copyFileOrDir(File s, File t) throws IOException {
		if (s.isDirectory()) {
			if (!t.exists()) {
				t.mkdirs();
			}
			String[] files = s.list();
			for (int i = 0; i < files.length; ++i) {
				String file = files[i];
				copyFileOrDir(new File(s, file), new File(t, file));
			}
		} else {
			Log.d(TAG, "Moving " + s + " to " + t);
			InputStream in = new FileInputStream(s);
			OutputStream out;
			try {
				out = new FileOutputStream(t);
			} catch (IOException e) {
				in.close();
				throw e;
			}
			try {
				transfer(in, out);
			} finally {
				try {
					in.close();
				} catch (Exception e) {
					Log.e(TAG, "Failed to close file: " + s, e);
				}
				try {
					out.close();
				} catch (Exception e) {
					Log.e(TAG, "Failed to close file: " + t, e);
				}
			}
		}
	}

	private static void checkInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry outside of destination: " + target);
		}
	}

	public static void createDirectory(String dest) {
		File f = new File(dest);
		if (!f.isDirectory())
			f.mkdirs();
	}

	/**
	 * Deletes the file or directory (with all contents).
	 * @param file File to be deleted
	 * @return true if success
	 */
	public static boolean deleteFile(File file) {
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				String[] children = file.list();
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteFile(new File(file, children[i]));
					if (!success)
						return false;
				}
			}
			return file.delete();
		}
		return true;
	}

	public static void deleteFolderContents(File folder) {
		if (folder != null && folder.isDirectory()) {
			String[] children = folder.list();
			if (children != null) {
				for (String child : children) {
					File f = new File(folder, child);
					deleteFile(f);
				}
			}
		}
	}

	/**
	 * Downloads the content from the source URL and saves to the destination.
	 * <br/>
	 * The source URL can have the following schemes: <br/>
	 * - http <br/>
	 * - https <br/>
	 * - file <br/>
	 * - bundle ("bundle://idx.js") <br/>
	 * @param method GET/POST/HEAD
	 * @param source Source URL.
	 * @param headers Additional headers to be added
	 * @param parameters Parameters of the request
	 * @param destination Destination of the content
	 * @param retries Maximum number of trials
	 * @param progress Progress callback, may be null
	 * @return Returns the HTTP response
	 * @throws Exception Throws exceptions if request fails
	 */
	public static HttpResponse download(String method, URL source, Map<String, String> headers, List<NameValuePair> parameters, Data destination, int retries, ProgressCallback progress) throws Exception {
		if (source == null) {
			throw new InvalidParameterException("URL must be specified");
		}
		HttpResponse ret = new HttpResponse(source);
		// Assigns the destination object to the return object
		ret.data = destination;
		// Ensure the parent folder exists
		if (destination != null && destination.file != null) {
			File dir = destination.file.getParentFile();
			dir.mkdirs();
		}
		int trial = 0;
		Exception lastEx = null;
		if ("bundle".equals(source.getProtocol())) {
			/* If the scheme is "bundle", we read from the assets */
			Storage.readAsset(source.getPath(), destination, progress);
		} else if ("file".equals(source.getProtocol())) {
			/* If the scheme is "file", we just read from the file */
			String path = source.getPath();
			if (path.startsWith("/android_asset/")) {
				path = path.substring("/android_asset/".length());
				Storage.readAsset(path, destination, progress);
			} else if (destination != null) {
				destination.copyContent(new File(path), progress);
			}
		} else {
			if (method == null) {
				method = "GET";
			}
			if (!"POST".equalsIgnoreCase(method) && parameters != null) {
				// If the method is not POST but we have parameters to be sent, we need to encode them to the URL
				source = HttpUtil.appendParameters(source, parameters);
			}
			while (trial++ < retries) {
				if (!Network.isConnected()) {
					throw new NoNetworkException();
				}
				try {
					HttpURLConnection con = (HttpURLConnection) source.openConnection();
					con.setConnectTimeout(HTTP_CONNECTION_TIMEOUT);
					con.setRequestMethod(method);
					if (headers != null) {
						for (Map.Entry<String, String> e : headers.entrySet()) {
							con.setRequestProperty(e.getKey(), e.getValue());
						}
					}
					if ("POST".equalsIgnoreCase(method) && parameters != null && parameters.size() > 0) {
						if (headers == null || !headers.containsKey("Content-Type")) {
							con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						}
						HttpUtil.post(con, parameters);
					} else if ("HEAD".equalsIgnoreCase(method)) {
						// Turn the compression off for HEAD requests unless the caller set Accept-Encoding.
						if (headers == null || !headers.containsKey("Accept-Encoding")) {
							con.setRequestProperty("Accept-Encoding", "");
						}
					}
					con.connect();
					ret.status = con.getResponseCode();
					ret.headers = con.getHeaderFields();
					if (ret.status < 200 || ret.status > 399) {
						throw new Exception("Error HTTP response: " + ret.status + ". " + ret.debugInfo());
					}
					if (destination != null && !"HEAD".equalsIgnoreCase(method)) {
						destination.copyContent(con, progress);
					}
					lastEx = null;
				} catch (Exception e) {
					Log.e(TAG, "Failed to download " + source + " " + (trial < retries ? ". Retrying (" + trial + "/" + retries + ")" : ". Giving up. Response: " + ret.debugInfo()), e);
					lastEx = e;
				}
				ret.cancelled = progress != null && progress.isCancelled();
				if (ret.cancelled || lastEx == null) {
					break;
				}
			}
		}
		if (!ret.cancelled && lastEx != null) {
			throw new Exception("Failed to download " + source + " with " + trial + " trials.", lastEx);
		}
		return ret;
	}

	/**
	 * Reads an input stream with UTF-8 encoding
	 */
	public static String read(InputStream inStream) throws IOException {
		return read(inStream, "UTF-8");
	}

	/**
	 * Reads an input stream with given encoding
	 */
	public static String read(InputStream inStream, String charsetName) throws IOException {
		if (inStream == null) {
			return null;
		}
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buflen = new byte[10000];
		int len = inStream.read(buflen);
		while (len >= 0) {
			bout.write(buflen, 0, len);
			len = inStream.read(buflen);
		}
		return bout.toString(charsetName);
	}

	/**
	 * Reads the file into a byte array
	 * @throws IOException
	 */
	public static byte[] read(File file) throws IOException {
		byte[] ret = null;
		FileInputStream is = new FileInputStream(file);
		try {
			ret = IOUtil.toBytes(is);
		} finally {
			is.close();
		}
		return ret;
	}

	public static byte[] toBytes(InputStream is, IOUtil.ProgressCallback progress) throws IOException {
		byte[] ret = null;
		if (is != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				transfer(is, baos, progress);
				ret = baos.toByteArray();
			} finally {
				baos.close();
			}
		}
		return ret;
	}

	public static byte[] toBytes(InputStream is) throws IOException {
		byte[] ret = null;
		if (is != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				transfer(is, baos);
				ret = baos.toByteArray();
			} finally {
				baos.close();
			}
		}
		return ret;
	}

	/**
	 * Transfers the data from the input stream to the output stream.
	 * @param in Input stream
	 * @param out Output stream
	 * @return number of bytes transferred
	 * @throws IOException
	 */
	public static int transfer(InputStream in, OutputStream out, ProgressCallback progress) throws IOException {
		int total = 0;
		if (in != null && out != null) {
			byte[] buf = new byte[1 << 16];
			int read = 0;
			synchronized (in) {
				if (progress != null && progress.isCancelled()) {
					return total;
				}
				while ((read = in.read(buf)) >= 0) {
					out.write(buf, 0, read);
					total += read;
					if (progress != null) {
						if (progress.isCancelled()) {
							// Aborted
							return total;
						}
						progress.onProgress(read, total);
					}
				}
			}
			out.flush();
		}
		return total;
	}

	/**
	 * Transfers the data from the input stream to the output stream.
	 * @param in Input stream
	 * @param out Output stream
	 * @return number of bytes transferred
	 * @throws IOException
	 */
	public static int transfer(InputStream in, OutputStream out) throws IOException {
		int total = 0;
		if (in != null && out != null) {
			byte[] buf = new byte[1 << 16];
			int read = 0;
			synchronized (in) {
				while ((read = in.read(buf)) >= 0) {
					out.write(buf, 0, read);
					total += read;
				}
			}
			out.flush();
		}
		return total;
	}

	public static boolean unzip(String zipFile, String location) {
		try {
			FileInputStream fin = new FileInputStream(zipFile);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			File base = new File(location + "x").getAbsoluteFile().getParentFile();
			while ((ze = zin.getNextEntry()) != null) {
				Log.d("Unzipping " + ze.getName());
				checkInside(base, new File(location + ze.getName()));
				if (ze.isDirectory()) {
					createDirectory(location + ze.getName());
					continue;
				}
				FileOutputStream fout = new FileOutputStream(location + ze.getName());
				int ich = zin.read();
				while (ich != -1) {
					fout.write(ich);
					ich = zin.read();
				}
				zin.closeEntry();
				fout.close();
			}
			zin.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean unzip(InputStream zipInput, File destination) {
		boolean ret = true;
		if (zipInput == null || destination == null) {
			ret = false;
		} else {
			if (!destination.isDirectory()) {
				destination.mkdirs();
			}
			try {
				ZipInputStream zin = new ZipInputStream(zipInput);
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					File unzipped = new File(destination, ze.getName());
					checkInside(destination, unzipped);
					Log.v(TAG, "Unzipping " + ze.getName() + " to " + unzipped);
					if (ze.isDirectory()) {
						if (!unzipped.isDirectory()) {
							unzipped.mkdirs();
						}
						continue;
					}
					write(unzipped, zin, true);
					zin.closeEntry();
				}
				zin.close();
			} catch (Exception e) {
				Log.e(TAG, "Unzip exception", e);
				ret = false;
			}
		}
		return ret;
	}

	public static boolean unzip4j(File source, File destination, String password) {
		boolean ret = false;
		if (source != null && source.isFile() && destination != null) {
			if (!destination.isDirectory()) {
				destination.mkdirs();
			}
			try {
				ZipFile zipFile = new ZipFile(source);

				/* If zip file is password protected then set the password */
				if (zipFile.isEncrypted()) {
					zipFile.setPassword(password);
				}

				zipFile.extractAll(destination.toString());
				ret = true;
			} catch (ZipException ex) {
				Log.e(TAG, "Unzip exception", ex);
			}
		}
		return ret;
	}

	public static boolean unzip4j(InputStream zipInput, File destination, String password) {
		boolean ret = false;
		if (password == null) {
			// Fall back to use the simple unzip
			ret = unzip(zipInput, destination);
		} else if (zipInput != null && destination != null) {
			if (!destination.isDirectory()) {
				destination.mkdirs();
			}
			File out = Storage.getTempFile("unzip", "enc");
			try {
				write(out, zipInput, null);
			} catch (IOException ioEx) {
				Log.e(TAG, "Failed write to temp file: " + out, ioEx);
				return ret;
			} finally {
				try {
					zipInput.close();
				} catch (IOException ioe) {
					Log.e(TAG, "Failed to close zip input stream", ioe);
				}
			}
			try {
				ret = unzip4j(out, destination, password);
			} finally {
				out.delete();
			}
		} 
		return ret;
	}

	/**
	 * Writes the bytes to the file
	 * @param file Output file
	 * @param bytes Output data
	 * @param createUntilSuccess Create the parent directory if it does not exist
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	public static void write(File file, byte[] bytes, boolean createUntilSuccess) throws UnsupportedEncodingException, IOException {
		if (bytes == null) {
			bytes = new byte[] {};
		}
		File parent = file.getParentFile();
		if (!parent.isDirectory() && createUntilSuccess) {
			if (!parent.mkdirs()) {
				throw new IOException("Could not create directory: " + parent);
			}
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(bytes);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ioEx) {
					Log.e(TAG, "Failed to close file: " + file, ioEx);
				}
			}
		}
	}

	public static int write(File file, InputStream in, boolean createUntilSuccess) throws IOException {
		int ret = 0;
		if (file != null && in != null) {
			File parent = file.getParentFile();
			if (!parent.isDirectory() && createUntilSuccess) {
				if (!parent.mkdirs()) {
					throw new IOException("Could not create directory: " + parent);
				}
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				ret = IOUtil.transfer(in, out);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ioEx) {
						Log.e(TAG, "Failed to close file: " + file, ioEx);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Writes the input stream inputStream to the destination
	 * @param destination Target file for writing
	 * @param inputStream Source of content
	 * @throws IOException
	 */
	public static void write(File destination, InputStream inputStream, ProgressCallback progress) throws IOException {
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(destination);
			IOUtil.transfer(inputStream, outStream, progress);
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException ioEx) {
					Log.e(TAG, "Failed to close file: " + destination, ioEx);
				}
			}
		}
	}

	/**
	 * An wrapper function for IOUtil#write(File, byte[], boolean)
	 * @param file Output file
	 * @param text Output text, which will be converted to bytes in UTF-8
	 * @param createUntilSuccess Create the parent directory if it does not exist
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	public static void write(File file, String text, boolean createUntilSuccess) throws UnsupportedEncodingException, IOException {
		if (file != null) {
			IOUtil.write(file, text == null ? null : text.getBytes("UTF-8"), createUntilSuccess);
		}
	}
}
