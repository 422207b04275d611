/*
 * Covers the bookroom tab: saved books shown as covers three to a row and as a list, a paused
 * download shown over its cover and then resumed, opening txt and pdf books in their readers,
 * deleting by long press, and exit. Books are added with saveBook and read back through
 * BookRoomUtil.getbooklist. A reader launch is checked as the next started intent.
 */
package com.drarator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralaren.document.ViewerPreferences;
import com.drarator.commons.BookRoomUtil;
import com.drarator.ui.BookRoomActivity;
import com.drarator.ui.CloseAppManager;
import com.drarator.ui.IndexActivity;
import com.drarator.ui.LoginActivity;
import com.galvimex.muldownloadtest.DownloadItemView;
import com.galvimex.muldownloadtest.task.Async;

import java.io.File;
import java.time.Duration;

import net.evrilio.app.R;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.vudroid.pdfdroid.PdfViewerActivity;

/** The bookroom tab: shelf, list, download progress, opening and deleting books, and exit. */
@RunWith(RobolectricTestRunner.class)
public class BookroomTest extends StoreTestBase {

	private static BookRoomActivity bookroom() {
		IndexActivity index = startIndex();
		// The fifth tab button shows the bookroom.
		index.findViewById(R.id.btnModule5).performClick();
		return (BookRoomActivity) tab(index);
	}

	/** The frame of the i-th cover on the shelf, three to a row. */
	private static ViewGroup cover(BookRoomActivity room, int i) {
		LinearLayout shelf = (LinearLayout) room.findViewById(R.id.layout);
		// Cover i sits in row i / 3 at column i % 3; for example, cover 4 is row 1, column 1.
		return (ViewGroup) ((ViewGroup) shelf.getChildAt(i / 3)).getChildAt(i % 3);
	}

	private static ImageView coverImage(BookRoomActivity room, int i) {
		// The image is the first child of the frame's first child.
		return (ImageView) ((ViewGroup) cover(room, i).getChildAt(0)).getChildAt(0);
	}

	private static View listRow(BookRoomActivity room, int i) {
		ListView listView = (ListView) room.findViewById(R.id.listview);
		return listView.getAdapter().getView(i, null, listView);
	}

	@Test
	public void shelfShowsThreeCoversARowAndSwitchesToTheList() {
		for (String id : new String[] { "101", "102", "201", "301" }) {
			saveBook(id);
		}
		BookRoomActivity room = bookroom();
		LinearLayout shelf = (LinearLayout) room.findViewById(R.id.layout);
		// Four books make one full row of 3 and a second row of 1.
		assertEquals(2, shelf.getChildCount());
		assertEquals(3, ((ViewGroup) shelf.getChildAt(0)).getChildCount());
		assertEquals(1, ((ViewGroup) shelf.getChildAt(1)).getChildCount());

		// imageview2 switches to the list on a plain background; imageview1 switches back to the
		// shelf.
		room.findViewById(R.id.imageview2).performClick();
		assertEquals(View.VISIBLE, room.findViewById(R.id.listviewlayout).getVisibility());
		assertEquals(View.GONE, room.findViewById(R.id.scrollview).getVisibility());
		assertEquals(R.drawable.blank_bg, resId(room.findViewById(R.id.bookroom).getBackground()));
		assertEquals(4, ((ListView) room.findViewById(R.id.listview)).getAdapter().getCount());
		room.findViewById(R.id.imageview1).performClick();
		assertEquals(View.GONE, room.findViewById(R.id.listviewlayout).getVisibility());
		assertEquals(View.VISIBLE, room.findViewById(R.id.scrollview).getVisibility());
		assertEquals(R.drawable.bookroombg, resId(room.findViewById(R.id.bookroom).getBackground()));
	}

