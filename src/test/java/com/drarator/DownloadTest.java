package com.drarator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bookserver.BookServer;

import com.drarator.commons.BookRoomUtil;
import com.drarator.ui.BookDetailActivity;
import com.galvimex.muldownloadtest.AppConstants;
import com.galvimex.muldownloadtest.adapter.DownloadListAdapter;
import com.galvimex.muldownloadtest.bean.DBHelper;
import com.galvimex.muldownloadtest.task.Async;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.HashMap;

import net.evrilio.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Trial downloads and the download task, against the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends StoreTestBase {

	static final String BOOK_URL = "http://book.example/citybookcms/upload/a1f3c9_book";

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** downloadBytes and totalBytes of the url's fileDownloading row, or null. */
	static long[] row(String url) {
		SQLiteDatabase db = new DBHelper(context()).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT downloadBytes, totalBytes FROM fileDownloading WHERE downloadUrl=?", new String[] { url });
		long[] row = cursor.moveToFirst() ? new long[] { cursor.getLong(0), cursor.getLong(1) } : null;
		cursor.close();
		db.close();
		return row;
	}

	/** A download as BookRoomUtil.doHis starts one, held by a pause before it starts. */
	static Async pausedDownload(String name, String url, String filename) {
		row(url); // the database is made at the start, before any download
		Async task = new Async();
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("name", name);
		dataMap.put("url", url);
		task.setFilename(filename);
		task.setDataMap(dataMap);
		task.setContext(context());
		AppConstants.mapTask.put(url, task);
		task.pause();
		task.execute(url);
		waitUntil(() -> row(url) != null && row(url)[0] > 0);
		return task;
	}

	private static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		String text = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return text;
	}

	@Test
	public void trialDownloadTellsTheServerAndSavesTheTrialPart() throws Exception {
		BookDetailActivity detail = bookDetail("101");
		detail.findViewById(R.id.downbutton).performClick();
		waitForToast("开始下载文件,您可以到书房中进行查看！");
		assertEquals("a1f3c9", BookRoomUtil.getbooklist().get(0).get("book_randomid"));
		waitForDownload("a1f3c9.txt");
		waitUntil(() -> BookServer.limitCount("101") == 1);
		String trial = fetch("http://book.example/citybookcms/upload/a1f3c9_limit");
		assertEquals(trial, read("a1f3c9.txt"));
		assertTrue(fetch(BOOK_URL).length() > trial.length());

		detail.findViewById(R.id.downbutton).performClick();
		waitForToast("本书已经下载,您可以到书房中进行查看！");
		assertEquals(1, BookRoomUtil.getbooklist().size());
	}

	@Test
	public void downloadKeepsItsRowPausesContinuesAndGoesOnFromTheStoredBytes() throws Exception {
		Async task = pausedDownload("The Lighthouse Keeper", BOOK_URL, "a1f3c9.txt");
		long[] paused = row(BOOK_URL);
		Thread.sleep(300);
		assertEquals(paused[0], row(BOOK_URL)[0]);
		assertTrue(paused[0] < paused[1]);
		assertEquals(paused[0], file("a1f3c9.txt").length());
		assertTrue(AppConstants.listUrl.contains(BOOK_URL));

		task.continued();
		waitUntil(() -> !AppConstants.listUrl.contains(BOOK_URL));
		String book = fetch(BOOK_URL);
		assertEquals(book, read("a1f3c9.txt"));
		assertNull(row(BOOK_URL));
		assertFalse(AppConstants.mapTask.containsKey(BOOK_URL));

		// after a restart: a row that holds 100 bytes, and a new task that names no file
		ContentValues values = new ContentValues();
		values.put("name", "The Lighthouse Keeper");
		values.put("downloadUrl", BOOK_URL);
		values.put("fileName", "a1f3c9.txt");
		values.put("downloadBytes", 100);
		SQLiteDatabase db = new DBHelper(context()).getWritableDatabase();
		db.insert("fileDownloading", null, values);
		db.close();
		String marked = new String(new char[100]).replace('\0', 'x');
		RandomAccessFile partial = new RandomAccessFile(file("a1f3c9.txt"), "rw");
		partial.setLength(100);
		partial.write(marked.getBytes("UTF-8"));
		partial.close();
		Async again = new Async();
		again.setDataMap(task.getDataMap());
		again.setContext(context());
		again.execute(BOOK_URL);
		waitUntil(() -> !AppConstants.listUrl.contains(BOOK_URL));
		assertEquals(marked + book.substring(100), read("a1f3c9.txt"));
		assertNull(row(BOOK_URL));
	}

	@Test
	public void downloadListShowsProgressPausesAndResumes() throws Exception {
		final Async task = pausedDownload("The Lighthouse Keeper", BOOK_URL, "a1f3c9.txt");
		ListView listView = new ListView(context());
		final DownloadListAdapter adapter = new DownloadListAdapter(context(), listView);
		listView.setAdapter(adapter);
		View row = adapter.getView(0, null, listView);
		assertEquals("The Lighthouse Keeper", text(row, R.id.book_name));
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnResume).getVisibility());

		row.findViewById(R.id.btnResume).performClick();
		assertNotSame(task, AppConstants.mapTask.get(BOOK_URL));
		final TextView progress = (TextView) row.findViewById(R.id.tvProgress);
		waitUntil(() -> adapter.getCount() == 0);
		assertEquals("100%", progress.getText().toString());
		assertEquals(fetch(BOOK_URL).length(), file("a1f3c9.txt").length());
		assertTrue(task.isPaused());
	}

	@Test
	public void aRowViewReusedForAnotherDownloadShowsThatDownloadOnly() throws Exception {
		Async paused = pausedDownload("The Lighthouse Keeper", BOOK_URL, "a1f3c9.txt");
		String otherUrl = "http://book.example/citybookcms/upload/a9d3f6_book";
		Async running = pausedDownload("Counting Stars", otherUrl, "a9d3f6.txt");
		ListView listView = new ListView(context());
		DownloadListAdapter adapter = new DownloadListAdapter(context(), listView);
		listView.setAdapter(adapter);
		View row = adapter.getView(0, null, listView);
		running.continued();
		assertSame(row, adapter.getView(1, row, listView));
		assertEquals("Counting Stars", text(row, R.id.book_name));
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnPause).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.btnResume).getVisibility());

		waitUntil(() -> !AppConstants.listUrl.contains(otherUrl));
		String shown = text(row, R.id.tvProgress);
		paused.onDownload(40);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, text(row, R.id.tvProgress));
	}

	@Test
	public void startRequeuesTheUnfinishedTrialDownloads() throws Exception {
		saveBook("101");
		final String url = "http://book.example/citybookcms/upload/a1f3c9_limit";
		pausedDownload("The Lighthouse Keeper", url, "a1f3c9.txt");
		// as after a restart of the app
		AppConstants.listUrl.clear();
		AppConstants.mapTask.clear();

		startIndex();
		waitUntil(() -> row(url) == null);
		assertEquals(fetch(url), read("a1f3c9.txt"));
	}
}
