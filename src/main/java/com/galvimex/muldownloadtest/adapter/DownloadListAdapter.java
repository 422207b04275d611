/*
 * Adapts AppConstants.listUrl into download rows, one per URL in list order. getView reuses
 * recycled row views through a Holder and re-registers the row's progress bar and text under its
 * URL, so progress updates reach the view now showing it. It then fills the name and button state
 * from the URL's Async task and attaches fresh pause and resume listeners on every bind.
 */
package com.galvimex.muldownloadtest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvimex.muldownloadtest.AppConstants;
import com.galvimex.muldownloadtest.task.Async;

import java.util.HashMap;

import net.evrilio.app.R;

/**
 * 下载列表适配器类
 * 
 * 
 */
public class DownloadListAdapter extends BaseAdapter {

	private Context context;
	private ListView listView;
	/**
	 * Kept across getView calls, so a URL with no task shows the name from the last row that had
	 * one.
	 */
	private HashMap<String, String> dataMap = null;

	public DownloadListAdapter(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
	}

	public int getCount() {
		return AppConstants.listUrl.size();
	}

	public Object getItem(int position) {
		return AppConstants.listUrl.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		boolean isPause = false;

		// 取得URL标识(唯一)
		final String urlString = AppConstants.listUrl.get(position);

		// 如果UI没缓存，就初始化UI
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		} else {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.download_list_item, null, false);

			// 绑定TextView
			holder.tvName = (TextView) convertView.findViewById(R.id.book_name);
			holder.tvProgress = (TextView) convertView.findViewById(R.id.tvProgress);

			// 绑定按钮
			holder.btnPause = (Button) convertView.findViewById(R.id.btnPause);
			holder.btnResume = (Button) convertView.findViewById(R.id.btnResume);

			// 绑定进度条
			holder.pbPercent = (ProgressBar) convertView.findViewById(R.id.pbPercent);
			// Progress runs on a 0 to 100 percent scale.
			holder.pbPercent.setMax(100);
			holder.pbPercent.setIndeterminate(false);// 关闭ProgressBar不确定动画效果

			convertView.setTag(holder);
		}

        // 为相应控件设置tag属性
        // 使用Map集合缓存,供MyHandler类使用
        holder.pbPercent.setTag("pb" + position);
        holder.tvProgress.setTag("tv" + position);
        // A recycled row view is first taken from the URL it showed before, so each view is
        // mapped under the one URL it shows now.
        AppConstants.mapPbPercent.values().remove(holder.pbPercent);
        AppConstants.mapTvProgress.values().remove(holder.tvProgress);
        // Records which position each URL occupies at this bind.
        AppConstants.mapPosition.put(urlString, position);
        AppConstants.mapPbPercent.put(urlString, holder.pbPercent);
        AppConstants.mapTvProgress.put(urlString, holder.tvProgress);

		// 找到对应的数据
		if (AppConstants.mapTask.containsKey(urlString)) {
			final Async task = AppConstants.mapTask.get(urlString);
			// The task gets the list view on every bind, whichever task is current for the URL.
			task.setListView(listView);
			dataMap = AppConstants.mapTask.get(urlString).getDataMap();
			isPause = AppConstants.mapTask.get(urlString).isPaused();
		}

		// 绑定文件名
		holder.tvName.setText(dataMap.get("name"));

		// 判断是否暂停
		if (isPause) {
			holder.btnPause.setVisibility(View.INVISIBLE);
			holder.btnResume.setVisibility(View.VISIBLE);
		} else {
			holder.btnPause.setVisibility(View.VISIBLE);
			holder.btnResume.setVisibility(View.INVISIBLE);
		}

		// 实例化监听器
		View.OnClickListener ocListener = new View.OnClickListener() {
			public void onClick(View v) {
				// 暂停按钮
				if (v == holder.btnPause) {
					// Pausing keeps the task in mapTask; resume below replaces it.
					holder.btnPause.setVisibility(View.INVISIBLE);
					holder.btnResume.setVisibility(View.VISIBLE);
					if (AppConstants.mapTask.containsKey(urlString)) {
						Async task = AppConstants.mapTask.get(urlString);
						if(task != null){
							task.pause();
						}

					}
				}

				// 继续下载按钮
				if (v == holder.btnResume) {
					try {
						holder.btnPause.setVisibility(View.VISIBLE);
						holder.btnResume.setVisibility(View.INVISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Resume does not restart the old task. A new Async copied from its dataMap
					// and context takes its place in mapTask before execute, so later lookups by
					// URL, including the item view's, find the running one.
					if (AppConstants.mapTask.containsKey(urlString)) {
						Async task = AppConstants.mapTask.get(urlString);
						HashMap<String, String> dataMap1 = task.getDataMap();
						Context context1 = task.getContext();
						// 再执行一次下载任务
						if (task != null) {
							task = new Async();
							task.setDataMap(dataMap1);
							task.setContext(context1);
							AppConstants.mapTask.put(urlString, task);
							task.execute(urlString);
						}
					}
				}
			}
		};

		// 绑定监听器
		holder.btnPause.setOnClickListener(ocListener);
		holder.btnResume.setOnClickListener(ocListener);

		return convertView;
	}

	/**
	 * Caches a row's child views on the row view's tag.
	 */
	class Holder {
		public TextView tvName;
		public TextView tvProgress;
		public ProgressBar pbPercent;
		public Button btnPause;
		public Button btnResume;
	}
}
