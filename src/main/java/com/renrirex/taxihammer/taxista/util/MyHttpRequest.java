/*
 * Builds one HTTP request, sends it on an AsyncTask with Apache HttpClient, and hands the outcome
 * to a callback on the main thread. The constructors fix the URL, the request type, the form
 * parameters and the file parameters, plus either an OnResponse listener or an Activity.
 * sendRequest makes a new task through Ready and executes it. In the background, the type picks
 * the HTTP method and body encoding, the client runs with 60-second timeouts, and the result or a
 * caught exception is packed into a ResponseWork. onPostExecute calls the listener if one was
 * given, else this object's overridable methods, or only onResponseActivityNull when a bound
 * Activity is finishing.
 */
package com.renrirex.taxihammer.taxista.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class MyHttpRequest{
	
	/**
	 * Maps multipart part names to file paths. It is read only for MULTIPART, and each value
	 * becomes a path through String.valueOf.
	 */
	Bundle FILEPARAMS;
	/**
	 * Request parameters. Null means no query string or body is attached. For RAW, the "raw" key
	 * holds the body text.
	 */
	Bundle PARAMS;
	String URL;
	HttpRequestType TYPE;
	/**
	 * Replaced on every sendRequest call, so cancelRequest can only reach the most recent task. It
	 * is null until the first send.
	 */
	AsyncTask<Bundle, Integer, ResponseWork> Task; 
	/**
	 * When non-null, this listener gets success and failure instead of this object's
	 * onResponseSuccess and onResponseFailed.
	 */
	OnResponse OR;
	/**
	 * When false, the logged body is replaced by a fixed notice; the callbacks still get the full
	 * body.
	 */
	boolean flag_response_in_log = true;
	/**
	 * Set by the Activity constructors and by setActivity. When true, mmActivity must be non-null,
	 * because onPostExecute calls isFinishing on it.
	 */
	boolean flag_used_setactivity = false;
	Activity mmActivity;
	
	public static void openWifiSettings(Activity a){
		a.startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is set and the roaming settings screen is opened, not a general
	 * mobile-data screen.
	 */
	public static void openMobileDataSettings(Activity a){
		Intent intent = new Intent();  
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);  
		a.startActivity(intent); 
	}
	
	public static boolean getStateWifi(Activity a){
		WifiManager wm = (WifiManager)a.getSystemService(Context.WIFI_SERVICE);
		return wm.isWifiEnabled();
	}
	
	public static boolean getStatwDataMobile(Activity a){
		// Reads the "mobile_data" secure setting with a default of 0, so a missing setting counts
		// as off.
		return Secure.getInt(a.getContentResolver(), "mobile_data", 0)==1;
	}
	
	public static boolean getSateRoaming(Activity a){
		return Secure.getInt(a.getContentResolver(), "data_roaming", 0)==1;
	}
	
	public NetworkInfo getNetworkInfo(Activity a){
		ConnectivityManager connManager = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when no network is active, so callers must check before using the result.
		return connManager.getActiveNetworkInfo();
	}
	
	public void showResponseinlog(boolean b){
		flag_response_in_log = b;
	}
	
	public static enum HttpRequestType{
		/**
		 * GET and DELETE put the params in the query string, and POST and PUT send them as a
		 * URL-encoded form. RAW posts the UTF-8 bytes of the "raw" param, and MULTIPART posts
		 * string parts plus file parts.
		 */
		MULTIPART,DELETE,PUT,POST,GET,RAW
	}
	
	public static interface OnResponse{
		void onResponseSuccess(String RESPONSE,ResponseWork RW);
		void onResponseFailed(ResponseWork RW);
	}

	/**
	 * Fallback hooks, empty by default, that a subclass can override. They run only when no
	 * OnResponse was given. onResponseActivityNull runs whether or not a listener exists.
	 */
	public void onResponseSuccess(String RESPONSE,ResponseWork RW){}
	public void onResponseFailed(ResponseWork RW){}
	public void onResponseActivityNull(ResponseWork RW){}
	
	/**
	 * The constructors that take file params set FILEPARAMS. The rest leave it null, so MULTIPART
	 * sends only string parts unless setFileParams is called.
	 */
	public MyHttpRequest(Bundle Params,String url,HttpRequestType type,Bundle FileParams){
		FILEPARAMS = FileParams;
		this.PARAMS = Params;
		URL = url;
		TYPE = type;
	}
	
	public MyHttpRequest(Bundle Params,String url,HttpRequestType type,OnResponse or){
		this.PARAMS = Params;
		URL = url;
		TYPE = type;
		OR=or;
	}
	
	public MyHttpRequest(Bundle Params,String url,HttpRequestType type){
		this.PARAMS = Params;
		URL = url;
		TYPE = type;
	}
	
	public MyHttpRequest(Bundle Params,String url,HttpRequestType type,Activity a){
		flag_used_setactivity = true;
		this.PARAMS = Params;
		URL = url;
		TYPE = type;
		mmActivity = a;
	}
	
	public MyHttpRequest(String url,HttpRequestType type,Activity a){
		PARAMS=null;
		URL = url;
		TYPE = type;
		flag_used_setactivity = true;
		mmActivity = a;
	}	
	
	public MyHttpRequest(String url,HttpRequestType type,Bundle FileParams,OnResponse or){
		this.FILEPARAMS = FileParams;
		PARAMS=null;
		URL = url;
		TYPE = type;
		OR=or;
	}	
	
	public MyHttpRequest(String url,HttpRequestType type,Bundle FileParams){
		this.FILEPARAMS = FileParams;
		PARAMS=null;
		URL = url;
		TYPE = type;
	}	
	
	public MyHttpRequest(String url,HttpRequestType type){
		PARAMS=null;
		URL = url;
		TYPE = type;
	}
	
	public MyHttpRequest(String url,HttpRequestType type,OnResponse or){
		PARAMS=null;
		URL = url;
		TYPE = type;
		OR=or;
	}
	
	
	/**
	 * Outcome of one request. Type 0 means an exception was caught: the exception fields are set,
	 * the code is 0 and the body is null. Type 1 means a reply arrived, whatever its status, so a
	 * 404 reply still reaches onResponseSuccess with ResponseCode 404.
	 */
	public class ResponseWork{
		int ResponseCode;
		int Type;
		String ResponseBody;
		HttpResponse Response;
		Exception ResponseException;
		String ResponseExceptionClass;
		String ResponseExceptionMessage;
	
		@Override
		public String toString() {
			// Used in the error logs. The "Message" part prints ResponseBody, which is null on
			// failure, not the exception message.
			return "Response > Code : "+ResponseCode+" | Exeption : "+ResponseExceptionClass+" | Message : "+ResponseBody;
		}
		
		
		public String getResponseExceptionMessage() {
			return ResponseExceptionMessage;
		}
		public void setResponseExceptionMessage(String responseExceptionMessage) {
			ResponseExceptionMessage = responseExceptionMessage;
		}
		public int getResponseCode() {
			return ResponseCode;
		}
		public void setResponseCode(int responseCode) {
			ResponseCode = responseCode;
		}
		public int getType() {
			return Type;
		}
		public void setType(int type) {
			Type = type;
		}
		public String getResponseBody() {
			return ResponseBody;
		}
		public void setResponseBody(String responseBody) {
			ResponseBody = responseBody;
		}
		public HttpResponse getResponse() {
			return Response;
		}
		public void setResponse(HttpResponse response) {
			Response = response;
		}
		public Exception getResponseException() {
			return ResponseException;
		}
		public void setResponseException(Exception responseException) {
			ResponseException = responseException;
		}
		public String getResponseExceptionClass() {
			return ResponseExceptionClass;
		}
		public void setResponseExceptionClass(String responseExceptionClass) {
			ResponseExceptionClass = responseExceptionClass;
		}
	}
	
	/**
	 * Builds a new anonymous task each time, because an AsyncTask instance can be executed only
	 * once. The task reads URL, TYPE, PARAMS and FILEPARAMS from this object while it runs.
	 */
	private void Ready(){
		Task = new AsyncTask<Bundle, Integer, ResponseWork>(){
			@Override
			protected ResponseWork doInBackground(Bundle... params) {
				// Type 0 = failed, 1 = response received
				ResponseWork RW = new ResponseWork();
				// Starts as failed, so any caught exception leaves Type at 0.
				RW.setType(0);
				HttpRequestBase mHttpRequestBase = null;
				try {
					// Inside the anonymous class, hashCode is the task's own, which is also what
					// cancelRequest logs. This lets request, response and cancel lines be matched.
					Log.v("REQUEST FROM "+hashCode(),">"+URL);
					switch (TYPE) {
					case GET:
					    mHttpRequestBase = new HttpGet();
					    mHttpRequestBase.setURI(new URI(URL));
					    // Replaces the URI just set with one that has the params appended as a
					    // query.
					    if(PARAMS!=null)
					    	attachUriWithQuery(mHttpRequestBase,URL, PARAMS);
					    break;
					case DELETE:
					    mHttpRequestBase = new HttpDelete();
					    mHttpRequestBase.setURI(new URI(URL));
					    if(PARAMS!=null)
					    	attachUriWithQuery(mHttpRequestBase,URL, PARAMS);
					    break;
					case POST:
					    mHttpRequestBase = new HttpPost();
					    mHttpRequestBase.setURI(new URI(URL));
					    if(PARAMS!=null)
				        {
					        // The params go through paramsToList, so null values are dropped. No
					        // charset is passed, so the library's default encoding applies, unlike
					        // RAW and MULTIPART, which name UTF-8.
					        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(paramsToList(PARAMS));
				            ((HttpPost)mHttpRequestBase).setEntity(formEntity);
				        }
					    break;
					case PUT:
					    mHttpRequestBase = new HttpPut();
					    mHttpRequestBase.setURI(new URI(URL));
					    if(PARAMS!=null)
				        {
					        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(paramsToList(PARAMS));
				            ((HttpPut)mHttpRequestBase).setEntity(formEntity);
				        }
					    break;
					case RAW:
					    mHttpRequestBase = new HttpPost();
					    mHttpRequestBase.setURI(new URI(URL));
					    // When PARAMS is non-null, it must contain a "raw" string, because
					    // getString returns null for a missing key and getBytes is then called on
					    // it.
					    if(PARAMS!=null)
					    {   
						    ((HttpPost)mHttpRequestBase).setEntity(new ByteArrayEntity(PARAMS.getString("raw").getBytes("UTF-8")));
					    }
					    break;
					case MULTIPART:
					    mHttpRequestBase = new HttpPost();
					    mHttpRequestBase.setURI(new URI(URL));
					    MultipartEntity multipartEntity = new MultipartEntity();
					    if(PARAMS!=null)
					    	for (BasicNameValuePair param : paramsToList(PARAMS))
					    		multipartEntity.addPart(param.getName(), new StringBody(param.getValue(), Charset.forName("UTF-8")));
					    if(FILEPARAMS!=null)
					    	for (String key : FILEPARAMS.keySet())
					    		multipartEntity.addPart(key, new FileBody(new File(String.valueOf(FILEPARAMS.get(key)))));
					    ((HttpPost)mHttpRequestBase).setEntity(multipartEntity);
					    break;
					default:
						break;
					}
					// A new client is created for each request, with 60000 ms connect and read
					// timeouts. A timeout arrives as an IOException subtype and ends as Type 0.
					HttpClient client = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
		            HttpConnectionParams.setSoTimeout(client.getParams(), 60000);					
					HttpResponse response = client.execute(mHttpRequestBase);
					
					HttpEntity responseEntity = response.getEntity();
					StatusLine responseStatus = response.getStatusLine();
					// Falls back to 0 when the reply carries no status line.
					int statusCode = responseStatus != null ? responseStatus.getStatusCode() : 0;
					
					// Reads the whole entity as UTF-8 and leaves the body null when there is none.
					// This consumes the stream, so the entity inside RW.getResponse cannot be read
					// again.
					String responseBody = responseEntity != null ? EntityUtils.toString(responseEntity, "UTF-8") : null;
					if(flag_response_in_log){
						Log.v("RESPONSE ME "+hashCode(),""+responseBody);
					}else{
						Log.v("RESPONSE ME "+hashCode(),"RESPONSE hide for showResponseinlog(false)");
					}
					
					RW.setType(1);
					RW.setResponseBody(responseBody);
					RW.setResponseCode(statusCode);
					RW.setResponse(response);

				} catch (URISyntaxException e) {
					RW.setResponseExceptionMessage(e.getMessage());
					RW.setResponseException(e);
					RW.setResponseExceptionClass(e.getClass().getSimpleName());
					Log.e("RESPONSE ME "+hashCode(),RW.toString());
				} catch (UnsupportedEncodingException e) {
					RW.setResponseExceptionMessage(e.getMessage());
					RW.setResponseException(e);
					RW.setResponseExceptionClass(e.getClass().getSimpleName());
					Log.e("RESPONSE ME "+hashCode(),RW.toString());
				}catch (ClientProtocolException e) {
					RW.setResponseExceptionMessage(e.getMessage());
					RW.setResponseException(e);
					RW.setResponseExceptionClass(e.getClass().getSimpleName());
					Log.e("RESPONSE ME "+hashCode(),RW.toString());
				} catch (IOException e) {
					RW.setResponseExceptionMessage(e.getMessage());
					RW.setResponseException(e);
					RW.setResponseExceptionClass(e.getClass().getSimpleName());
					Log.e("RESPONSE ME "+hashCode(),RW.toString());
				}
				return RW;
			}

			@Override
			protected void onPostExecute(ResponseWork RW) {
				// Runs on the main thread. AsyncTask skips it after a cancel, so a cancelled
				// request gets no callback.
				if(RW.getType()==0){
					// A finishing Activity diverts the result to onResponseActivityNull. Neither
					// the listener nor the fallback hooks run in that case.
					if(flag_used_setactivity && mmActivity.isFinishing()){
						Log.e("ACTIVITY RESPONSE NULL>", "NULL");
						onResponseActivityNull(RW);
					}else{
						if(OR!=null){
							OR.onResponseFailed(RW);
						}else{
							onResponseFailed(RW);
						}						
					}
				}else if(RW.getType()==1){
					if(flag_used_setactivity && mmActivity.isFinishing()){
						Log.e("ACTIVITY RESPONSE NULL>", "NULL");
						onResponseActivityNull(RW);
					}else{
						if(OR!=null){
							OR.onResponseSuccess(RW.getResponseBody(),RW);
						}else{
							onResponseSuccess(RW.getResponseBody(),RW);
						}
					}
				}
			}
		};
	}
	
	/**
	 * The flag and Activity are read only when the task finishes, so this can be called before or
	 * just after sendRequest.
	 */
	public void setActivity(Activity a){
		flag_used_setactivity = true;
		mmActivity=a;
	}
	
	public void sendRequest(){
		this.Ready();
		Task.execute();
	}
	
	public void cancelRequest(){
		if(Task==null)
			return;
		Log.v("REQUEST FROM "+Task.hashCode(),"CANCELADO MANUALMENTE");
		// cancel(true) interrupts the worker thread, and onPostExecute is then skipped. A task
		// that has already finished is left alone.
		if(Task.getStatus()==AsyncTask.Status.RUNNING || Task.getStatus()==AsyncTask.Status.PENDING)
			Task.cancel(true);
	}
	
	public void setParams(Bundle b){
		this.PARAMS=b;
	}
	
	public void setFileParams(Bundle b){
		this.FILEPARAMS=b;
	}
	
	private static void attachUriWithQuery(HttpRequestBase request, String url, Bundle params)throws URISyntaxException {
        Uri uri = Uri.parse(url);

        Uri.Builder uriBuilder = uri.buildUpon();

        // Loop through your params and append them to the Uri.Builder.
        for (BasicNameValuePair param : paramsToList(params))
            uriBuilder.appendQueryParameter(param.getName(), param.getValue());

        uri = uriBuilder.build();
        request.setURI(new URI(uri.toString()));
    }
	
	/**
	 * Turns every non-null Bundle value into a string with toString, in keySet order. For example,
	 * {a:1, b:null} gives only a=1.
	 */
	private static List<BasicNameValuePair> paramsToList(Bundle params) 
	{
	    ArrayList<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(params.size());
	    for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value != null) // Parameters can have null values
			{
				formList.add(new BasicNameValuePair(key, value.toString()));
				// Logs only the key and masks the value.
				Log.v("Param "+key,"value : ***");
			}
		}

	    return formList;
	}
	
}
