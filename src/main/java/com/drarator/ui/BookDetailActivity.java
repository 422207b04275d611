/*
 * Shows one book's details and lets the user buy or download it. onResume posts the "bookid"
 * intent extra to the details action through WaitProgress, then parses the reply into the map
 * field and fills the views and cover. The buy and download buttons read that map, so they need a
 * completed load. Buying posts the member name, id and price and branches on the reply text.
 * Downloading sends a limit request on a background thread and saves the book locally.
 */
package com.drarator.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarator.bean.User;
import com.drarator.commons.BookRoomUtil;
import com.drarator.commons.PraseData;
import com.drarator.commons.RequestData;
import com.drarator.commons.Utils;
import com.drarator.commons.WaitProgress;
import com.drarator.commons.WaitProgress.DataCallBack;
import com.drarator.commons.WaitProgress.WaitProgressCallBack;
import com.drarator.http.AsyncBitmapLoader;
import com.drarator.http.AsyncBitmapLoader.ImageCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.evrilio.app.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BookDetailActivity extends BaseActivity {
	/**
	 * Holds the parsed book fields plus the added book_id. It stays null until onResume's display
	 * callback first runs.
	 */
	private Map<String, String> map;
	private TextView book_name,book_author,category_name,book_words_count,book_price,book_introduction;
	private ImageView book_randomid;
	private AsyncBitmapLoader asyncBitmapLoader;
	/**
	 * Holds the raw reply from whichever data callback ran last, so after a purchase it holds the
	 * buy reply, not the details.
	 */
	private String responseStr = "";
	private Button downbutton,buybutton,gotobookroom;
	private RequestData requestData;
	private LinearLayout layout1,layout2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_detail_layout);
		book_name = (TextView)findViewById(R.id.book_name);
		book_author = (TextView)findViewById(R.id.book_author);
		category_name = (TextView)findViewById(R.id.category_name);
		book_words_count = (TextView)findViewById(R.id.book_words_count);
		book_price =(TextView)findViewById(R.id.book_price);
		book_introduction = (TextView)findViewById(R.id.book_introduction);
		book_randomid = (ImageView)findViewById(R.id.book_randomid);
		downbutton = (Button)findViewById(R.id.downbutton);
		layout1 = (LinearLayout)findViewById(R.id.layout1);
		layout2 = (LinearLayout)findViewById(R.id.layout2);
		layout1.setVisibility(View.VISIBLE);
		layout2.setVisibility(View.GONE);
		buybutton = (Button)findViewById(R.id.buybutton);
		buybutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the exact string "1" counts as logged in. Otherwise the dialog in the else
				// branch offers to open LoginActivity.
				if ("1".equals(User.LOGINSTATUS)) {
					new WaitProgress(new WaitProgressCallBack(){


						@Override
						public void execute() {
							// The reply is matched by substring, and "success" is tested before
							// "6", so a reply containing both counts as a fresh purchase. Any
							// other reply is reported as insufficient balance.
							if (responseStr.indexOf("success")>-1) {
								Toast.makeText(BookDetailActivity.this, "开始下载文件,您可以到书房中进行查看！", Toast.LENGTH_LONG).show();
								// Saves the map as JSON under the book's random id, then passes
								// BookRoomUtil the upload URL built from that id with the "_book"
								// suffix.
								Utils.saveFile(Utils.mapToJson(map), map.get("book_randomid"));
								String url = "http://book.example/citybookcms/upload/"+ map.get("book_randomid")+"_book";
								BookRoomUtil.doHis(url,map,BookDetailActivity.this);
							}else if(responseStr.indexOf("6")>-1){
								// In the already-bought branch, re-download repeats the success
								// steps and cancel only closes the dialog.
								new AlertDialog.Builder(BookDetailActivity.this).setTitle("提示").setMessage("您已购买过该书，可在您的账户查看已购买列表。").setNegativeButton("重新下载",
										new DialogInterface.OnClickListener(){

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Toast.makeText(BookDetailActivity.this, "开始下载文件,您可以到书房中进行查看！", Toast.LENGTH_LONG).show();
												Utils.saveFile(Utils.mapToJson(map), map.get("book_randomid"));
												String url = "http://book.example/citybookcms/upload/"+ map.get("book_randomid")+"_book";
												BookRoomUtil.doHis(url,map,BookDetailActivity.this);
											}

								}).setNeutralButton("取消", new DialogInterface.OnClickListener(){

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}

						}).show();
							}else{
								Toast.makeText(BookDetailActivity.this, "您的余额不足，请充值！", Toast.LENGTH_LONG).show();
							}

						}

					}, new DataCallBack(){

						@Override
						public void execute() {
							// Sends the member name as "data", the id from the "bookid" extra, and
							// the price taken from the loaded map.
							BasicNameValuePair data = new BasicNameValuePair("data",User.getInstance().getMember_name());
							BasicNameValuePair book_id = new BasicNameValuePair("book_id",BookDetailActivity.this.getIntent().getStringExtra("bookid"));
							BasicNameValuePair book_price = new BasicNameValuePair("book_price",map.get("book_price"));
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(data);
							params.add(book_id);
							params.add(book_price);
							responseStr = requestData.getBookDetail(
									"action=api&do=buy", params);

						}

			}).waitDialog(BookDetailActivity.this);
		}else{
			new AlertDialog.Builder(BookDetailActivity.this).setTitle("提示").setMessage("您还未登录，立即登录？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(BookDetailActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				}).show();
			}
		}
		});
		gotobookroom = (Button)findViewById(R.id.gotobookroom);
		gotobookroom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookDetailActivity.this,IndexActivity.class);
				// Passes extra type "5" and finishes this activity, so it is not left beneath the
				// index screen.
				intent.putExtra("type", "5");
				startActivity(intent);
				BookDetailActivity.this.finish();
			}
		});
		downbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares every locally stored book's random id with this one. Each match shows
				// the toast, and any match skips the download.
				List<Map<String,String>> booklist = BookRoomUtil.getbooklist();
				boolean isdown = false;
				for (Map<String, String> map2 : booklist) {
					if (map2.get("book_randomid").equals(map.get("book_randomid"))) {
						Toast.makeText(BookDetailActivity.this, "本书已经下载,您可以到书房中进行查看！", Toast.LENGTH_LONG).show();
						isdown = true;
					}
				}
				if(!isdown){
				// Runs the limit request on its own thread with a fresh RequestData that replaces
				// the field. The local save below proceeds at once without waiting for it.
				new Thread(){
					public void run() {
				 requestData = new RequestData();
				 BasicNameValuePair data = new BasicNameValuePair("data",BookDetailActivity.this.getIntent().getStringExtra("bookid"));
				 List<NameValuePair> params = new ArrayList<NameValuePair>();
				 params.add(data);
				 requestData.limit("action=api&do=limit", params);
					};
				}.start();
				Toast.makeText(BookDetailActivity.this, "开始下载文件,您可以到书房中进行查看！", Toast.LENGTH_LONG).show();
				Utils.saveFile(Utils.mapToJson(map), map.get("book_randomid"));
				// Free downloads use the "_limit" suffix instead of the purchased "_book" one.
				String url = "http://book.example/citybookcms/upload/"+ map.get("book_randomid")+"_limit";
				BookRoomUtil.doHis(url,map,BookDetailActivity.this);
			}

			}
		});
		asyncBitmapLoader = new AsyncBitmapLoader();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from LoginActivity, so the details are
		// fetched again and map is rebuilt each time.
		requestData = new RequestData();
		new WaitProgress(new WaitProgressCallBack(){

			@Override
			public void execute() {
				// Reads the details reply that the data callback below stored in responseStr, so
				// this relies on WaitProgress running that callback first.
				map = PraseData.bookdetail(responseStr);
				// Adding the intent's id means the JSON saved from this map by buy or download
				// also carries book_id.
				map.put("book_id", BookDetailActivity.this.getIntent()
						.getStringExtra("bookid"));
				book_name.setText(map.get("book_name"));
				book_author.setText("作者："+map.get("book_author"));
				category_name.setText("分类："+map.get("category_name"));
				book_words_count.setText("字数："+map.get("book_words_count"));
				book_price.setText("价格："+map.get("book_price"));
				book_introduction.setText(map.get("book_introduction"));
				//下载封面
				String imageURL = "http://book.example/citybookcms/upload/"
						+ map.get("book_randomid") + "_cover.png";

				// Builds the cover URL from the upload path, the random id and "_cover.png". A
				// null return shows the nopic placeholder, and the callback sets any bitmap it
				// receives on the same view.
				Bitmap bitmap = asyncBitmapLoader
						.loadBitmap(book_randomid, imageURL,
								new ImageCallBack() {

									@Override
									public void imageLoad(
											ImageView imageView,
											Bitmap bitmap) {
										imageView
												.setImageBitmap(bitmap);
									}
								});
				if (bitmap == null) {
					book_randomid
							.setImageResource(R.drawable.nopic);
				} else {
					book_randomid.setImageBitmap(bitmap);
				}
				// Creates the drarator directory on the sd card if it is missing, and mkdirs also
				// creates any absent parent directories.
				File dirfile= new File("/mnt/sdcard/drarator/");
			       if(!dirfile.exists()){
			       		dirfile.mkdirs();
			     }


			}

		}, new DataCallBack(){

			@Override
			public void execute() {
				BasicNameValuePair data = new BasicNameValuePair("data",BookDetailActivity.this.getIntent().getStringExtra("bookid"));
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(data);
				responseStr = requestData.getBookDetail(
						"action=api&do=details", params);

			}

}).waitDialog(this);
	}

	/**
	 * Code 2 announces a finished download, and -1 shows the text stored under "error" in the
	 * message bundle. Other codes are ignored, and nothing is shown while the handling thread is
	 * flagged as interrupted.
	 */
	private Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				if(!Thread.currentThread().isInterrupted())
				{
					switch (msg.what) {
					case 2:
						Toast.makeText(BookDetailActivity.this, "文件下载完成", Toast.LENGTH_LONG).show();
						break;
					case -1:
						String error = msg.getData().getString("error");
						Toast.makeText(BookDetailActivity.this, error, Toast.LENGTH_LONG).show();
						break;
					}
				}
				super.handleMessage(msg);
			}
	};
}
