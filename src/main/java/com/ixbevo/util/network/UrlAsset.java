/*
 * UrlAsset keeps one remote HTTP resource in a local Data holder, which is either in memory or a
 * file, and can fall back to an optional backup file. download, refresh and requestHead start
 * Downloader tasks on an executor the caller supplies. The Downloader calls back through the
 * DownloaderDelegate methods, which update error, header and availability state and fire events to
 * listeners. Timed refreshes run on one shared scheduled thread, and retries are posted to the
 * main thread. Readers look for content in memory first, then the local file, then the backup
 * file.
 */
package com.ixbevo.util.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.ixbevo.util.Data;
import com.ixbevo.util.Executor;
import com.ixbevo.util.GsonUtil;
import com.ixbevo.util.IOUtil;
import com.ixbevo.util.ImageUtil;
import com.ixbevo.util.Log;
import com.ixbevo.util.Ref;
import com.ixbevo.util.ThreadUtil;
import com.ixbevo.util.event.ListenerRefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;

public class UrlAsset implements Downloader.DownloaderDelegate {

	/**
	 * Tag used by all four log helpers, which prefix every message with the URL and the optional
	 * asset description.
	 */
	private static final String TAG = "HKEJ";

	/**
	 * Hook for checking downloaded content; an exception thrown here passes back to the Downloader
	 * through downloaderValidateData, which is called only for the main download.
	 */
	public interface UrlAssetDelegate {
		void urlAssetValidateData(UrlAsset asset, Data data) throws Exception;
	}

	/**
	 * Event names sent through fireEvent: EventHead carries the HEAD response,
	 * EventDataAvailabilityChange carries a Boolean, and EventProgress carries the shared
	 * progressInfo.
	 */
	public static final String EventHead = "EventHead";
	public static final String EventDataAvailabilityChange = "EventDataAvailabilityChange";
	public static final String EventProgress = "EventProgress";

	/**
	 * These limits are static and mutable, so a change affects the retry timing of every instance.
	 */
	public static int MaxRetry = 3;
	public static long MaxRetryDelay = 20 * 1000;
	public static long MinRetryDelay = 1000;

	protected final Data data = new Data();
	/**
	 * Set by refresh so that the next setDataAvailable call fires its event even when availability
	 * has not changed.
	 */
	protected boolean dataInvalidated = false;
	protected boolean dataAvailable;

	protected String method;
	protected URL url;
	protected List<NameValuePair> parameters;

	/**
	 * Only the identity of these two fields tells a HEAD callback apart from a download callback;
	 * a non-null value means that request is in flight.
	 */
	protected Downloader headRequest;
	protected Downloader downloader;
	protected boolean downloading;
	protected IOUtil.HttpResponse headResponse;
	protected Map<String, List<String>> responseHeaders;
	protected SimpleDateFormat httpDateFormater;
	/**
	 * Comes from the local file's modification time or from the latest refresh call, and is the
	 * reference time for the interval-based refresh methods.
	 */
	protected Date lastRefreshDate;
	protected Runnable refreshTask;
	protected ScheduledFuture<?> refreshFuture;
	protected File backupFile;

	protected Exception error;
	protected int errorCount;
	protected long retryDelay;

	protected Object model;
	protected String assetDescription;

	public final Ref<UrlAssetDelegate> delegate = new Ref<UrlAssetDelegate>();
	public final ListenerRefs<UrlAsset> listeners = new ListenerRefs<UrlAsset>();

	/**
	 * One object is reused for every progress event, so a listener that keeps the values must copy
	 * them.
	 */
	protected final ProgressInfo progressInfo = new ProgressInfo();
	/**
	 * Posted by retry; it forces a download on the app's download executor, whatever executor
	 * started the failed attempt.
	 */
	protected Runnable retryTask = new Runnable() {
		@Override public void run() {
			download(true, Executor.getDownloadExecutor());
		};
	};

	// region static methods and fields
	public static UrlAsset createWithUrlAndLocalFile(UrlAssetDelegate delegate, URL url, File localFile) {
		return new UrlAsset(delegate, url, localFile, null);
	}

	public static UrlAsset createWithUrlAndLocalFile(UrlAssetDelegate delegate, URL url, File localFile, File backupFile) {
		return new UrlAsset(delegate, url, localFile, backupFile);
	}

