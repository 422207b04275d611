package com.drarator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import bookserver.BookServer;

import com.drarator.bean.User;
import com.drarator.commons.PraseData;
import com.drarator.commons.RequestData;
import com.drarator.commons.Utils;
import com.drarator.http.DataCache;
import com.drarator.ui.BookDetailActivity;
import com.drarator.ui.IndexActivity;
import com.galvimex.muldownloadtest.AppConstants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.evrilio.app.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the book server stand-in and clears what the app keeps between screens. */
public abstract class StoreTestBase {

	@Before
	public void startStore() throws Exception {
		BookServer.start();
		DataCache.recommendCachestr = "";
		DataCache.categoryCachestr = "";
		for (int tab = 1; tab <= 4; tab++) {
			DataCache.setrankCachestr("", tab);
		}
		User.LOGINSTATUS = "0";
		AppConstants.listUrl.clear();
		AppConstants.mapTask.clear();
		delete(new File("/mnt/sdcard/drarator"));
	}

	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** Closes the screens that the test opened, so nothing of theirs reaches the next test. */
	@After
	public void closeScreens() {
		for (ActivityController<?> screen : screens) {
			try {
				screen.pause().stop().destroy();
			} catch (RuntimeException alreadyClosed) {
				// the screen finished itself
			}
		}
		screens.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	protected static List<NameValuePair> fields(String... pairs) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			list.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return list;
	}

	protected static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static AlertDialog waitForDialog(String message) {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static File file(String name) {
		return new File("/mnt/sdcard/drarator/" + name);
	}

	protected static void waitForDownload(String name) {
		waitUntil(() -> AppConstants.listUrl.isEmpty() && file(name).exists());
	}

	/** BookDetailActivity, opened as the book lists open it, once it shows the server's book. */
	protected static BookDetailActivity bookDetail(String bookId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bookid", bookId);
		final BookDetailActivity detail = start(BookDetailActivity.class, intent);
		waitUntil(() -> text(detail, R.id.book_name).length() > 0);
		return detail;
	}

	/** The text of a downloaded book file. */
	protected static String read(String name) throws IOException {
		return new String(Files.readAllBytes(file(name).toPath()), "UTF-8");
	}

	/** A book's record in the booklist, as BookDetailActivity saves it. */
	protected static void saveBook(String bookId) {
		Map<String, String> map = PraseData.bookdetail(new RequestData().getBookDetail("action=api&do=details", fields("data", bookId)));
		map.put("book_id", bookId);
		Utils.saveFile(Utils.mapToJson(map), map.get("book_randomid"));
	}

	/** The user leaves the screen and comes back to it. */
	protected static void leaveAndReturn(Activity activity) {
		for (ActivityController<?> screen : screens) {
			if (screen.get() == activity) {
				screen.pause().resume();
			}
		}
	}

	protected static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Runs the main looper, its clock going on as time passes, until the condition holds (15 s at most). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("condition not reached");
	}

	protected static IndexActivity startIndex() {
		return start(IndexActivity.class, null);
	}

	/** The tab screen that IndexActivity shows now. */
	protected static Activity tab(IndexActivity index) {
		return index.getLocalActivityManager().getCurrentActivity();
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity that the app asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = nextStarted();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return start(type, intent);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static int resId(Drawable drawable) {
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}
}
