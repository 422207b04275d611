/*
 * Shows four ranking tabs above a single ListView, each tab area a quarter of the screen wide.
 * Tapping a tab moves the indicator image and loads that tab's list. getData checks DataCache for
 * the tab: an empty string means nothing is cached, so the list is fetched under a WaitProgress
 * dialog; otherwise the cached text is shown. setdata parses the reply, installs a fresh adapter
 * and writes the reply back to the cache, so later visits to that tab skip the network. Back asks
 * before exiting.
 */
package com.drarator.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarator.adapter.RecommendAdapter;
import com.drarator.commons.PraseData;
import com.drarator.commons.RequestData;
import com.drarator.commons.WaitProgress;
import com.drarator.commons.WaitProgress.DataCallBack;
import com.drarator.commons.WaitProgress.WaitProgressCallBack;
import com.drarator.http.DataCache;

import java.util.List;
import java.util.Map;

import net.evrilio.app.R;

/**
 * 描述：排行榜
 */
public class RankActivity extends BaseActivity {
	
	private RequestData requestData;
	private String responseStr="";
	private ListView listview;
	private RecommendAdapter adapter;
	private LinearLayout layout1,layout2,layout3,layout4;
	private DisplayMetrics dm;
	private ImageView image1,image2,image3,image4;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rank_layout);

        listview = (ListView) findViewById(R.id.listview);
        
		dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		layout1 = (LinearLayout)this.findViewById(R.id.layout1);
		layout2 = (LinearLayout)this.findViewById(R.id.layout2);
        layout3 = (LinearLayout)this.findViewById(R.id.layout3);
        layout4 = (LinearLayout)this.findViewById(R.id.layout4);
        // Integer division: a 1080-pixel screen gives each tab 270 pixels.
        layout1.getLayoutParams().width = dm.widthPixels / 4;
        layout2.getLayoutParams().width = dm.widthPixels / 4;
        layout3.getLayoutParams().width = dm.widthPixels / 4;
        layout4.getLayoutParams().width = dm.widthPixels / 4;
        
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        image3 = (ImageView) findViewById(R.id.image3);
        image4 = (ImageView) findViewById(R.id.image4);
        
        layout1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeTab(1);
				getData(1);
			}
		});
        layout2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeTab(2);
				getData(2);
			}
		});
        layout3.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View arg0) {
				changeTab(3);
				getData(3);
			}
		});
        layout4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeTab(4);
				getData(4);
			}
		});
        
    }

    private void changeTab(int i) {
        // Clears all four indicators first, so only one shows; a value outside 1 to 4 leaves none
        // shown.
        image1.setBackgroundDrawable(null);
        image2.setBackgroundDrawable(null);
        image3.setBackgroundDrawable(null);
        image4.setBackgroundDrawable(null);
        switch (i) {
		case 1:
			image1.setBackgroundResource(R.drawable.indicator);
			break;
		case 2:
			image2.setBackgroundResource(R.drawable.indicator);
			break;
		case 3:
			image3.setBackgroundResource(R.drawable.indicator);
			break;
		case 4:
			image4.setBackgroundResource(R.drawable.indicator);
			break;
		}
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Shows tab 1 on every resume, from the cache when it is already filled.
		changeTab(1);
		getData(1);
	}

	private void getData(final int tab) {
		// A new RequestData is created on every call, cached or not.
		requestData = new RequestData();
		// Only the exact empty string counts as uncached, so any non-empty stored reply is reused.
		if ("".equals(DataCache.rankCachestr(tab))) {
			new WaitProgress(new WaitProgressCallBack() {
				@Override
				public void execute() {
					// Reads the responseStr field that the DataCallBack below fills in.
					setdata(responseStr, tab);
				}
			}, new DataCallBack() {
				@Override
				public void execute() {
					// The tab number is appended to the action, for example tab 3 gives
					// "action=api&do=rank3".
					responseStr = requestData.getRank("action=api&do=rank"+tab);
				}
			}).waitDialog(RankActivity.this);
		} else {
			setdata(DataCache.rankCachestr(tab), tab);
		}

	}

	private void setdata(String response, int tab){
		List<Map<String, String>> list = PraseData.rank(response);
		// A new adapter replaces the previous tab's list instead of updating the old one in place.
		adapter = new RecommendAdapter(RankActivity.this, list);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Caching also happens on the cached path, rewriting the same text. An empty reply would
		// leave the tab uncached, so the next visit fetches again.
		DataCache.setrankCachestr(response,tab);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same handling as the index screen: only the first Back event opens the exit dialog, and
		// returning true consumes it.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			new AlertDialog.Builder(RankActivity.this)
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
