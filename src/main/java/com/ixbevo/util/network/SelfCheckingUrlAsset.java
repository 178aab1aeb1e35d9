/*
 * Keeps a local, versioned copy of content fetched from a URL and re-checks the server for newer
 * versions. checkStatus decides what to do next: if the current version's content file is missing,
 * it extracts from a backup file and then downloads, or waits for connectivity; otherwise it sends
 * a HEAD request. The overridden fireEvent reacts to a finished download by calling extract, which
 * unzips or copies the data into the folder for version+1 and persists the new version and
 * last-modified time. It also reacts to HEAD results by comparing last-modified times and
 * rescheduling checkTask, while a connectivity observer resumes any work deferred while offline.
 */
package com.ixbevo.util.network;

import com.ixbevo.util.DelayedRunnable;
import com.ixbevo.util.Executor;
import com.ixbevo.util.GsonUtil;
import com.ixbevo.util.IOUtil;
import com.ixbevo.util.MathUtil;
import com.ixbevo.util.Network;
import com.ixbevo.util.NotificationCenter;
import com.ixbevo.util.PersistentKeyValueStore;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class SelfCheckingUrlAsset extends UrlAsset {

  // properties
  protected String zipPassword;
  protected File workFolder;
  protected String localFileName;
  protected long checkInterval;
  protected long checkIntervalVariance;
  protected boolean inflatable;
  private boolean checkingHead;
  /**
   * Persists "version" and "lastMod" to meta.json in workFolder, and is loaded once in the
   * constructor.
   */
  protected final PersistentKeyValueStore metaDataStore;
  protected boolean contentReady;
  /**
   * Set by checkStatus while offline, then consumed by networkObserver once a connection returns.
   */
  private boolean checkWhenConnected;
  private boolean isExtractingFromBackup;
  boolean loadWhenConnected;
  /**
   * Set last in the constructor; fireEvent skips extraction until it is true, so an availability
   * event raised during construction does not start extraction.
   */
  private boolean initFinished;


  // events
  public static final String EventNewVersionAvailable = "EventNewVersionAvailable";
  public static final String EventContentReady = "EventContentReady";


  // constructor
  public SelfCheckingUrlAsset (UrlAssetDelegate delegate, File workFolder, String localFileName
    , URL url, File backupFile, boolean inflatable) {
    // The download target is download.bin inside workFolder, separate from the versioned Contents
    // tree.
    super (delegate, url, new File(workFolder, "download.bin"), backupFile);
    this.workFolder = workFolder;
    this.localFileName = localFileName;
    this.inflatable = inflatable;
    this.metaDataStore = new PersistentKeyValueStore(getMetaDataFile(), null);
    this.metaDataStore.load();

    // Instance field initializers have already run by this point, so networkObserver is non-null
    // when it is registered.
    setObservesNetworkStatusChanges(true);
    initFinished = true;
  }


  // properties
  public String getZipPassword() {
    return zipPassword;
  }

  public void setZipPassword(String zipPassword) {
    this.zipPassword = zipPassword;
  }


  protected void setContentReady (boolean r) {
    contentReady = r;
    if (r) {
      logInfo("Content is ready");
      fireEvent(EventContentReady, null);
    }
  }

  public boolean isContentReady() {
    return contentReady;
  }


  public PersistentKeyValueStore getMetaDataStore() {
    return metaDataStore;
  }

  public long getVersionLastModified() {
    return metaDataStore.getLong("lastMod", 0L);
  }

  public void setVersionLastModified(long lastMod) {
    metaDataStore.put("lastMod", lastMod);
  }

  public int getVersion() {
    return metaDataStore.getInt("version", 0);
  }

  public void setVersion(int ver) {
    metaDataStore.put("version", ver);
  }


  // status
  public synchronized void checkStatus() {
    // Cancels any pending timed check so a direct call and a scheduled one do not both run.
    this.checkTask.unpost();

    File contentFile = getContentFile();
    // Readiness means the content file exists under the current version folder, e.g.
    // Contents/0/localFileName on first run.
    setContentReady(contentFile.isFile());

    if (!contentReady) {
      // check for backups
      if (backupFileExists()) {
        // Marks the extraction as coming from a backup so extract suppresses
        // EventNewVersionAvailable.
        isExtractingFromBackup = true;
        extract();
        isExtractingFromBackup = false;
      }

      // Runs whether or not the backup extraction succeeded, so a fresh download still follows a
      // backup install.
      if (!isDownloading()) {
        if (Network.isConnected()) {
          logInfo("Downloading from server");
          refresh(Executor.getDownloadExecutor());
        } else {
          loadWhenConnected = true;
        }
      }
    } else {
      if (Network.isConnected()) {
        if (!checkingHead) {
          logInfo("Checking for new version");
          // Stores requestHead's result, so a request that was not started leaves the flag false
          // and a later call can retry.
          checkingHead = requestHead(Executor.getDownloadExecutor());
        }
      } else {
        this.checkWhenConnected = true;
      }
    }
  }

  public synchronized void clearAll() {
    clearContent();
    if (workFolder != null) {
      IOUtil.deleteFile(workFolder);
    }
  }

  public synchronized void clearContent() {
    clearLocalFile();

    File dir = getContentRootFolder();
    if (dir != null) {
      IOUtil.deleteFile(dir);
    }

    dir = getExtractionFolder();
    if (dir != null) {
      IOUtil.deleteFile(dir);
    }

    // Resetting to 0 makes the next install go to folder 1 and makes any positive server
    // last-modified time count as new.
    setVersionLastModified(0);
    setVersion(0);
    metaDataStore.save();
  }

  @Override
  public synchronized void destroy () {
    super.destroy();

    this.checkTask.unpost();
  }

  private synchronized void extract() {
    InputStream is = null;
    try {
      int ver = getVersion();
      // Each install goes to a new folder, e.g. version 3 extracts into Contents/4, and the old
      // folder is not removed here.
      int newVer = ver + 1;

      boolean success = false;
      if (this.inflatable) {
        // create the folder in temp place
        File extDir = getExtractionFolder();
        logInfo("Extracting contents to " + extDir);

        // Source priority is in-memory data, then the downloaded file, then the backup file; with
        // none of them present, success stays false.
        if (this.data.inMemory()) {
          success = IOUtil.unzip4j(this.data.getInputStream(), extDir, this.zipPassword);
        } else if (this.data.onDisk()) {
          success = IOUtil.unzip4j(this.data.getFile(), extDir, this.zipPassword);
        } else if (backupFile.isFile()) {
          success = IOUtil.unzip4j(this.backupFile, extDir, this.zipPassword);
        }

        if (success) {

          // move it to working place
          File destDir = getContentFolder(newVer);
          File parent = destDir.getParentFile();
          if (!parent.isDirectory() && !parent.mkdirs()) {
            logWarning("Failed to create folder " + parent);
          }

          logVerbose("Moving contents to " + destDir);
          // Tries a rename first; if that fails, it copies instead and treats the copy as a
          // success.
          success = extDir.renameTo(destDir);
          if (!success) {
            logWarning("Failed to move folder " + extDir + " to " + destDir + ", trying to copy to it");
            IOUtil.copyFileOrDir(extDir, destDir);
            success = true;
          }
        } else {
          logError("Error extracting contents!", null);
        }

        // The temporary Inflate folder is deleted whether or not extraction succeeded.
        IOUtil.deleteFile(extDir);
      } else {
        // copy it over
        is = getInputStream();
        File destFile = getContentFile(newVer);
        logInfo("Moving contents to " + destFile);
        IOUtil.write(destFile, is, true);
        success = true;
      }

      if (success) {
        // Stored alongside the version so later HEAD results can be compared against it.
        long lastMod = getLastModified();
        this.setVersion(newVer);
        this.setVersionLastModified(lastMod);
        metaDataStore.save();
        if (!isExtractingFromBackup) {
          logInfo("New version available");
          fireEvent(EventNewVersionAvailable, null);
        }
      }
    } catch (Exception ex) {
      logError("Error extracting / copying downloaded content", ex);
    } finally {

      if (is != null) {
        try {
          is.close();
        } catch (Exception ex) {
        }
      }

      // Drops the downloaded copy and recomputes readiness from the current version on both
      // success and failure.
      clearLocalFile();

      File file = getContentFile();
      setContentReady(file != null && file.isFile());
    }
  }

  @Override
  protected void fireEvent (String event, Object info) {
    // A data-availability change with data present means a download finished, so it is installed
    // immediately.
    if ("EventDataAvailabilityChange".equals(event)) {
      if (isDataAvailable() && initFinished) {
        // download finished
        extract();
      }
    } else if ("EventHead".equals(event)) {
      if (checkingHead) {
        checkingHead = false;

        long lastMod = getLastModified();
        // Without a Last-Modified value there is nothing to compare, so the code only schedules
        // the next check.
        if (lastMod == 0L) {
          logWarning("No last modified date!");

          scheduleCheck();
        } else {
          long verLastMod = getVersionLastModified();
          // Example: stored 1000 and server 2000 calls refresh to download again; stored 2000 and
          // server 2000 is "Not modified".
          if (lastMod > verLastMod) {
            logInfo("New version detected");

            refresh(Executor.getDownloadExecutor());
          } else {
            logInfo("Not modified");
          }
          scheduleCheck();
        }
      }
    }

    // Every event, including the ones handled above, still reaches the superclass.
    super.fireEvent(event, info);
  }

  public File getContentFile() {
    File dir = getContentFolder();
    return new File(dir, localFileName);
  }

  public File getContentFile(int version) {
    File dir = getContentFolder(version);
    return new File(dir, localFileName);
  }

  public File getContentFile(String subPath) {
    File dir = getContentFolder();
    return new File(dir, subPath);
  }

  public File getContentFolder() {
    int ver = getVersion();
    return getContentFolder(ver);
  }

  public File getContentFolder(int version) {
    // The folder name is the decimal version, e.g. version 2 gives Contents/2.
    return new File(getContentRootFolder(), ""+version);
  }

  public File getContentRootFolder() {
    return new File (workFolder, "Contents");
  }

  public File getExtractionFolder() {
    return new File (workFolder, "Inflate");
  }

  @Override
  public Map<String, Object> getJson() {
    // Parses the current version's content file as JSON into a map.
    return GsonUtil.toMapOrNull(getContentFile());
  }

  public File getMetaDataFile() {
    return new File(workFolder, "meta.json");
  }


  // schedule
  protected final DelayedRunnable checkTask = new DelayedRunnable() {
    @Override
    public void main() {
      checkStatus();
    }
  };

  public boolean hasContents() {
    File contentFile = getContentFile();
    return contentFile.isFile();
  }

  public void scheduleCheck() {
    // Intervals at or below 10 s disable periodic checks and cancel any pending one.
    long minInterval = 10000L;
    if (checkInterval > minInterval) {
      long delay = checkInterval;
      if (checkIntervalVariance != 0) {
        // Example: interval 60000 and variance 5000 give a delay between 55000 and 65000; interval
        // 12000 with an offset of -5000 gives 7000, which is raised to 10000.
        delay += MathUtil.randomLong(-checkIntervalVariance, checkIntervalVariance);
        if (delay < minInterval) {
          delay = minInterval; // minimum value
        }
      }
      logInfo("Scheduling to check after " + (delay / 1000L) + " seconds.");
      checkTask.postOnMainThreadDelayed(delay);
    } else {
      if (checkTask.isScheduled()) {
        logInfo("Cancelling scheduled check");
      }
      checkTask.unpost();
    }
  }

  public void setCheckInterval (long checkInterval, long checkIntervalVariance) {
    this.checkInterval = checkInterval;
    this.checkIntervalVariance = checkIntervalVariance;
    scheduleCheck();
  }


  // network
  private final NotificationCenter.NotificationObserver networkObserver = new NotificationCenter.NotificationObserver() {
    @Override
    public boolean observeNotification (String notificationName, Object source, Object info) {
      if (Network.isConnected()) {
        // A pending download takes priority and also clears the pending check, because the
        // download replaces the content that the check would test.
        if (loadWhenConnected) {
          loadWhenConnected = false;
          checkWhenConnected = false;

          refresh(Executor.getDownloadExecutor());
        }
        if (checkWhenConnected) {
          checkWhenConnected = false;

          checkStatus();
        }
      }

      // Returns false for every notification.
      return false;
    }
  };

  public void setObservesNetworkStatusChanges(boolean v) {
    if (v) {
      // The registration is weak, so the observer stays alive only through the networkObserver
      // field.
      NotificationCenter.getDefaultNotificationCenter().addWeakObserver("android.net.conn.CONNECTIVITY_CHANGE", networkObserver);
    } else {
      NotificationCenter.getDefaultNotificationCenter().removeObserver(networkObserver, "android.net.conn.CONNECTIVITY_CHANGE");
    }
  }
}