	private static ScheduledThreadPoolExecutor scheduledThreadPoolExecutor;

	/**
	 * Created lazily with a single thread shared by all instances, so scheduled refreshes from
	 * different assets run one after another.
	 */
	public static ScheduledThreadPoolExecutor getScheduledThreadPoolExecutor() {
		if (scheduledThreadPoolExecutor == null) {
			synchronized (UrlAsset.class) {
				if (scheduledThreadPoolExecutor == null) {
					scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
				}
			}
		}
		return scheduledThreadPoolExecutor;
	}
	// endregion

	public UrlAsset() {

	}

	/**
	 * backupFile is assigned before setLocalFile because setLocalFile checks availability, and
	 * that check counts the backup file.
	 */
	public UrlAsset(UrlAssetDelegate delegate, URL url, File localFile, File backupFile) {
		this.delegate.setWeak(delegate);
		setUrl(url);
		this.backupFile = backupFile;
		setLocalFile(localFile);
	}

	public File getLocalFile() {
		return data.getFile();
	}

	public File getBackupFile() {
		return backupFile;
	}

	public boolean backupFileExists() {
		return backupFile != null && backupFile.isFile();
	}

	public void setBackupFile(File backupFile) {
		this.backupFile = backupFile;
		detectDataAvailability();
	}

	/**
	 * Returns the first source found: memory, then the local file, then the backup file, or null
	 * when none has content.
	 */
	public byte[] getData() throws IOException {
		byte[] result = null;
		if (data.inMemory()) {
			result = data.getBytes();
		} else if (data.onDisk()) {
			result = IOUtil.read(data.getFile());
		} else if (backupFileExists()) {
			result = IOUtil.read(backupFile);
		}
		return result;
	}

	public void setData(byte[] bytes) {
		data.setBytes(bytes);
		detectDataAvailability();
	}

	/**
	 * 
	 * @return the file holding the data, or <code>null</code> if the data is in memory or unavailable.
	 */
	public File getDataFile() {
		File result = null;
		// In-memory content gives null here even when a local file is also set.
		if (!data.inMemory()) {
			if (data.onDisk()) {
				result = data.getFile();
			} else if (backupFileExists()) {
				result = backupFile;
			}
		}
		return result;
	}

