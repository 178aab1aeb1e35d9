/*
 * Callbacks a download task reports to: progress percent, finished result, or failure reason.
 */
package com.ixbevo.express.util.AsyncDownloader;

public interface DownloadListener {
    void onProgressUpdate(String task_id, int percent_progress);
    void onDownloadComplete(String task_id, Object data);
    void onDownloadFailure(String task_id, String reason );
}
