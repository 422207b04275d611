package com.drarator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.drarator.ui.IndexActivity;
import com.drarator.ui.LoginActivity;
import com.drarator.ui.SettingActivity;
import com.drarator.ui.SuggestActivity;

import net.evrilio.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens open through the app's own code, with no network. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends StoreTestBase {

	@Test
	public void settingsMenuOpensFeedbackAndLoginShowsItsFields() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		IndexActivity index = startIndex();
		shadowOf(index).clickMenuItem(2);
		open(SettingActivity.class).findViewById(R.id.suggest).performClick();
		open(SuggestActivity.class);

		LoginActivity login = start(LoginActivity.class, null);
		for (int id : new int[] { R.id.username, R.id.password, R.id.submitbut, R.id.reg, R.id.rereg }) {
			assertNotNull(login.findViewById(id));
		}
	}
}
