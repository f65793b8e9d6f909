/*
 * Each execute call runs one download on a new thread, optionally behind an indeterminate progress
 * dialog, and reports through FileDownloaderCallback. The worker thread only writes the file. The
 * dialog dismissal and the callback are posted to the main looper, so UI code in the callback runs
 * on the UI thread.
 */
package it.alessio.Utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import it.weblink.ascomsaronnoadr.R;

//Scarica url in path (creando le cartelle) e passa path (null se fallisce) a onTaskComplete sul thread principale
public class FileDownloader {

	private Context ctx;
	private FileDownloaderCallback<String> callback;
	private String url, path;
	private boolean mostraProgresso;
	private ProgressDialog progressDialog;

	public FileDownloader(Context ctx, FileDownloaderCallback<String> callback, String url, String path, boolean mostraProgresso) {
		this.ctx = ctx;
		this.callback = callback;
		this.url = url;
		this.path = path;
		this.mostraProgresso = mostraProgresso;
	}

	public void execute() {
		if (mostraProgresso)
			progressDialog = ProgressDialog.show(ctx, null, ctx.getString(R.string.util_download_in_corso), true);
		new Thread() {
			@Override
			public void run() {
				// The callback gets the target path only when scarica returned true, otherwise
				// null.
				final String risultato = scarica() ? path : null;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// progressDialog stays null when mostraProgresso is false, so nothing is
						// dismissed.
						if (progressDialog != null)
							progressDialog.dismiss();
						callback.onTaskComplete(risultato);
					}
				});
			}
		}.start();
	}

	private boolean scarica() {
		File file = new File(path);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
			InputStream in = conn.getInputStream();
			// Parent folders are created only after the connection has returned a body stream, so
			// a failed request leaves no new folders.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int letti;
			while ((letti = in.read(buffer)) != -1)
				out.write(buffer, 0, letti);
			out.close();
			in.close();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			//niente file a metà: ActivityBrands aprirebbe quello
			file.delete();
			return false;
		}
	}
}