	@Test
	public void shelfShowsTheTrialsProgressThenOpensTheBook() {
		saveBook("101");
		Async task = DownloadTest.pausedDownload("The Lighthouse Keeper", "http://book.example/citybookcms/upload/a1f3c9_limit", "a1f3c9.txt");
		final BookRoomActivity room = bookroom();
		// While the book is downloading, its frame holds a second child, the progress item, and
		// the cover takes no clicks.
		assertEquals(2, cover(room, 0).getChildCount());
		assertFalse(coverImage(room, 0).hasOnClickListeners());
		DownloadItemView item = (DownloadItemView) cover(room, 0).getChildAt(1);
		final TextView percent = (TextView) item.findViewById(R.id.tvProgress);
		waitUntil(() -> percent.getText().length() > 0);
		// A two-digit percent from 10 to 99 shows the download stopped partway.
		assertTrue(percent.getText().toString(), percent.getText().toString().matches("[1-9][0-9]%"));
		assertEquals(View.VISIBLE, item.findViewById(R.id.btnResume).getVisibility());

		item.findViewById(R.id.btnResume).performClick();
		assertFalse(task.isPaused());
		// Once the download ends, the bookroom screen finishes and a new index screen is started.
		waitUntil(room::isFinishing);
		assertEquals("100%", percent.getText().toString());
		IndexActivity rebuilt = open(IndexActivity.class);
		BookRoomActivity again = (BookRoomActivity) tab(rebuilt);
		// After the download only the cover is left, and a click on it opens the book.
		assertEquals(1, cover(again, 0).getChildCount());
		coverImage(again, 0).performClick();
		Intent reader = nextStarted();
		assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
		assertEquals("/mnt/sdcard/drarator/a1f3c9.txt", reader.getStringExtra("BookPath"));
	}

	@Test
	public void pdfBooksOpenInThePdfViewerAndAreKeptAsRecent() {
		saveBook("201");
		BookRoomActivity room = bookroom();
		coverImage(room, 0).performClick();
		Intent viewer = nextStarted();
		assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
		Uri salt = Uri.fromFile(new File("/mnt/sdcard/drarator/d4a9b7.pdf"));
		// A pdf book opens in the pdf viewer, with the file Uri as the intent's data.
		assertEquals(salt, viewer.getData());

		saveBook("303");
		room = bookroom();
		room.findViewById(R.id.imageview2).performClick();
		// The row is picked by book id, since the list follows whatever order getbooklist returns.
		int weather = "b5e7c2".equals(BookRoomUtil.getbooklist().get(0).get("book_randomid")) ? 0 : 1;
		listRow(room, weather).performClick();
		Uri weatherUri = Uri.fromFile(new File("/mnt/sdcard/drarator/b5e7c2.pdf"));
		assertEquals(weatherUri, nextStarted().getData());
		ViewerPreferences recent = new ViewerPreferences(RuntimeEnvironment.getApplication());
		// Opening a book puts it first in the recent list, newest ahead of older ones.
		assertEquals(weatherUri, recent.getRecent().get(0));
		assertEquals(salt, recent.getRecent().get(1));
	}

	/** The finger held on the view past the long-press time, then lifted. */
	private static void longPress(View view) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Waits past the long-press timeout, so the long click fires before the finger is lifted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// the press was taken as a long press only: no book was opened
		assertNull(nextStarted());
	}

	private static void confirmDelete() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除本书吗？", shadowOf(dialog).getMessage());
		// The negative button confirms the delete.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void longPressAsksThenDeletesTheBook() {
		saveBook("101");
		saveBook("102");
		String first = BookRoomUtil.getbooklist().get(0).get("book_name");
		BookRoomActivity room = bookroom();
		longPress(coverImage(room, 0));
		confirmDelete();
		assertEquals(1, BookRoomUtil.getbooklist().size());
		// The book that was listed first is the one deleted.
		assertFalse(first.equals(BookRoomUtil.getbooklist().get(0).get("book_name")));
		// After a delete a new index screen is started, and its shelf has a single row.
		BookRoomActivity rebuilt = (BookRoomActivity) tab(open(IndexActivity.class));
		assertEquals(1, ((ViewGroup) rebuilt.findViewById(R.id.layout)).getChildCount());

		rebuilt.findViewById(R.id.imageview2).performClick();
		// Lets the list lay out its rows, so getChildAt has a row view to press.
		shadowOf(Looper.getMainLooper()).idle();
		longPress(((ListView) rebuilt.findViewById(R.id.listview)).getChildAt(0));
		confirmDelete();
		assertTrue(BookRoomUtil.getbooklist().isEmpty());
		open(IndexActivity.class);
	}

	@Test
	public void exitAsksToConfirmAndClosesTheTrackedScreens() {
		IndexActivity index = startIndex();
		// The back key and menu item 3 both ask before exiting.
		index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定要退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Clearing the dialogs makes sure the second check sees a new dialog, not the first one.
		ShadowAlertDialog.reset();
		shadowOf(index).clickMenuItem(3);
		assertEquals("确定要退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		LoginActivity login = start(LoginActivity.class, null);
		// exit() finishes every screen registered with the manager, the tab's screen included.
		CloseAppManager.getInstance().exit();
		assertTrue(login.isFinishing());
		assertTrue(tab(index).isFinishing());
	}
}