	/**
	 * 
	 * @return byte[] of the image, or null if the content cannot be read or decoded as an image.
	 */
	public byte[] getImageData() {
		byte[] result = null;
		try {
			// When getData returns null, the length access throws a NullPointerException, which
			// the catch below turns into a null result.
			byte[] data = getData();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				result = data;
			}
		} catch (Exception e) {

		}
		return result;
	}

	public UrlAssetDelegate getDelegate() {
		return delegate == null ? null : delegate.get();
	}

	public long getDownloadedBytesLength() {
		// While a download runs, this reports the Downloader's running count; afterwards it
		// reports the content length stored in Data.
		return downloader != null ? downloader.getDownloadedBytesLength() : data.getContentLength();
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		boolean old = this.downloading;
		this.downloading = downloading;
		// Listeners get the old and new values as a key-value event on the main thread.
		listeners.fireKvoEventOnMainThread(this, "downloading", old, downloading);
	}

	public Exception getError() {
		return error;
	}

	public IOUtil.HttpResponse getHeadResponse() {
		return headResponse;
	}

	protected void fireEvent(String event, Object userData) {
		listeners.fire(this, event, userData);
	}

	public InputStream getInputStream() {
		// Falls back to opening the backup file; the caller owns the returned stream and must
		// close it.
		InputStream result = data.getInputStream();
		if (result == null && backupFileExists()) {
			try {
				result = new FileInputStream(backupFile);
			} catch (FileNotFoundException e) {

			}
		}
		return result;
	}

	public Map<String, Object> getJson() {
		Map<String, Object> result = data.readJson();
		if (result == null && backupFileExists()) {
			result = GsonUtil.toMapOrNull(backupFile);
		}
		return result;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public URL getUrl() {
		return url;
	}

	public List<NameValuePair> getParameters() {
		return parameters;
	}

	public void setParameters(List<NameValuePair> parameters) {
		this.parameters = parameters;
	}

	public boolean isDataAvailable() {
		return dataAvailable;
	}

	public Object getModel() {
		return model;
	}

	public void setModel(Object model) {
		this.model = model;
	}

	public void setLocalFile(File localFile) {
		data.setFile(localFile);
		// A modification time of 0 means the time is unknown, so lastRefreshDate stays null and
		// interval logic treats the data as never refreshed.
		if (localFile != null && localFile.isFile()) {
			long time = localFile.lastModified();
			lastRefreshDate = time > 0 ? new Date(time) : null;
		} else {
			lastRefreshDate = null;
		}
		detectDataAvailability();
	}

	public boolean localFileExists() {
		return data.onDisk();
	}

	public synchronized boolean detectDataAvailability() {
		boolean result = data.hasContent() || backupFileExists();
		setDataAvailable(result);
		return result;
	}

	public void setAssetDescription(String assetDescription) {
		this.assetDescription = assetDescription;
	}

	public String getAssetDescription() {
		return assetDescription;
	}

	private void setDataAvailable(boolean dataAvailable) {
		logInfo("Data is " + (dataAvailable ? "available" : "unavailable") + (dataInvalidated ? ", was invalidated" : ""));
		// Fires only when the value changes or after a refresh. For example, a refresh that
		// succeeds while data was already available still fires, because dataInvalidated is true.
		if (dataInvalidated || this.dataAvailable != dataAvailable) {
			dataInvalidated = false;
			this.dataAvailable = dataAvailable;
			fireEvent(EventDataAvailabilityChange, dataAvailable);
		}
	}

	public synchronized boolean clearLocalFile() {
		boolean result = true;
		// Returns true when no file is set or the file is absent, since there is nothing to
		// delete.
		if (data.getFile() != null) {
			if (data.getFile().isFile()) {
				result = data.getFile().delete();
			}
		}
		return result;
	}

	public synchronized void cancelRetry() {
		ThreadUtil.unpostOnMainThread(retryTask);
	}

	public synchronized void clearError() {
		errorCount = 0;
		error = null;
		cancelRetry();
	}

	public synchronized void download(boolean force, final ThreadPoolExecutor es) {
		// With force false, availability is checked only after the other conditions pass, and that
		// check can itself fire an availability event. Existing data then blocks the download.
		if (downloader == null && this.url != null && es != null && (force || !detectDataAvailability())) {
			setDownloading(true);
			// The Downloader writes straight into this asset's Data, so readers can see partial
			// content while it runs.
			downloader = new Downloader(method, url, parameters, data);
			downloader.delegate.setWeak(this);
			es.execute(downloader);
		}
	}

	@Override
	public void downloaderDidFinish(Downloader downloader) {
		// Callbacks from a Downloader that has since been cancelled and replaced match neither
		// field and are ignored.
		if (this.downloader == downloader) {
			this.downloader = null;
			setDownloading(false);
			responseHeaders = downloader.getResponseHeaders();
			boolean successful = downloader.isSuccessful();
			boolean cancelled = downloader.isCancelled();
			if (successful) {
				logInfo("Download successful");
			} else if (cancelled) {
				logInfo("Download cancelled");
			} else {
				logError("Download failed", downloader.getError());
			}
			// A cancelled download leaves the earlier error and availability unchanged.
			if (!cancelled) {
				this.error = downloader.getError();
				// Availability follows the success flag directly, without re-checking the local or
				// backup file.
				setDataAvailable(successful);
			}

		} else if (headRequest == downloader) {
			logInfo("Head request returned");
			headRequest = null;
			responseHeaders = downloader.getResponseHeaders();
			headResponse = downloader.getResponse();
			fireEvent(EventHead, headResponse);
		}
	}

	@Override
	public void downloaderValidateData(Downloader downloader, Data data) throws Exception {
		if (this.downloader == downloader) {
			UrlAssetDelegate delegate = getDelegate();
			if (delegate != null) {
				delegate.urlAssetValidateData(this, data);
			}
		}
	}

	@Override
	public void downloaderOnProgress(Downloader downloader, long newData, long totalDownloaded, long contentLength) {
		if (downloader == this.downloader) {
			progressInfo.newArrival = newData;
			progressInfo.totalTransferred = totalDownloaded;
			progressInfo.contentLength = contentLength;
			fireEvent(EventProgress, progressInfo);
		}
	}

	public synchronized void refresh(final ThreadPoolExecutor es) {
		cancelRetry();
		// lastRefreshDate is set when the request starts, not when it finishes, so the next
		// interval is measured from this call.
		dataInvalidated = true;
		lastRefreshDate = new Date();
		download(true, es);
	}

	/**
	 * 
	 * @param initialDelay
	 *            If < 0, it will take into consideration the age of local file.
	 */
	public synchronized void refreshAtInterval(long interval, long initialDelay, final boolean repeat, final ThreadPoolExecutor es) {
		cancelScheduledRefresh();
		long delay = initialDelay;
		// Example: with interval 60000, a file refreshed 45000 ms ago gives a delay of 15000,
		// while one refreshed 70000 ms ago, or never, gives 0.
		if (initialDelay < 0) {
			long ellapsed = 0;
			if (lastRefreshDate != null) {
				ellapsed = System.currentTimeMillis() - lastRefreshDate.getTime();
				delay = interval - ellapsed;
				if (delay < 0) {
					delay = 0;
				}
			} else {
				delay = 0;
			}
		}
		ScheduledThreadPoolExecutor ses = getScheduledThreadPoolExecutor();
		if (refreshTask != null) {
			ses.remove(refreshTask);
		}
		refreshTask = new Runnable() {
			@Override
			public void run() {
				// Runs on the scheduler thread; refresh is synchronized, so it waits for any other
				// synchronized call on this asset.
				refresh(es);
				if (!repeat) {
					refreshTask = null;
				}
			}
		};
		if (repeat) {
			logInfo("Refreshing at " + new Date(System.currentTimeMillis() + delay) + " interval " + interval / 1000 + "s");
			// With a fixed delay, each run starts an interval after the previous run ends. refresh
			// only submits the download, so the gap is close to the interval.
			refreshFuture = ses.scheduleWithFixedDelay(refreshTask, delay, interval, TimeUnit.MILLISECONDS);
		} else {
			logInfo("Refreshing at " + new Date(System.currentTimeMillis() + delay));
			refreshFuture = ses.schedule(refreshTask, delay, TimeUnit.MILLISECONDS);
		}
	}

	public synchronized void cancelScheduledRefresh() {
		if (refreshTask != null) {
			logInfo("Cancelling refresh");
			// The executor queues its own wrapper of the task, so the future is what is cancelled.
			refreshFuture.cancel(false);
			refreshTask = null;
		}
	}

	public synchronized void refreshIfTimeIntervalSinceLastRefreshExceeds(long timeIntervalSinceLastRefresh, final ThreadPoolExecutor es) {
		// Uses the last refresh date rather than the Last-Modified header.
		boolean refresh = true;
		// Example: with a threshold of 300000 and a last refresh 200000 ms ago, no forced refresh
		// happens, but missing data still triggers one below.
		if (lastRefreshDate != null && System.currentTimeMillis() - lastRefreshDate.getTime() <= timeIntervalSinceLastRefresh) {
			refresh = false;
		}
		if (refresh) {
			refresh(es);
		} else {
			detectDataAvailability();
			if (!isDataAvailable()) {
				refresh(es);
			}
		}
	}

	public synchronized void destroy() {
		// The delegate and listeners are cleared first, so the cancellations that follow notify no
		// one.
		delegate.setNull();
		listeners.clear();
		cancelScheduledRefresh();
		cancelDownload();
	}

	public synchronized void cancelDownload() {
		if (downloader != null) {
			// Setting the field to null afterwards means the cancelled Downloader's final callback
			// matches nothing in downloaderDidFinish.
			downloader.cancel();
			downloader = null;
		}
	}

	public synchronized boolean requestHead(final ThreadPoolExecutor es) {
		boolean result = false;
		// The HEAD Downloader gets null Data, so no body is stored, and only one HEAD request can
		// be outstanding at a time.
		if (headRequest == null && url != null && es != null) {
			headRequest = new Downloader("HEAD", url, parameters, null);
			headRequest.delegate.setWeak(this);
			es.execute(headRequest);
			result = true;
		}
		return result;
	}

	public Bitmap getImage() {
		try {
			// Decodes from Data first and uses the backup file only when that gives null. Decoding
			// errors are logged and give null.
			Bitmap result = data.readImage();
			if (result != null) {
				return result;
			} else if (backupFileExists()) {
				return ImageUtil.decodeImage(backupFile, true);
			}
		} catch (Exception e) {
			logError("Failed to decode image", e);
		}
		return null;
	}

	/**
	 * Convenience method for setting image in image view
	 */
	public void setImage(ImageView imageView) {
		if (imageView != null) {
			// A file is handed to the view as a URI so it can load it directly; otherwise the
			// bitmap is decoded here.
			File file = getDataFile();
			if (file != null) {
				imageView.setImageURI(Uri.fromFile(file));
			} else {
				imageView.setImageBitmap(getImage());
			}
		}
	}

	public boolean isImage() {
		// Uses the backup file only when Data has no content, and gives false when neither exists.
		return data.hasContent() ? data.isImage() : backupFileExists() ? ImageUtil.isImage(backupFile) : false;
	}

	/**
	 * The delay grows by 10% per call and is clamped between MinRetryDelay and MaxRetryDelay:
	 * starting from 0 it goes 1000, 1100, 1210 ms and so on, up to 20000 ms. The check uses <=, so
	 * a count equal to MaxRetry still schedules one more retry. Each retry counts as an error, and
	 * downloads again once its delay has passed.
	 */
	public void retry() {
		if (errorCount <= MaxRetry) {
			errorCount++;
			retryDelay = (long) Math.max(MinRetryDelay, Math.min(retryDelay * 1.1, MaxRetryDelay));
			ThreadUtil.postOnMainThreadDelayed(retryTask, retryDelay);
		}
	}

	public String getResponseHeader(String headerName) {
		String result = null;
		if (responseHeaders != null) {
			List<String> values = responseHeaders.get(headerName);
			if (values != null && values.size() != 0) {
				result = values.get(values.size() - 1); // last value may be the latest
			}
		}
		return result;
	}

	/**
	 * 
	 * @return the Last-Modified response header as milliseconds since the epoch, or 0 if it is absent or invalid.
	 */
	public long getLastModified() {
		long result = 0;
		String value = getResponseHeader("Last-Modified");
		if (value != null) {
			// Built lazily in the HTTP date layout, with Locale.US so that English day and month
			// names parse whatever the device locale is.
			if (httpDateFormater == null) {
				synchronized (this) {
					httpDateFormater = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
				}
			}
			Date date;
			try {
				date = httpDateFormater.parse(value);
				result = date.getTime();
			} catch (ParseException e) {
				logWarning("Invalid last-modified header value: " + value);
			}
		}
		return result;
	}

	public String which() {
		// Names the source getData would read, in the same order, and falls back to the URL or the
		// text null.
		String result = "null";
		if (data.inMemory()) {
			result = "memory";
		} else if (data.onDisk()) {
			result = data.getFile().toString();
		} else if (backupFileExists()) {
			result = backupFile.toString();
		} else if (url != null) {
			result = url.toString();
		}
		return result;
	}

	protected void logInfo(String message) {
		Log.i(TAG, ">>> URL " + url + " " + (assetDescription == null ? "" : assetDescription + " ") + message);
	}

	protected void logWarning(String message) {
		Log.w(TAG, ">>> URL " + url + " " + (assetDescription == null ? "" : assetDescription + " ") + message);
	}

	protected void logVerbose(String message) {
		Log.v(TAG, ">>> URL " + url + " " + (assetDescription == null ? "" : assetDescription + " ") + message);
	}

	protected void logError(String message, Exception e) {
		Log.e(TAG, ">>> URL " + url + " " + (assetDescription == null ? "" : assetDescription + " ") + message, e);
	}

	/**
	 * Mutable payload for EventProgress, filled by downloaderOnProgress before each event.
	 */
	public static class ProgressInfo {

		/**
		 * Delta bytes since last update
		 */
		public long newArrival;

		/**
		 * Total bytes transferred
		 */
		public long totalTransferred;

		/**
		 * Reported content length
		 */
		public long contentLength;

	}
}
