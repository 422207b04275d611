/*
 * Browses the store through IndexActivity's tabs: recommend with its gallery and list, rank with
 * four tabs, category, search and the book detail screen. Several tests check that a screen shown
 * again reuses the text kept in DataCache instead of asking the server, and one checks how the
 * recommend screen behaves when the server is stopped. names() reads each row's book_name into one
 * string that the tests compare.
 */
package com.drarator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import bookserver.BookServer;

import com.drarator.commons.WaitProgress;
import com.drarator.http.DataCache;
import com.drarator.ui.BookDetailActivity;
import com.drarator.ui.BookRoomActivity;
import com.drarator.ui.CategoryActivity;
import com.drarator.ui.CategoryDetailActivity;
import com.drarator.ui.GuideGallery;
import com.drarator.ui.IndexActivity;
import com.drarator.ui.LoginActivity;
import com.drarator.ui.RankActivity;
import com.drarator.ui.RecommendActivity;
import com.drarator.ui.SearchActivity;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import net.evrilio.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Browsing the store from IndexActivity, against the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends StoreTestBase {

	private static ListAdapter list(Activity activity) {
		return ((ListView) activity.findViewById(R.id.listview)).getAdapter();
	}

	private static void waitForList(final Activity activity) {
		waitUntil(() -> list(activity) != null && list(activity).getCount() > 0);
	}

	/** The book_name of each row, header views left out. */
	private static String names(Activity activity) {
		ListView listView = (ListView) activity.findViewById(R.id.listview);
		StringBuilder names = new StringBuilder();
		// getCount includes the header views, so counting starts after them.
		for (int i = listView.getHeaderViewsCount(); i < listView.getAdapter().getCount(); i++) {
			names.append(text(listView.getAdapter().getView(i, null, listView), R.id.book_name)).append(';');
		}
		return names.toString();
	}

	@Test
	public void tabsShowTheirScreensAndMarkTheSelectedTab() {
		IndexActivity index = startIndex();
		int[] buttons = { R.id.btnModule1, R.id.btnModule2, R.id.btnModule3, R.id.btnModule4, R.id.btnModule5 };
		Class<?>[] screens = { RecommendActivity.class, RankActivity.class, CategoryActivity.class, SearchActivity.class, BookRoomActivity.class };
		assertEquals(RecommendActivity.class, tab(index).getClass());
		// Going backwards starts with a change away from the recommend tab, so every click
		// switches tabs.
		for (int i = buttons.length - 1; i >= 0; i--) {
			index.findViewById(buttons[i]).performClick();
			assertEquals(screens[i], tab(index).getClass());
			LinearLayout container = (LinearLayout) index.findViewById(R.id.containerBody);
			assertEquals(1, container.getChildCount());
			// The container holds only the current tab's window, so an old tab's view is taken
			// out.
			assertEquals(tab(index).getWindow().getDecorView(), container.getChildAt(0));
			for (int j = 0; j < buttons.length; j++) {
				// Only the selected button has the selected background; all the others have the
				// plain tab bar.
				assertEquals(j == i ? R.drawable.selectedbg : R.drawable.tabbarbg, resId(index.findViewById(buttons[j]).getBackground()));
			}
		}
	}

	@Test
	public void recommendShowsGalleryAndListOpensBooksAndKeepsItsData() throws Exception {
		IndexActivity index = startIndex();
		RecommendActivity recommend = (RecommendActivity) tab(index);
		waitForList(recommend);
		ListView listView = (ListView) recommend.findViewById(R.id.listview);
		assertEquals("The Lighthouse Keeper;Night Train North;Small Worlds;", names(recommend));

		GuideGallery gallery = recommend.images_ga;
		LinearLayout points = (LinearLayout) ((View) gallery.getParent()).findViewById(R.id.gallery_point_linear);
		// One point per gallery item, and only the first is marked as current.
		assertEquals(4, points.getChildCount());
		assertEquals(R.drawable.feature_point_cur, resId(points.getChildAt(0).getBackground()));
		assertEquals(R.drawable.feature_point, resId(points.getChildAt(1).getBackground()));
		assertEquals("Roads of Salt", ((java.util.Map<?, ?>) gallery.getAdapter().getItem(6)).get("book_name"));
		// advances by itself, 5 s after the screen was created
		waitUntil(() -> gallery.getSelectedItemPosition() == 1);

		listView.getAdapter().getView(2, null, listView).performClick();
		assertEquals("103", open(BookDetailActivity.class).getIntent().getStringExtra("bookid"));
		View item = gallery.getAdapter().getView(1, null, gallery);
		gallery.performItemClick(item, 1, 1);
		assertEquals("102", open(BookDetailActivity.class).getIntent().getStringExtra("bookid"));

		leaveAndReturn(index);
		// Coming back does not add a second header.
		assertEquals(1, listView.getHeaderViewsCount());
		String cached = DataCache.recommendCachestr;
		// The cache holds the raw text of the server's answer.
		assertTrue(cached.contains("<5starResult>"));
		index.findViewById(R.id.btnModule2).performClick();
		index.findViewById(R.id.btnModule1).performClick();
		// shown at once from DataCache: a request would answer on another thread later
		assertEquals("The Lighthouse Keeper;Night Train North;Small Worlds;", names(tab(index)));
		// the tab was made anew, and the old screen's timer and time thread have ended
		Thread timeThread = (Thread) field(recommend, "timeThread");
		// Waits up to 3 s for the old screen's thread to end.
		timeThread.join(3000);
		assertFalse(timeThread.isAlive());
		// Scheduling on a Timer that has been cancelled throws IllegalStateException, which is
		// what this block expects.
		try {
			((Timer) field(recommend, "autoGallery")).schedule(new TimerTask() {
				public void run() {
				}
			}, 1);
			fail("the timer still runs");
		} catch (IllegalStateException cancelled) {
			// Timer.cancel() was called
		}
	}

	private static Object field(Object object, String name) throws ReflectiveOperationException {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	@Test
	public void recommendWaitsOutAServerThatDoesNotAnswerAndAsksAgain() throws Exception {
		// The server is stopped before the screen is created, so its first request gets no answer.
		BookServer.stop();
		IndexActivity index = startIndex();
		final RecommendActivity recommend = (RecommendActivity) tab(index);
		// The wait dialog appears and then closes without any list being shown.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(list(recommend));
		// A failed request leaves the cache empty, so returning to the screen asks the server
		// again.
		assertEquals("", DataCache.recommendCachestr);

		BookServer.start();
		leaveAndReturn(index);
		waitForList(recommend);
		assertEquals("The Lighthouse Keeper;Night Train North;Small Worlds;", names(recommend));
	}

	@Test
	public void aWaitDialogWhoseWorkEndsAtOnceStillCloses() {
		// An array lets the lambda set the flag.
		final boolean[] shown = { false };
		new WaitProgress(() -> shown[0] = true, () -> {
		}).waitDialog(start(LoginActivity.class, null));
		// Even when the work ends at once, the dialog is shown and then closed.
		waitUntil(() -> shown[0] && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rankTabsEachListByTheirOwnRule() {
		IndexActivity index = startIndex();
		index.findViewById(R.id.btnModule2).performClick();
		final RankActivity rank = (RankActivity) tab(index);
		waitForList(rank);
		assertTrue(names(rank).startsWith("The Lighthouse Keeper;Night Train North;Counting Stars;"));
		// Indexed by tab - 1. The first entry is never read, since the loop starts at tab 2.
		String[] firsts = { null, "The Weather Book;", "The Lighthouse Keeper;", "Counting Stars;" };
		int[] layouts = { R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4 };
		int[] images = { R.id.image1, R.id.image2, R.id.image3, R.id.image4 };
		for (int tab = 2; tab <= 4; tab++) {
			final String first = firsts[tab - 1];
			rank.findViewById(layouts[tab - 1]).performClick();
			waitUntil(() -> names(rank).startsWith(first));
			// Each rank tab fills its own cache entry.
			assertNotEquals("", DataCache.rankCachestr(tab));
			for (int i = 0; i < 4; i++) {
				// Only the selected tab carries the indicator; the others have no background.
				assertEquals(i == tab - 1 ? R.drawable.indicator : 0, resId(rank.findViewById(images[i]).getBackground()));
			}
		}
		// tab 1 again comes from DataCache, with no request
		rank.findViewById(R.id.layout1).performClick();
		assertTrue(names(rank).startsWith("The Lighthouse Keeper;"));
		// coming back to the screen shows tab 1, and marks it
		rank.findViewById(R.id.layout3).performClick();
		leaveAndReturn(index);
		assertTrue(names(rank).startsWith("The Lighthouse Keeper;Night Train North;Counting Stars;"));
		for (int i = 0; i < 4; i++) {
			assertEquals(i == 0 ? R.drawable.indicator : 0, resId(rank.findViewById(images[i]).getBackground()));
		}
	}

	@Test
	public void categoryOpensItsBooksAndTheBookroom() {
		IndexActivity index = startIndex();
		index.findViewById(R.id.btnModule3).performClick();
		CategoryActivity category = (CategoryActivity) tab(index);
		waitForList(category);
		ListView listView = (ListView) category.findViewById(R.id.listview);
		// The server lists three categories, and the second one is opened.
		assertEquals(3, listView.getAdapter().getCount());
		View row = listView.getAdapter().getView(1, null, listView);
		assertEquals("History", text(row, R.id.category_name));
		row.performClick();

		final CategoryDetailActivity detail = open(CategoryDetailActivity.class);
		assertEquals("History", text(detail, R.id.title));
		waitForList(detail);
		assertEquals("Roads of Salt;The Clockmakers;", names(detail));
		detail.findViewById(R.id.gotobookroom).performClick();
		// This button starts a new index screen that opens on the bookroom tab.
		IndexActivity bookroom = open(IndexActivity.class);
		assertEquals(BookRoomActivity.class, tab(bookroom).getClass());
	}

	/** The search tab, after the user typed the text and pressed the button. */
	private static SearchActivity search(IndexActivity index, String text) {
		index.findViewById(R.id.btnModule4).performClick();
		SearchActivity search = (SearchActivity) tab(index);
		((EditText) search.findViewById(R.id.editview)).setText(text);
		search.findViewById(R.id.searchbutton).performClick();
		waitForList(search);
		return search;
	}

	@Test
	public void searchListsTheMatchingBooks() {
		final SearchActivity search = search(startIndex(), "mara holt");
		// The query matches two books, listed in the server's order.
		assertEquals("The Lighthouse Keeper;Night Train North;", names(search));

		((EditText) search.findViewById(R.id.editview)).setText("no such book");
		search.findViewById(R.id.searchbutton).performClick();
		// With no match, the list keeps an adapter but it has no rows.
		waitUntil(() -> list(search).getCount() == 0);
	}

	@Test
	public void bookDetailShowsTheServersBook() {
		SearchActivity search = search(startIndex(), "salt");
		ListView listView = (ListView) search.findViewById(R.id.listview);
		listView.getAdapter().getView(0, null, listView).performClick();
		final BookDetailActivity detail = open(BookDetailActivity.class);
		waitUntil(() -> text(detail, R.id.book_name).length() > 0);
		assertEquals("Roads of Salt", text(detail, R.id.book_name));
		// Each field is shown after its label, in the layout's own text.
		assertEquals("作者：Ines Varga", text(detail, R.id.book_author));
		assertEquals("分类：History", text(detail, R.id.category_name));
		assertEquals("字数：36", text(detail, R.id.book_words_count));
		assertEquals("价格：25", text(detail, R.id.book_price));
		assertTrue(text(detail, R.id.book_introduction).startsWith("Salt was once worth"));
		final ImageView cover = (ImageView) detail.findViewById(R.id.book_randomid);
		// Once the cover image arrives, it replaces the nopic placeholder.
		waitUntil(() -> resId(cover.getDrawable()) != R.drawable.nopic);
	}
}
