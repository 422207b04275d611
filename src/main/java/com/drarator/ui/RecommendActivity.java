/*
 * Shows a recommendation list whose header is an auto-advancing image gallery with one dot per
 * image. onResume takes the recommendation text from DataCache, or fetches it from the server
 * behind a WaitProgress dialog when the cache is empty. setdata parses that text, builds the
 * header once through init and fills the list. A Timer runs ImageTimerTask every 5 s; the task
 * reads the gallery's selected position plus one and posts it to autoGalleryHandler, which moves
 * the gallery on the UI thread. A second thread wakes the task when timeFlag is false, and
 * onDestroy stops both the thread and the timer.
 */
package com.drarator.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarator.adapter.ImageAdapter;
import com.drarator.adapter.RecommendAdapter;
import com.drarator.commons.PraseData;
import com.drarator.commons.RequestData;
import com.drarator.commons.WaitProgress;
import com.drarator.http.DataCache;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.evrilio.app.R;

public class RecommendActivity extends BaseActivity {

private ListView listview;
    private RequestData requestData;
	LinearLayout layout;//轮廓  
	Uri uri;
	public List<String> urls;
	public GuideGallery images_ga;
    LinearLayout pointLinear;
   
    /**
     * Index of the dot now drawn as current. It starts at 0 because init highlights the first dot,
     * and changePointView keeps it in step.
     */
    private int positon = 0;
    public boolean timeFlag = true;//定义一个标志位 记录当前触摸是否有效 从而控制异步线程的时间停止和开始
	private Thread timeThread = null;// 定义线程
	private volatile boolean isExit = false;// 标记线程是否退出
	public ImageTimerTask timeTaks = null;// 定义一个任务计时器

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.recommend_layout);
		
		
		
		listview = (ListView)findViewById(R.id.listview);
		

		layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.list_hearder, null);
		pointLinear = (LinearLayout) layout.findViewById(R.id.gallery_point_linear); 
		images_ga = (GuideGallery) layout.findViewById(R.id.image_wall_gallery);
		images_ga.setImageActivity(this);
		
		
		// With a 5000 ms delay and a 5000 ms period, the gallery first advances 5 s after onCreate
		// and then every 5 s, e.g. at 5 s, 10 s and 15 s.
		timeTaks = new ImageTimerTask();
		autoGallery.scheduleAtFixedRate(timeTaks, 5000, 5000);
		
		// Every 1500 ms, if timeFlag is false, this sets timeCondition and wakes the timer task
		// blocked in wait(). The loop runs until onDestroy sets isExit.
		timeThread = new Thread() {
			public void run() {
				while (!isExit) {
					try {
						Thread.sleep(1500);// 时间间歇
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					synchronized (timeTaks) { // 唤醒定时任务
						if (!timeFlag) {
							timeTaks.timeCondition = true;
							timeTaks.notifyAll();
						}
					}
					timeFlag = true; // 执行这一次定时任务之后，就设置标志位为 true，否则，如果不再有滚动事件，定时任务就会一直停在那里
				}
			}
		};
		timeThread.start();
		
		}
		
	
	
	@Override
	protected void onResume() {
		super.onResume();
		 // Clearing the flag makes the wake-up thread, after its next 1500 ms sleep, set
		 // timeCondition and notify the timer task once after each resume.
		 timeFlag = false;
		 requestData = new RequestData();
		
		      // The cache stays empty until setdata has stored a usable answer. The fetch callback
		      // fills responseStr and the display callback reads it, so display relies on running
		      // after the fetch.
		      if("".equals(DataCache.recommendCachestr)){
		          new WaitProgress(new WaitProgress.WaitProgressCallBack() {
					
						@Override
						public void execute() {
							
							setdata(responseStr);
						}
					},new WaitProgress.DataCallBack(){
		    	  public void execute(){   responseStr = requestData.getRecommend("action=api&do=recommend"); 
		    	
		    	  }
		      }).waitDialog(RecommendActivity.this);
		      }else{
		    	  setdata(DataCache.recommendCachestr);
		      }
	   
	}
	
	private void setdata(String str){
		
		Map<String,Object> map = PraseData.recommend(str);
		// An answer without the lists shows nothing and is not cached, so the next resume asks again.
		if (map.get("data2") == null) {
			return;
		}
		// data1 feeds the header gallery and data2 feeds the list rows.
		List<Map<String,String>> top = (List<Map<String, String>>) map.get("data1");
	       // The header is added on the first call only; later calls keep it. An exception from
	       // init is swallowed so the list is still refreshed.
	       try{
		    if (listview.getHeaderViewsCount() == 0) {
		    listview.addHeaderView(init(top));
		    }
		  }catch(Exception e){} 
		
		RecommendAdapter adapter = new RecommendAdapter(this, (List<Map<String,String>>)map.get("data2"));
		// The header is added before this call, the order that older ListView releases require.
		listview.setAdapter(adapter);
		
		// The string is saved only after a parse that has data2, so later resumes reuse it instead
		// of asking the server again.
		DataCache.recommendCachestr = str;
		
		
	}
	
	    /**
	     * Fills the one header layout for the given items and returns it. A null list throws here,
	     * and setdata swallows that. Example: 4 items give 4 dots, with index 0 drawn as current.
	     */
	    private LinearLayout init(List<Map<String, String>> list){
		
	    	size = list.size();
	  	        
		// Clearing first keeps exactly one dot per item if init runs again.
		pointLinear.removeAllViews();
				
      ImageAdapter imageAdapter = new ImageAdapter(this,list);
		
		images_ga.setAdapter(imageAdapter);
		
		pointLinear.setBackgroundColor(Color.WHITE); 
		
		for (int i = 0; i < size; i++) {
			ImageView pointView = new ImageView(this);
			if(i==0){
			pointView.setBackgroundResource(R.drawable.feature_point_cur);	
			}else{
				pointView.setBackgroundResource(R.drawable.feature_point);  
			}
			pointLinear.addView(pointView);
		}		
		
      images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int positon, long arg3) {
				
				// Each gallery item view carries its book map as its tag. A view without a tag
				// opens nothing.
				Map<String,String> map = (Map<String, String>) arg1.getTag();
				if(map!=null){
					Intent intent = new Intent(RecommendActivity.this,BookDetailActivity.class);
					intent.putExtra("bookid", map.get("book_id"));
					intent.putExtra("bookname", map.get("book_name"));
					startActivity(intent);
				}
				
			}
		});
		// Every call returns the same layout object, the one inflated in onCreate.
		return layout;
		
	}

	     
	 /**
	  * Moves the highlight from dot positon to dot i. If either index has no child, e.g. i = 5
	  * with 4 dots, nothing changes and positon keeps its old value.
	  */
	 public void changePointView(int i) {
	  View oldPosView = pointLinear.getChildAt(positon);
	  View curPosView = pointLinear.getChildAt(i);
	  if(oldPosView!=null&&curPosView!=null){
	  ImageView oldPoint = (ImageView)oldPosView;
	  ImageView curPoint = (ImageView)curPosView;

	  oldPoint.setBackgroundResource(R.drawable.feature_point);
	  curPoint.setBackgroundResource(R.drawable.feature_point_cur);
	  positon = i;  
		}
	 }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isExit ends the wake-up thread after its current sleep, and cancel stops further timer
		// runs.
		isExit = true;
		autoGallery.cancel();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press shows the dialog. Returning true stops the default
		// back handling from finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this).setTitle("提示")//设置对话框标题  
			.setMessage("确定要退出吗？")//设置显示的内容  
			.setNegativeButton("确定",new DialogInterface.OnClickListener() {//添加确定按钮  
					@Override  
					public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件  
						CloseAppManager.getInstance().exit();
						System.exit(0);
					}  
			}).setNeutralButton("取消",new DialogInterface.OnClickListener() {//添加返回按钮  
					@Override  
					public void onClick(DialogInterface dialog, int which) {//响应事件 
						
					}  
			}).show();//在按键响应事件中显示此对话框  
			return true;
		}
		return super.onKeyDown(keyCode, event);

		
	}
	
	/**
	 * Timer task that blocks while timeCondition is false, then asks the UI thread to select the
	 * next gallery item. It sends a message instead of calling setSelection because it runs on the
	 * Timer's thread.
	 */
	class ImageTimerTask extends TimerTask {
		public volatile boolean timeCondition = true;
		@Override
		public void run() {
			// The task waits on its own object, the same monitor the wake-up thread locks before
			// notifyAll, so that notify can reach it.
			synchronized (this) {
				while (!timeCondition) {
					try {
						Thread.sleep(100);
						this.wait();
					} catch (InterruptedException e) {
						Thread.interrupted();
					}
				}
			}
			try {
				// Example: with item 2 selected, pos 3 is sent.
				gallerypisition = images_ga.getSelectedItemPosition() + 1;//获取当位置+1
				Message msg = new Message();
				Bundle date = new Bundle();
				date.putInt("pos", gallerypisition);
				msg.setData(date);
				msg.what = 1;
				autoGalleryHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	int gallerypisition = 0 ;
	Timer autoGallery = new Timer(); //初始化定时器任务，这样每个一段任务就执行一次
 	private String responseStr = "";
	
	private int size = 0;
 	/**
 	 * Created together with the activity, so handleMessage runs on the main thread, where
 	 * setSelection may touch the view.
 	 */
 	final Handler autoGalleryHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				images_ga.setSelection(msg.getData().getInt("pos"));
				break;
			}
		};
	};

}
