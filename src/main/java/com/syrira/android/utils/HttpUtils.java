/*
 * Runs HTTP GET requests off the main thread and hands each outcome to a TaskListener on the UI
 * thread. doGet queues an HttpTask on AsyncTask's serial executor, so requests run one at a time
 * in the order submitted. The background step first checks connectivity, then fetches the URL from
 * the network while bypassing any cache, and turns the body into a JSONArray, JSONObject, raw
 * string or Error. onPostExecute passes that object to taskFinished with cancelled set to false,
 * so callers must check the result's runtime type.
 */
package com.syrira.android.utils;

import android.os.AsyncTask;

import com.syrira.android.AppApplication;
import com.syrira.android.R;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtils {

	public static void doGet(String url,TaskListener listener){
		new HttpTask(url,listener).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	static class HttpTask extends AsyncTask<Void,Void,Object>{

		private TaskListener mListener;
		
		private String mUrl;
		
		public HttpTask(String url,TaskListener listener) {
			super();
			mUrl = url;
			mListener = listener;
		}
		
		@Override
		protected Object doInBackground(Void... params) {
			
			// With no network, no request is sent and the Error carries the localized
			// network_error string.
			if(!CommUtils.isNetworkAvailable(AppApplication.getInstance())){
				return new Error(AppApplication.getInstance().getString(R.string.network_error));
			}
			
			return getStringByURL(mUrl);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			if(mListener != null){
				mListener.taskFinished(result,false);
			}	
		}
		
		private Object getStringByURL(String url){
			
			L.d("TaskURL："+url);
			
			InputStream is = null;
			Object o = "";
			
			
				try {
					
					OkHttpClient client = new OkHttpClient();
					Request request = new Request.Builder()
							.url(url)
							.cacheControl(CacheControl.FORCE_NETWORK)
							.build();
					client.setConnectTimeout(30, TimeUnit.SECONDS);
					Response response = client.newCall(request).execute();

					// Only status 200 is read; any other code, including other 2xx codes such as
					// 204, goes to the else branch.
					if(response.code() == HttpURLConnection.HTTP_OK){
						is = response.body().byteStream();
						String result = StringUtils.istream2Str(is);
						L.d("TaskResult："+result);
						// JSON array or object is parsed, markup is returned as text, anything else is an error message
						if(result.startsWith("[")){
							o = new JSONArray(result);
						}else if(result.startsWith("{")){
							o = new JSONObject(result);
						}else if(result.startsWith("<")){
							o = result;
						}else{
							o = new Error(result);
						}
					}else{
						o = new Error("服务器连接异常");
						// The non-200 body is closed unread so the response is released.
						response.body().close();
					}
				}catch(SocketTimeoutException e){
					o = new Error("服务器连接超时");
				} catch (Exception e) {
					o =  new Error(e.getMessage());
				}finally{
					// Closing here releases the body stream on both the success and failure paths.
					if(is != null){
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			
			return o;
		}
	}
}
