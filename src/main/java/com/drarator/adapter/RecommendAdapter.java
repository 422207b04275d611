/*
 * Binds book records into book_list_item rows in one of two modes chosen by type. With type 1 a
 * tap opens BookDetailActivity; with any other value a tap opens the downloaded file (PDFs through
 * BaseBrowserUtil, other formats in FBReader), and a long press offers to delete a file under the
 * booklist directory and then restarts IndexActivity. Row views are recycled through a ViewHalper
 * kept in each tag, and isInside limits deletion to paths that stay inside that directory.
 */
package com.drarator.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarator.http.AsyncBitmapLoader;
import com.drarator.ui.BookDetailActivity;
import com.drarator.ui.IndexActivity;
import com.dralaren.document.BaseBrowserUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import net.evrilio.app.R;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class RecommendAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;
	private AsyncBitmapLoader asyncBitmapLoader;
	private boolean bgTM = false;
	/**
	 * 1 selects the detail-screen listener; any other value selects the reader and delete
	 * listeners. It is read during getView, so set it before rows are bound.
	 */
	private int type = 1;

	public RecommendAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
		asyncBitmapLoader = new AsyncBitmapLoader();
	}

	/**
	 * Replaces the backing list without notifying the view; call notifyDataSetChanged afterwards.
	 */
	public void setList(List<Map<String, String>> list) {
		this.list = list;
	}

	public void setBgTM(boolean bgTM) {
		this.bgTM = bgTM;
	}
	
	public void setType(int type){
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, String> map = getItem(position);
		ViewHalper viewHalper;
		// Only fresh rows are inflated and get the bgTM background; recycled rows reuse their
		// ViewHalper and keep their earlier background.
		if (convertView == null) {
			viewHalper = new ViewHalper();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.book_list_item, null);
			if (bgTM) {
				convertView
						.setBackgroundResource(R.drawable.shape_background_state_center);
			}
			viewHalper.book_author = (TextView) convertView
					.findViewById(R.id.book_author);
			viewHalper.book_id = (TextView) convertView
					.findViewById(R.id.book_id);
			viewHalper.book_name = (TextView) convertView
					.findViewById(R.id.book_name);
			viewHalper.book_description = (TextView) convertView
					.findViewById(R.id.book_description);
			viewHalper.book_randomid = (ImageView) convertView
					.findViewById(R.id.book_randomid);
			convertView.setTag(viewHalper);
		} else {
			viewHalper = (ViewHalper) convertView.getTag();
		}

		viewHalper.book_id.setText(map.get("book_id"));
		viewHalper.book_name.setText(map.get("book_name"));
		viewHalper.book_description.setText(map.get("book_description"));
		viewHalper.book_author.setText(map.get("book_author"));
		String imageURL = "http://books.example/citybookcms/upload/"
				+ map.get("book_randomid") + "_cover.png";
		// A non-null bitmap is shown at once; otherwise nopic stays until the loader's callback
		// sets the image.
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(viewHalper.book_randomid,
				imageURL, new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});
		if (bitmap == null) {
			viewHalper.book_randomid.setImageResource(R.drawable.nopic);
		} else {
			viewHalper.book_randomid.setImageBitmap(bitmap);
		}

		// 展示书籍
		if (type == 1) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							BookDetailActivity.class);
					intent.putExtra("bookid", map.get("book_id"));
					intent.putExtra("bookname", map.get("book_name"));
					context.startActivity(intent);
				}
			});
		} else {
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning true below consumes the long press, so the click listener does not
					// also fire.
					new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage("确定要删除本书吗？")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											String filename = map
													.get("book_randomid");
											File dir = new File("/mnt/sdcard/drarator/booklist/");
											File file = new File("/mnt/sdcard/drarator/booklist/" + filename);
											// Deletes only if the canonical path stays under the
											// booklist directory: "ab12" resolves inside and
											// passes, while "../x" resolves to the parent and
											// fails. After a delete the index screen is started
											// with type "5" and this activity finished, so the
											// context must be an Activity.
											if (isInside(dir, file) && file.exists()) {
												file.delete();
												Intent intent = new Intent(
														context,
														IndexActivity.class);
												intent.putExtra("type", "5");
												context.startActivity(intent);
												((Activity) context).finish();
											}
										}
									})
							.setNeutralButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
					return true;
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The path joins book_randomid and book_ext. For example, "ab12" with "pdf"
					// gives /mnt/sdcard/drarator/ab12.pdf.
					String bookPath = "/mnt/sdcard/drarator/"
							+ map.get("book_randomid")
							+ "." + map.get("book_ext");
					ZLFile myFile = ZLFile.createFileByPath(bookPath);
					// The extension is compared case-insensitively, so "pdf" and "PDF" both go to
					// BaseBrowserUtil; book_ext must be present or toUpperCase throws.
					if ("PDF".equals(map.get("book_ext").toUpperCase())) {
						File file = new File(bookPath);
						BaseBrowserUtil.showDocument(file, context);
					} else {
						// Other formats go to FBReader with the path from ZLFile;
						// FLAG_ACTIVITY_CLEAR_TOP means a reader already running in the task has
						// the activities above it cleared rather than a second copy being stacked.
						context.startActivity(new Intent(
								context.getApplicationContext(),
								FBReader.class)
								.setAction(Intent.ACTION_VIEW)
								.putExtra("BookPath",
										myFile.getPath())
								.addFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Appending the separator keeps a sibling such as booklist2 from matching the booklist prefix;
	 * an IOException while resolving counts as outside, so nothing is deleted.
	 */
	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	public class ViewHalper {
		public TextView book_name;
		public ImageView book_randomid;
		public TextView book_description;
		public TextView book_id;
		public TextView book_author;
	}
}
