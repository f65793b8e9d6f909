/*
 * Receives an asynchronous task's result; FileDownloader passes the path or null.
 */
package it.alessio.Utility;

public interface FileDownloaderCallback<T> {
	void onTaskComplete(T result);
}
