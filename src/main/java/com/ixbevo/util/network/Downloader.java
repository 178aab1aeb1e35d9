/*
 * Downloader fetches a URL into a temporary file through IOUtil.download, reporting progress and
 * cancellation through a callback. When the body matters, it lets the delegate validate the bytes
 * and then hands the file to the destination Data. download returns the result and records any
 * error through didDownload. run stores that result and then notifies the delegate. The cancelled
 * flag is shared with the progress callback, which IOUtil polls during the transfer.
 */
package com.ixbevo.util.network;

import com.ixbevo.util.Data;
import com.ixbevo.util.IOUtil;
import com.ixbevo.util.Log;
import com.ixbevo.util.Ref;
import com.ixbevo.util.Storage;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class Downloader implements Runnable {
	/**
	 * The progress and validate callbacks run on the thread that calls download. A validator
	 * rejects the data by throwing.
	 */
	public static interface DownloaderDelegate {
		void downloaderDidFinish(Downloader downloader);

		void downloaderOnProgress(Downloader downloader, long length, long totalTransferred, long contentLength);

		void downloaderValidateData(Downloader downloader, Data data) throws Exception;
	}

	private static final String TAG = "HKEJ";

	private long downloadedBytesLength;
	private Exception error;
	private IOUtil.HttpResponse response;
	/**
	 * Volatile, so a cancel from another thread is seen by the thread polling isCancelled.
	 */
	private volatile boolean cancelled = false;
	public final Ref<DownloaderDelegate> delegate = new Ref<DownloaderDelegate>();
	private final IOUtil.ProgressCallback progressCallback = new IOUtil.ProgressCallback() {
		// Stays -1 until onStart reports the expected length and is passed to every progress
		// callback as is.
		long contentLength = -1;

		@Override
		public boolean isCancelled() {
			return cancelled;
		}

		@Override
		public void onProgress(long length, long totalTransferred) {
			// The running total is kept so getDownloadedBytesLength can report it while the
			// transfer is in progress.
			downloadedBytesLength = totalTransferred;

			DownloaderDelegate del = delegate.get();
			if (del != null) {
				del.downloaderOnProgress(Downloader.this, length, totalTransferred, contentLength);
			}
		}

		@Override
		public void onStart(long expectedLength) {
			contentLength = expectedLength;
		}
	};
	private boolean successful = false;

	private String method;
	private List<NameValuePair> parameters;
	private Data destination;
	private URL url;

	public Downloader(String method, URL url, List<NameValuePair> parameters, Data destination) {
		super();

		// A null destination is replaced with a new Data, so the hand-over step always has a
		// target.
		if (destination == null) {
			destination = new Data();
		}

		this.method = method;
		this.url = url;
		this.parameters = parameters;
		this.destination = destination;
	}

	public void cancel() {
		this.cancelled = true;
	}

	/**
	 * Returns true only on success, which also clears error. On failure a given exception is
	 * stored, and if there is none an uncancelled run gets "Unknown error". A cancelled run with
	 * no exception leaves error as it was.
	 */
	private boolean didDownload(boolean success, Exception error) {
		boolean result = false;

		if (success) {
			result = true;
			this.error = null;
		} else if (error != null) {
			this.error = error;
		} else if (!this.cancelled) {
			this.error = new Exception("Unknown error");
		}

		return result;
	}

	/**
	 * Returns true only when download, validation and hand-over all succeed, or, for HEAD, when
	 * the request completes uncancelled.
	 */
	public boolean download() {
		// The finally block deletes this file unless it has been handed to the destination.
		File tmpFile = Storage.getTempFile(null, null);
		if (tmpFile == null) {
			return didDownload(false, new Exception("!!! Failed to allocate a temporary file"));
		}

		boolean tmpFileSaved = false;
		try {
			String method = this.method;
			// A null method defaults to GET.
			if (method == null) {
				method = "GET";
			}

			// A HEAD response has no body, so validation and copying are skipped and the finally
			// block discards the temporary file.
			boolean isHead = "HEAD".compareToIgnoreCase(method) == 0;

			// Download ========================================
			{
				boolean cancelled;
				try {
					Log.i(TAG, ">>> URL " + this.url + " " + method + ": Downloading");
					this.response = IOUtil.download(method, this.url, null, this.parameters, new Data(tmpFile), 1, this.progressCallback);
					// This local shadows the field and takes its value from the response, since
					// IOUtil reports cancellation there.
					cancelled = this.response.cancelled;
				} catch (Exception e) {
					Log.e(TAG, "!!! URL " + this.url + " " + method + ": Download failed", e);
					return didDownload(false, e);
				}

				if (cancelled) {
					Log.i(TAG, ">>> URL " + this.url + " " + method + ": Download cancelled");
					// Passing a null error lets didDownload treat a cancellation differently from
					// a failure.
					return didDownload(false, null);
				}

				Log.i(TAG, ">>> URL " + this.url + " " + method + ": Download finished");
			}

			// Validate data ===================================
			if (!isHead) {
				try {
					DownloaderDelegate del = this.delegate.get();
					if (del != null) {
						del.downloaderValidateData(this, new Data(tmpFile));
					}
				} catch (Exception e) {
					Log.e(TAG, "!!! URL " + this.url + " " + method + ": Data validation failed", e);
					return didDownload(false, e);
				}
			}

			if (!isHead) {
				// Copy data ======================================
				try {
					// After a successful hand-over the response exposes the destination as its
					// data, and tmpFileSaved stops the finally block from deleting the file.
					this.destination.handOverFrom(tmpFile);
					if (this.response != null) {
						this.response.data = this.destination;
					}

					tmpFileSaved = true;
				} catch (IOException e) {
					Log.e(TAG, "!!! URL " + this.url + " " + method + ": Failed to copy data", e);
					return didDownload(false, e);
				}
			}

			return didDownload(true, null);
		} finally {
			if (!tmpFileSaved) {
				tmpFile.delete();
			}
		}
	}

	public long getDownloadedBytesLength() {
		return downloadedBytesLength;
	}

	public Exception getError() {
		return error;
	}

	public String getMethod() {
		return method;
	}

	public List<NameValuePair> getParameters() {
		return parameters;
	}

	public IOUtil.HttpResponse getResponse() {
		return response;
	}

	public Map<String, List<String>> getResponseHeaders() {
		return this.response == null ? null : this.response.headers;
	}

	public boolean isCancelled() {
		return this.cancelled;
	}

	public boolean isSuccessful() {
		return successful;
	}

	@Override
	public void run() {
		// successful is set before the delegate is told, so downloaderDidFinish can read
		// isSuccessful and getError.
		this.successful = this.download();

		DownloaderDelegate del = this.delegate.get();
		if (del != null) {
			del.downloaderDidFinish(this);
		}
	}

	/**
	 * Package-private, unlike cancel, and able to clear the flag as well as set it.
	 */
	void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setParameters(List<NameValuePair> parameters) {
		this.parameters = parameters;
	}

}
