/*
 * Binds category records, each a map of strings, into category_list_item rows and opens
 * CategoryDetailActivity for the tapped category. getView inflates a row only when no recycled
 * view is given, caches its child views in a ViewHalper stored as the tag, fills the four text
 * fields and the cover image, and sets a click listener that captures the row's map.
 */
package com.drarator.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarator.http.AsyncBitmapLoader;
import com.drarator.ui.CategoryDetailActivity;

import java.util.List;
import java.util.Map;

import net.evrilio.app.R;

public class CategoryAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;
	private AsyncBitmapLoader asyncBitmapLoader;

	public CategoryAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
		asyncBitmapLoader = new AsyncBitmapLoader();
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
		// A recycled row already holds its ViewHalper, so the lookups run once per inflated row,
		// while all fields are rebound every time.
		if (convertView == null) {
			viewHalper = new ViewHalper();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.category_list_item, null);

			viewHalper.category_id = (TextView) convertView
					.findViewById(R.id.category_id);
			viewHalper.book_id = (TextView) convertView
					.findViewById(R.id.book_id);
			viewHalper.category_name = (TextView) convertView
					.findViewById(R.id.category_name);
			viewHalper.category_description = (TextView) convertView
					.findViewById(R.id.category_description);
			viewHalper.book_randomid = (ImageView) convertView
					.findViewById(R.id.book_randomid);
			convertView.setTag(viewHalper);
		} else {
			viewHalper = (ViewHalper) convertView.getTag();
		}

		viewHalper.book_id.setText(map.get("book_id"));
		viewHalper.category_name.setText(map.get("category_name"));
		viewHalper.category_description
				.setText(map.get("category_description"));
		viewHalper.category_id.setText(map.get("category_id"));
		// The cover URL is built from book_randomid with the _cover.png suffix; when loadBitmap
		// returns null the row shows nopic until the callback sets the bitmap.
		String imageURL = "http://books.example/citybookcms/upload/"
				+ map.get("book_randomid") + "_cover.png";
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
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The detail screen receives the category name under "title" and its id under
				// "categoryid"; both come from the map captured at the last bind, so a recycled
				// view opens the category it currently shows.
				Intent intent = new Intent(context,
						CategoryDetailActivity.class);
				intent.putExtra("title", map.get("category_name"));
				intent.putExtra("categoryid", map.get("category_id"));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHalper {
		public ImageView book_randomid;
		public TextView category_description;
		public TextView category_id;
		public TextView book_id;
		public TextView category_name;

	}
}
