/*
 * Runs a resumable download on a daemon thread. download() finds or inserts the url's
 * fileDownloading row, asks for the remaining bytes with a Range header and writes them into the
 * file from the stored offset, updating the row and posting a percent after every chunk. pause()
 * and continued() share this object's monitor with the read loop, which blocks after a chunk while
 * paused. When the loop ends normally, a runnable on the handler's thread removes the url from the
 * shared lists and deletes its row.
 */
package com.galvimex.muldownloadtest.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galvimex.muldownloadtest.AppConstants;
import com.galvimex.muldownloadtest.MyHandler;
import com.galvimex.muldownloadtest.bean.DBHelper;
import com.galvimex.muldownloadtest.listener.DownloadListener;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 下载任务: downloads a url to /mnt/sdcard/drarator/<filename>, going on from the bytes that its
 * fileDownloading row already holds, and keeps that row current. The url stays in
 * AppConstants.listUrl until the file is complete; its progress goes to MyHandler.
 */
public class Async implements DownloadListener {

	private static final String SAVE_PATH = "/mnt/sdcard/drarator/";

	private String filename;
	private HashMap<String, String> dataMap;
	private Context context;
	private ListView listView;
	private String url;
	/**
	 * Guarded by this object's monitor: it is read through isPaused and in the wait loop, and
	 * written only by the synchronized pause and continued.
	 */
	private boolean paused = false;
	private MyHandler myHandler = new MyHandler();

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setDataMap(HashMap<String, String> dataMap) {
		this.dataMap = dataMap;
	}

	public HashMap<String, String> getDataMap() {
		return dataMap;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public synchronized boolean isPaused() {
		return paused;
	}

	public synchronized void pause() {
		paused = true;
	}

	public synchronized void continued() {
		paused = false;
		// Wakes the download thread blocked in wait() inside download()'s loop, which then sees
		// paused false and reads on.
		notifyAll();
	}

	public void execute(String url) {
		this.url = url;
		// Running the same url again leaves only one entry for it in listUrl.
		if (!AppConstants.listUrl.contains(url)) {
			AppConstants.listUrl.add(url);
		}
		Thread thread = new Thread() {
			public void run() {
				download();
			}
		};
		// A daemon thread does not keep the process alive once other threads have ended.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * 下载进度: arg1 the percent, obj the url, as MyHandler reads them.
	 */
	public void onDownload(int percent) {
		myHandler.obtainMessage(0, percent, 0, url).sendToTarget();
	}

	private void download() {
		final DBHelper dbHelper = new DBHelper(context);
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String[] args = new String[] { url };
			long downloadBytes = 0;
			Cursor cursor = db.rawQuery("SELECT downloadBytes, fileName FROM fileDownloading WHERE downloadUrl=?", args);
			if (cursor.moveToFirst()) {
				downloadBytes = cursor.getLong(0);
				// A name the caller set wins. A resume started without setFilename reuses the name
				// stored in the row.
				if (filename == null) {
					filename = cursor.getString(1);
				}
			} else {
				// On a first download dataMap must already be set, or dataMap.get throws and the
				// task ends in the catch below.
				ContentValues values = new ContentValues();
				values.put("name", dataMap.get("name"));
				values.put("downloadUrl", url);
				values.put("fileName", filename);
				values.put("savePath", SAVE_PATH);
				values.put("downloadBytes", 0);
				values.put("totalBytes", 0);
				values.put("downloadStatus", 0);
				db.insert("fileDownloading", null, values);
			}
			cursor.close();

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (downloadBytes > 0) {
				conn.setRequestProperty("Range", "bytes=" + downloadBytes + "-");
			}
			// A server that ignores Range answers 200 with the whole file, so the offset falls
			// back to 0 and the file is written again from its start. A fresh download also takes
			// this branch.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				downloadBytes = 0;
			}
			// The content length counts only the bytes still to come: 300 stored plus a 206 of 700
			// bytes gives 1000.
			long totalBytes = downloadBytes + conn.getContentLength();
			new File(SAVE_PATH).mkdirs();
			RandomAccessFile out = new RandomAccessFile(new File(SAVE_PATH, filename), "rw");
			// Cuts off any bytes past the offset, such as the tail of an earlier run, once the
			// offset has been reset to 0.
			out.setLength(downloadBytes);
			out.seek(downloadBytes);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[512];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
				downloadBytes += length;
				ContentValues values = new ContentValues();
				values.put("downloadBytes", downloadBytes);
				values.put("totalBytes", totalBytes);
				// Stores 1 when pause() was called before this chunk was recorded.
				values.put("downloadStatus", isPaused() ? 1 : 0);
				db.update("fileDownloading", values, "downloadUrl=?", args);
				// The math is done in long before the cast: 500 of 1000 bytes gives 50000 / 1000 =
				// 50.
				onDownload((int) (downloadBytes * 100 / totalBytes));
				// A pause takes effect only between chunks. wait() releases the monitor, so
				// continued() can get in and notify.
				synchronized (this) {
					while (paused) {
						wait();
					}
				}
			}
			in.close();
			out.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Returning here skips the completion step, so the url stays in listUrl and its row
			// keeps the bytes counted so far; a later execute resumes from there.
			return;
		}
		// 下载完成: on the UI thread, so the views that read listUrl see one state.
		myHandler.post(new Runnable() {
			public void run() {
				AppConstants.listUrl.remove(url);
				AppConstants.mapTask.remove(url);
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// With the row gone, a later execute of this url starts again from byte 0.
				db.delete("fileDownloading", "downloadUrl=?", new String[] { url });
				db.close();
				// The list view is optional; without it nothing is refreshed.
				if (listView != null) {
					((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
			}
		});
	}
}
