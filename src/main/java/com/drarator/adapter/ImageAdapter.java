/*
 * Feeds a looping image strip: getCount reports Integer.MAX_VALUE and getItem wraps the position
 * around a shared static list, so scrolling never reaches an end. Each getView inflates a new
 * list_header_layout view, loads the record's _big.png image, tags the view with its map and tells
 * the hosting RecommendActivity which index is showing.
 */
package com.drarator.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drarator.http.AsyncBitmapLoader;
import com.drarator.ui.RecommendActivity;

import java.util.List;
import java.util.Map;

import net.evrilio.app.R;

public class ImageAdapter extends BaseAdapter {

	private Context context;
	private AsyncBitmapLoader asyncBitmapLoader;
	/**
	 * Static, so every instance and every caller of getList share the list most recently passed to
	 * a constructor.
	 */
	public static List<Map<String, String>> list;
	Uri uri;
	Intent intent;

	public ImageAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		ImageAdapter.list = list;
		asyncBitmapLoader = new AsyncBitmapLoader();
	}
	
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}
	public static List<Map<String, String>> getList() {
		return list;
	}

	@Override
	public Map<String, String> getItem(int position) {
		// Wraps the position by the list size, so with size 3 position 7 gives index 1; an empty
		// list yields null, which getView skips.
		return list.size() != 0 ? list.get(position % list.size()):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String,String> map = getItem(position);
		View view = LayoutInflater.from(context).inflate(R.layout.list_header_layout, null);
		ImageView iamge = (ImageView) view.findViewById(R.id.image);
		if(map != null){
			String imageURL = "http://books.example/citybookcms/upload/" + map.get("book_randomid") + "_big.png";
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(
					iamge, imageURL, new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
						}
					});
			if (bitmap == null) {
				iamge.setImageResource(R.drawable.nopic);
			} else {
				iamge.setImageBitmap(bitmap);
			}
			// Tags the view with its record, then passes the same wrapped index to the host; the
			// context must be a RecommendActivity or the cast throws.
			view.setTag(map);
			((RecommendActivity)context).changePointView(position % list.size());
		}
		return view;
	}
}
