/*
 * Builds the bookroom screen from BookRoomUtil.getbooklist(). Each book map becomes a cover tile
 * on a shelf row of up to three, and the same list also feeds a RecommendAdapter list view; two
 * image buttons switch between the shelf and the list. Tiles are keyed by URL in viewmap, so
 * refreshItemView can overlay download progress views on them. Deletion and handler message 1 both
 * reopen IndexActivity with type "5" and close this screen.
 */
package com.drarator.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.drarator.adapter.RecommendAdapter;
import com.drarator.commons.BookRoomUtil;
import com.drarator.http.AsyncBitmapLoader;
import com.dralaren.document.BaseBrowserUtil;
import com.galvimex.muldownloadtest.AppConstants;
import com.galvimex.muldownloadtest.DownloadItemView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evrilio.app.R;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.library.SQLiteBooksDatabase;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class BookRoomActivity extends BaseActivity {
	private LinearLayout listviewlayout, bookroom;
	private ScrollView scrollview;
	private ListView listview;
	private RecommendAdapter adapter;
	private DisplayMetrics dm;
	private LinearLayout layout;
	/**
	 * False while the shelf scroll view is shown and true while the list view is shown; each image
	 * button acts only when the flag disagrees with its target view, so a repeated tap does
	 * nothing.
	 */
	private boolean flag = false;
	private ZLFile myFile;
	private ImageView imageview1, imageview2;
	private AsyncBitmapLoader asyncBitmapLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookroom_layout);
		asyncBitmapLoader = new AsyncBitmapLoader();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		listviewlayout = (LinearLayout) findViewById(R.id.listviewlayout);
		bookroom = (LinearLayout) findViewById(R.id.bookroom);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		listview = (ListView) findViewById(R.id.listview);
		imageview1 = (ImageView) findViewById(R.id.imageview1);
		imageview2 = (ImageView) findViewById(R.id.imageview2);
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag) {
					scrollview.setVisibility(View.VISIBLE);
					listviewlayout.setVisibility(View.GONE);
					bookroom.setBackgroundResource(R.drawable.bookroombg);
					flag = false;
				}
			}
		});
		imageview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!flag) {
					listviewlayout.setVisibility(View.VISIBLE);
					bookroom.setBackgroundResource(R.drawable.blank_bg);
					scrollview.setVisibility(View.GONE);
					flag = true;
				}
			}
		});
		layout = (LinearLayout) findViewById(R.id.layout);
		List<Map<String, String>> list = BookRoomUtil.getbooklist();
		if (list != null && list.size() > 0) {
			LinearLayout l;
			// The row count is (size - 1) / 3 + 1, rounded up: for 7 books it is 6 / 3 + 1 = 3,
			// and the last row holds only index 6 because both bounds checks below fail for 7 and
			// 8.
			for (int i = 0; i < (list.size() - 1) / 3 + 1; i++) {
				l = initBookSherf(i * 3);
				initOne(l, list.get(i * 3));
				if (i * 3 + 1 < list.size()) {
					initOne(l, list.get(i * 3 + 1));
				}
				if (i * 3 + 2 < list.size()) {
					initOne(l, list.get(i * 3 + 2));
				}
			}
		}
		// The list view gets the same list as the shelf, including when it is null or empty.
		adapter = new RecommendAdapter(this, list);
		adapter.setBgTM(true);
		adapter.setType(2);
		listview.setAdapter(adapter);
		// This must come after the shelf loop, because it only finds tiles that are already
		// registered in viewmap.
		refreshItemView();
	}

	/**
	 * Appends a bottom-aligned horizontal row to layout and returns it for initOne to fill; every
	 * row gets first_floor2 whatever the index.
	 */
	private LinearLayout initBookSherf(int i) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout layoutt = new LinearLayout(this);
		layoutt.setGravity(Gravity.BOTTOM);
		layoutt.setOrientation(LinearLayout.HORIZONTAL);
		if (i == 0) {
			layoutt.setBackgroundResource(R.drawable.first_floor2);
		} else {
			layoutt.setBackgroundResource(R.drawable.first_floor2);
		}
		layout.addView(layoutt, params);
		return layoutt;
	}

	private Map<String, View> viewmap = new HashMap<String, View>();

	private void initOne(LinearLayout layout, final Map<String, String> map) {
		FrameLayout frameLayout = new FrameLayout(this);
		LinearLayout.LayoutParams frameLayoutparams = new LinearLayout.LayoutParams(110, 140);
		frameLayout.setLayoutParams(frameLayoutparams);
		layout.addView(frameLayout);// 显示区域
		frameLayoutparams.bottomMargin = 30;
		frameLayoutparams.topMargin = 15;
		// On a 480-pixel-wide display the left margin is (480 - 320) / 4 = 40; a display narrower
		// than 320 gives a negative margin.
		frameLayoutparams.leftMargin = (dm.widthPixels - 320) / 4;
		// This URL identifies the tile: it is the frame's tag and its viewmap key, and it is the
		// value matched against AppConstants.listUrl here and in refreshItemView.
		final String url = "http://book.example/citybookcms/upload/" + map.get("book_randomid") + "_limit";
		frameLayout.setTag(url);
		frameLayout.setBackgroundResource(R.drawable.bookcoverbg);

		LinearLayout imalayout = new LinearLayout(this);
		LinearLayout.LayoutParams imalayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		imalayout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		// 设置Params
		imalayout.setLayoutParams(imalayoutparams);

		ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams imageparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		imageparams.topMargin = 9;
		imageparams.rightMargin = 9;
		imageView.setLayoutParams(imageparams);
		imalayout.addView(imageView);
		frameLayout.addView(imalayout);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		viewmap.put(url, frameLayout);
		// A tile whose URL is in AppConstants.listUrl gets no tap or long-press listener, so it
		// can be neither opened nor deleted.
		boolean downloading = false;
		for (int i = 0; i < AppConstants.listUrl.size(); i++) {
			if (url.equals(AppConstants.listUrl.get(i))) {
				downloading = true;
			}
		}
		if (!downloading) {
			imageView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					new AlertDialog.Builder(BookRoomActivity.this).setTitle("提示").setMessage("确定要删除本书吗？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String filename = map.get("book_randomid");
							// Only the booklist file named by book_randomid is removed; if that
							// file is absent, nothing happens and the screen stays.
							File file = new File("/mnt/sdcard/drarator/booklist/" + filename);
							if (file.exists()) {
								file.delete();
								// The shelf is rebuilt by reopening IndexActivity rather than by
								// removing the tile in place.
								Intent intent = new Intent(BookRoomActivity.this, IndexActivity.class);
								intent.putExtra("type", "5");
								startActivity(intent);
								finish();
							}
						}
					}).setNeutralButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
					return true;
				}
			});
			// Creates the LIBRARY database only when no instance exists, so building many tiles
			// creates at most one.
			if (SQLiteBooksDatabase.Instance() == null) {
				new SQLiteBooksDatabase(this, "LIBRARY");
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String path = "/mnt/sdcard/drarator/" + map.get("book_randomid") + "." + map.get("book_ext");
					myFile = ZLFile.createFileByPath(path);
					// The test ignores case, so pdf and Pdf also go to the document viewer; other
					// extensions open in FBReader by path with CLEAR_TOP.
					if ("PDF".equals(map.get("book_ext").toUpperCase())) {
						File file = new File(path);
						BaseBrowserUtil.showDocument(file, BookRoomActivity.this);
					} else {
						// 　启动FBReader（电子书）
						startActivity(new Intent(getApplicationContext(), FBReader.class).setAction(Intent.ACTION_VIEW).putExtra("BookPath", myFile.getPath())
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
				}
			});
		}
		String imageURL = "http://books.example/citybookcms/upload/" + map.get("book_randomid") + "_cover.png";
		// loadBitmap may return a bitmap at once, which is shown directly; if it returns null,
		// nopic is shown, and the callback sets any bitmap the loader delivers later.
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(imageView, imageURL, new AsyncBitmapLoader.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		});
		if (bitmap == null) {
			imageView.setImageResource(R.drawable.nopic);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * For each URL in AppConstants.listUrl that has a tile, adds a DownloadItemView over it. The
	 * URL's index i serves as the view id, goes into the tag downloadItemView_i and is passed to
	 * the constructor together with handler.
	 */
	private void refreshItemView() {
		for (int i = 0; i < AppConstants.listUrl.size(); i++) {
			if (viewmap.get(AppConstants.listUrl.get(i)) != null) {
				FrameLayout view = (FrameLayout) viewmap.get(AppConstants.listUrl.get(i));
				DownloadItemView downloadItemView = new DownloadItemView(this, AppConstants.listUrl.get(i), i, handler);
				downloadItemView.setId(i);
				downloadItemView.setTag("downloadItemView_" + i);
				view.addView(downloadItemView);
			}
		}
	}

	/**
	 * A message whose what is 1 reopens IndexActivity with type 5 and finishes; any other message
	 * gets only the default dispatch.
	 */
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 1) {
				Intent intent = new Intent(BookRoomActivity.this, IndexActivity.class);
				intent.putExtra("type", "5");
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation instead of leaving. Confirming runs CloseAppManager's exit
		// and then ends the process, and returning true keeps the default back handling from
		// running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出吗？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CloseAppManager.getInstance().exit();
					System.exit(0);
				}
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
