/*
 * Hosts five tab screens in one window by starting each as an embedded child activity through the
 * LocalActivityManager and placing that child's decor view in the container layout. onCreate sizes
 * the five tab buttons to a fifth of the screen width and wires one click handler per tab. It then
 * opens the first or the fifth tab depending on the launching intent, and runs getHistory. Each
 * tab handler empties the container before adding the new view, then calls changeTab so only the
 * chosen button shows the selected background. Both the options menu and the Back key lead to a
 * confirmation dialog that ends the process.
 */
package com.drarator.ui;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.drarator.bean.User;
import com.drarator.commons.BookRoomUtil;
import com.galvimex.muldownloadtest.bean.DBHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.evrilio.app.R;

@SuppressWarnings("deprecation")
public class IndexActivity extends ActivityGroup {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.index_layout);
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		container = (LinearLayout) this.findViewById(R.id.containerBody);
		btnModule1 = (LinearLayout) this.findViewById(R.id.btnModule1);
		btnModule2 = (LinearLayout) this.findViewById(R.id.btnModule2);
		btnModule3 = (LinearLayout) this.findViewById(R.id.btnModule3);
		btnModule4 = (LinearLayout) this.findViewById(R.id.btnModule4);
		btnModule5 = (LinearLayout) this.findViewById(R.id.btnModule5);

		// Integer division: on a 1080-pixel-wide screen each button gets 216 pixels, exactly
		// filling the bar; at 1078 pixels each gets 215 and 3 pixels are left over.
		btnModule1.getLayoutParams().width = dm.widthPixels / 5;
		btnModule2.getLayoutParams().width = dm.widthPixels / 5;
		btnModule3.getLayoutParams().width = dm.widthPixels / 5;
		btnModule4.getLayoutParams().width = dm.widthPixels / 5;
		btnModule5.getLayoutParams().width = dm.widthPixels / 5;

		btnModule1.setOnClickListener(listener);

		btnModule2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing first keeps a single child view in the container; without it each tap
				// would stack another screen below the previous one.
				container.removeAllViews();
				// The string is the id the manager uses to track this embedded activity, and
				// getDecorView gives the child's root view to place in the container.
				container.addView(getLocalActivityManager()
						.startActivity(
								"Module2",
								new Intent(IndexActivity.this,
										RankActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());
				changeTab(2);
			}
		});

		btnModule3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				container.removeAllViews();
				container.addView(getLocalActivityManager()
						.startActivity(
								"Module3",
								new Intent(IndexActivity.this,
										CategoryActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());
				changeTab(3);
			}
		});

		btnModule4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				container.removeAllViews();
				container.addView(getLocalActivityManager()
						.startActivity(
								"Module3",
								new Intent(IndexActivity.this,
										SearchActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());
				changeTab(4);
			}
		});

		btnModule5.setOnClickListener(listener5);

		// A null "type" extra, including an intent with no extras, opens the first tab; any
		// non-null value, even an empty string, opens the fifth.
		if (getIntent().getStringExtra("type") == null) {
			// Calls the listener directly, so startup goes through the same container swap and
			// highlight as a real tap.
			listener.onClick(btnModule1);
		} else {
			listener5.onClick(btnModule5);
		}
		// Runs on every onCreate, after the initial tab is already on screen.
		getHistory();

	}

	/**
	 * Kept as a field so onCreate can both attach it and call it for the initial tab; container is
	 * read only when the handler runs, by which time onCreate has set it.
	 */
	View.OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			container.removeAllViews();
			container.addView(getLocalActivityManager()
					.startActivity(
							"Module1",
							new Intent(IndexActivity.this,
									RecommendActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			changeTab(1);
		}
	};

	/**
	 * Field for the same reason as listener: onCreate calls it directly when the intent carries a
	 * "type" extra.
	 */
	View.OnClickListener listener5 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			container.removeAllViews();
			container.addView(getLocalActivityManager()
					.startActivity(
							"Module3",
							new Intent(IndexActivity.this,
									BookRoomActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());
			changeTab(5);
		}
	};

	/**
	 * Resets all five backgrounds before highlighting one; a value outside 1 to 5 leaves every
	 * button unselected.
	 */
	private void changeTab(int i) {
		btnModule1.setBackgroundResource(R.drawable.tabbarbg);
		btnModule2.setBackgroundResource(R.drawable.tabbarbg);
		btnModule3.setBackgroundResource(R.drawable.tabbarbg);
		btnModule4.setBackgroundResource(R.drawable.tabbarbg);
		btnModule5.setBackgroundResource(R.drawable.tabbarbg);
		switch (i) {
		case 1:
			btnModule1.setBackgroundResource(R.drawable.selectedbg);
			break;
		case 2:
			btnModule2.setBackgroundResource(R.drawable.selectedbg);
			break;
		case 3:
			btnModule3.setBackgroundResource(R.drawable.selectedbg);
			break;
		case 4:
			btnModule4.setBackgroundResource(R.drawable.selectedbg);
			break;
		case 5:
			btnModule5.setBackgroundResource(R.drawable.selectedbg);
			break;
		}
	}

	private DBHelper dbHelper;

	/**
	 * Collects every downloadUrl from the fileDownloading table, closing the cursor and database
	 * before any matching. For each URL it scans the whole book list from BookRoomUtil and builds
	 * each book's URL from a fixed upload prefix, its "book_randomid" and a "_limit" suffix. doHis
	 * is called for each exact match, so the work is rows times books.
	 */
	private void getHistory() {
		List<Map<String, String>> booklist = BookRoomUtil.getbooklist();
		dbHelper = new DBHelper(this);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT downloadUrl cunt FROM fileDownloading ";
		Cursor cursor = db.rawQuery(sql, null);
		List<String> list = new ArrayList<String>();
		int count = cursor.getCount();
		// The count check only skips the loop; moveToNext would already return false on an empty
		// cursor.
		if (count > 0) {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
		}
		cursor.close();
		db.close();
		Iterator<String> it = list.iterator();
		while (it.hasNext()) {
			String downloadUrl = it.next();
			Iterator<Map<String, String>> itor = booklist.iterator();
			while (itor.hasNext()) {
				Map<String, String> map = itor.next();
				String url = "http://book.example/citybookcms/upload/" + map.get("book_randomid") + "_limit";
				// Exact string match only; if the table holds the same URL in two rows, doHis runs
				// once per row for that book.
				if (downloadUrl.equals(url)) {
					BookRoomUtil.doHis(downloadUrl, map, this);
				}
			}
		}
	}

	/**
	 * Adds nothing beyond the superclass behaviour.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	private LinearLayout container = null;
	private LinearLayout btnModule1;
	private LinearLayout btnModule2;
	private LinearLayout btnModule3;
	private LinearLayout btnModule4;
	private LinearLayout btnModule5;

	private DisplayMetrics dm;

	// 创建选项菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1, 2 and 3 are the values onOptionsItemSelected tests.
		menu.add(0, 1, 1, "我的账户");
		menu.add(0, 2, 2, "设置");
		menu.add(0, 3, 3, "退出程序");
		return super.onCreateOptionsMenu(menu);
	}

	// 选项菜单的事件响应
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			// LOGINSTATUS "0" sends the user to login with flag "1", which LoginActivity reads to
			// open the user info screen after a successful login.
			if (User.LOGINSTATUS.equals("0")) {
				Intent intent = new Intent(IndexActivity.this,
						LoginActivity.class);
				intent.putExtra("flag", "1");
				startActivity(intent);
			} else {
				Intent intent = new Intent(IndexActivity.this,
						UserInfoActiivty.class);
				startActivity(intent);
			}
		} else if (item.getItemId() == 3) {
			// Only the confirm button ends the process; this path calls System.exit directly,
			// without the CloseAppManager step the Back key uses.
			new AlertDialog.Builder(IndexActivity.this)
					.setTitle("提示").setMessage("确定要退出吗？")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					}).setNeutralButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.show();
		} else if (item.getItemId() == 2) {
			Intent intent = new Intent(IndexActivity.this, SettingActivity.class);
			startActivity(intent);
		}
		// Returns the superclass result for every item, handled or not.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event is handled, so key repeats from holding Back go to the
		// superclass. Returning true consumes the event, so the default Back handling does not
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(IndexActivity.this)
					.setTitle("提示").setMessage("确定要退出吗？")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Runs CloseAppManager's exit before System.exit(0) stops the process.
							CloseAppManager.getInstance().exit();
							System.exit(0);
						}
					}).setNeutralButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.show();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
