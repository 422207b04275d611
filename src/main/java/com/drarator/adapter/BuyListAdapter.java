/*
 * Binds a list of book records, each a map of strings, into rows of the book_list_item layout, and
 * lets the user download a book again by tapping its row. getView reuses a recycled row through
 * the ViewHalper kept in its tag, fills the text fields from the map, requests the cover through
 * AsyncBitmapLoader and attaches a click listener that opens a confirmation dialog. The
 * re-download button stores the record as JSON via Utils.saveFile and passes a book URL to
 * BookRoomUtil.doHis.
 */
package com.drarator.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarator.commons.BookRoomUtil;
import com.drarator.commons.Utils;
import com.drarator.http.AsyncBitmapLoader;

import java.util.List;
import java.util.Map;

import net.evrilio.app.R;

public class BuyListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;
	private AsyncBitmapLoader asyncBitmapLoader;
	/**
	 * When true, newly inflated rows get the shape_background_state_center background; rows
	 * already created keep the background they had, since the check runs only on inflation.
	 */
	private boolean bgTM = false;
	private int type = 1;

	public BuyListAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
		asyncBitmapLoader = new AsyncBitmapLoader();
	}

	/**
	 * Replaces the backing list without notifying the view; the caller must call
	 * notifyDataSetChanged for the rows to refresh.
	 */
	public void setList(List<Map<String, String>> list) {
		this.list = list;
	}

	public void setBgTM(boolean bgTM) {
		this.bgTM = bgTM;
	}

	public void setType(int type) {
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
		// The id is the position itself, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, String> map = getItem(position);
		ViewHalper viewHalper;
		// Only a fresh row is inflated and has its views looked up; a recycled row carries its
		// ViewHalper in the tag, so every field below must be rebound or the row would show the
		// previous record's data.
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
		// A non-null return is shown at once; on null the nopic placeholder is set, and the
		// callback sets the image whenever the loader invokes it.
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
		// The listener is replaced on each bind so that it captures this row's map rather than the
		// map of the record the view showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage("你要重新下载这本书么？")
						.setNegativeButton("重新下载",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Toast.makeText(
												context,
												"开始下载文件,您可以到书房中进行查看！",
												Toast.LENGTH_LONG).show();
										// Writes the record as JSON under its book_randomid, then
										// builds the book URL from the same id plus the _book
										// suffix for doHis.
										Utils.saveFile(
												Utils.mapToJson(map),
												map.get("book_randomid"));
										String url = "http://books.example/citybookcms/upload/"
												+ map.get("book_randomid")
												+ "_book";
										BookRoomUtil.doHis(url, map, context);
									}
								})
						.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs once per inflated row.
	 */
	public class ViewHalper {
		public TextView book_name;
		public ImageView book_randomid;
		public TextView book_description;
		public TextView book_id;
		public TextView book_author;

	}
}
