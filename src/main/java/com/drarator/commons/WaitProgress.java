/*
 * Runs a data task on a background thread behind a progress dialog. It then posts progressCallBack
 * to the calling thread, unless the dialog was closed first. When no network is connected, nothing
 * runs.
 */
package com.drarator.commons;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class WaitProgress {
	
	public interface WaitProgressCallBack{
		void execute();
	}
	ProgressDialog progressDialog;
	WaitProgressCallBack progressCallBack;
	public interface DataCallBack{
		void execute();
	}
	DataCallBack dataCallBack;
	/**
	 * Volatile because the dialog's close callback writes it while the worker thread reads it.
	 */
	volatile boolean isClosed=false;
	Handler handler;
	RequestData data;
	public WaitProgress(WaitProgressCallBack progressCallBack,DataCallBack dataCallBack) {
		this.progressCallBack=progressCallBack;
		this.dataCallBack=dataCallBack;
	}
	
	public void waitDialog(Context context) { 
		boolean isconnection=HttpUtils.isNetworkAvailable(context);
		if(isconnection){
			progressDialog=new ProgressDialog(context);
			// Bound to the Looper of the thread that calls waitDialog, which must have one;
			// progressCallBack runs on that thread.
			handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					progressCallBack.execute();
				}
			};
			final Thread thread=new Thread(){
				@Override
				public void run() {
					dataCallBack.execute();
					if(!isClosed){
						Message msg=new Message();
						handler.sendMessage(msg);
					}
					progressDialog.dismissDialog();
				}
			};
			progressDialog.alertProgressDialog(new AlertViewDialog.StopNetWork() {
				@Override
				public void execute() {
					isClosed=true;
					thread.interrupt();
				}
			});
			// Started once the dialog exists, so that the thread's dismissDialog always finds it.
			thread.start();
		}
	}
	
}
