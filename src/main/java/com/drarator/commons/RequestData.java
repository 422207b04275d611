/*
 * Sends form-encoded POST requests to the API and returns each response body as a string. Each
 * wrapper method passes a query string and a parameter list to returnForHttpPOST. That method
 * appends the query string to NAMESPACE, so params chooses the endpoint and list supplies the form
 * body.
 */
package com.drarator.commons;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RequestData {
	public static final String URI="http://api.reader.example/";
	public static final String NAMESPACE="http://api.reader.example/citybookcms/index.php?";
	public  String getBookDetail(String params,List<NameValuePair> list){
		return returnForHttpPOST(params, list);
	}
	
	public  String getCategory(String params){
		return returnForHttpPOST(params, new ArrayList<NameValuePair>());
	}
	public String getCategoryDetail(String params,List<NameValuePair> list){
		return returnForHttpPOST(params, list);
	
	}
	public String getRank(String params){
		return returnForHttpPOST(params, new ArrayList<NameValuePair>());

	}
	public String search(String params,List<NameValuePair> list){
		return returnForHttpPOST(params, list);
	}
	public String getRecommend(String params){
		System.out.println("推荐列表数据---------------"+returnForHttpPOST(params, new ArrayList<NameValuePair>()));
		return returnForHttpPOST(params, new ArrayList<NameValuePair>());
		
	}

	public String login(String params,List<NameValuePair> list){
		return returnForHttpPOST(params, list);
	}
	public String reg(String params,List<NameValuePair> list){
		return returnForHttpPOST(params, list);
	}
	public String feedback(String params,List<NameValuePair> list){
		return returnForHttpPOST(params, list);
	}
	public String buylist(String params,List<NameValuePair> list){
		return returnForHttpPOST(params, list);
	}
	
	/**
	 * Sends the request and discards the response body.
	 */
	public void limit(String params,List<NameValuePair> list){
		returnForHttpPOST(params, list);
	}
	/**
	 * Returns "" when the status is not 200 or when an exception is caught, so callers cannot tell
	 * a failure from an empty body. A new client is created for each call, and its connections are
	 * shut down in finally.
	 */
	public String returnForHttpPOST(String params,List<NameValuePair> list){
		String strResult = "";
		HttpClient httpclient = null;
		// Built outside the try, so a params value that makes an invalid URI throws to the caller
		// instead of returning "". For example, "a=1" requests NAMESPACE followed by "a=1".
		HttpPost httpRequest = new HttpPost(NAMESPACE+params);
		try {
			// List entries are sent as a UTF-8 form body; an empty list sends an empty body.
			httpRequest.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setIntParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT,
					CONNECTION_TIMEOUT);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.d("11", strResult);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return strResult;
	}
	/**
	 * 15 000 ms, applied only to opening the connection; no read timeout is set here.
	 */
	private static final int CONNECTION_TIMEOUT = 15 * 1000; // 超时
}
