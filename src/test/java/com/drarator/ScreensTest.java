package com.drarator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.drarator.ui.BookRoomActivity;
import com.drarator.ui.IndexActivity;
import com.drarator.ui.LoginActivity;
import com.drarator.ui.RecommendActivity;

import net.evrilio.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** With no network the screens still open, and no request waits behind a dialog. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends StoreTestBase {

	@Test
	public void screensOpenWithNoNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		IndexActivity index = startIndex();
		assertEquals(RecommendActivity.class, tab(index).getClass());
		index.findViewById(R.id.btnModule5).performClick();
		assertEquals(BookRoomActivity.class, tab(index).getClass());
		assertNull(ShadowDialog.getLatestDialog());

		LoginActivity login = start(LoginActivity.class, null);
		for (int id : new int[] { R.id.username, R.id.password, R.id.submitbut, R.id.reg, R.id.rereg }) {
			assertNotNull(login.findViewById(id));
		}
	}
}
