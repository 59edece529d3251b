/*
 * Builds and runs one HTTP request on an AsyncTask with Apache HttpClient, then hands the outcome
 * back on the UI thread. A caller picks a URL and an HttpRequestType, optionally supplies form
 * values and file paths in Bundles, and calls sendRequest. doInBackground turns the type into one
 * of four requests: a GET or DELETE with a query string, a form-encoded POST or PUT, a raw UTF-8
 * POST or a multipart POST. It runs the request and packs the status code, body or exception into
 * a ResponseWork. onPostExecute passes that result to an OnResponse listener if one was given,
 * otherwise to this object's overridable onResponse methods, or to onResponseActivityNull when an
 * attached Activity is finishing. Static helpers read and open the Wi-Fi and mobile data settings.
 */
package com.renrirex.alo452.taxista.util;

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

public class MyHttpRequest {
    
    /**
     * Rebuilt by Ready on every sendRequest, so cancelRequest only reaches the most recently
     * started task.
     */
    AsyncTask<Bundle, Integer, ResponseWork> Task;

    String URL;
    HttpRequestType TYPE;
    /**
     * GET and DELETE send these as query parameters, POST and PUT as a form body, RAW reads only
     * the "raw" key, and MULTIPART sends them as text parts.
     */
    Bundle PARAMS;
    /**
     * When set, this listener receives every result in place of this object's own
     * onResponseSuccess and onResponseFailed.
     */
    OnResponse OR;
    /**
     * Only MULTIPART reads this; each value is turned into a file path with String.valueOf.
     */
    Bundle FILEPARAMS;
    Activity mmActivity;

    /**
     * Defaults to true and only controls whether the response body is written to the log.
     */
    boolean flag_response_in_log = true;
    /**
     * Set only by the Activity constructors and setActivity; when true, onPostExecute calls
     * isFinishing on mmActivity, so the activity passed there must not be null.
     */
    boolean flag_used_setactivity = false;



    /**
     * No constructor starts network work, sendRequest does; constructors without an OnResponse
     * leave OR null, so results go to this object's onResponse methods, which do nothing unless
     * overridden.
     */
    public MyHttpRequest(Bundle Params, String url, HttpRequestType type ) {
        PARAMS = Params;
        URL = url;
        TYPE = type;
    }
    public MyHttpRequest(Bundle Params, String url, HttpRequestType type, Activity activity ) {
        flag_used_setactivity = true;
        PARAMS = Params;
        URL = url;
        TYPE = type;
        this.mmActivity = activity;
    }

    public MyHttpRequest(Bundle Params, String url, HttpRequestType type, Bundle FileParams ) {
        FILEPARAMS = FileParams;
        PARAMS = Params;
        URL = url;
        TYPE = type;
    }

    public MyHttpRequest(Bundle Params, String url, HttpRequestType type, OnResponse or) {
        PARAMS = Params;
        URL = url;
        TYPE = type;
        OR = or;
    }

    public MyHttpRequest(String url, HttpRequestType type, Bundle FileParams, OnResponse or) {
        FILEPARAMS = FileParams;
        PARAMS = null;
        URL = url;
        TYPE = type;
        OR = or;
    }


    public MyHttpRequest(String url, HttpRequestType type, Activity activity) {
        PARAMS = null;
        URL = url;
        TYPE = type;
        flag_used_setactivity = true;
        this.mmActivity = activity;
    }

    public MyHttpRequest(String url, HttpRequestType type) {
        PARAMS = null;
        URL = url;
        TYPE = type;
    }

    public MyHttpRequest(String url, HttpRequestType type, Bundle FileParams) {
        FILEPARAMS = FileParams;
        PARAMS = null;
        URL = url;
        TYPE = type;
    }

    public MyHttpRequest(String url, HttpRequestType type, OnResponse or) {
        PARAMS = null;
        URL = url;
        TYPE = type;
        OR = or;
    }

    //metodos estaticos
    public static void openWifiSettings(Activity activity){
        // Opens the system Wi-Fi network picker through its action string.
        Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
        activity.startActivity(intent);
    }
    public static void openMobileDataSettings(Activity activity){
        Intent mIntent = new Intent();
        // The new-task flag lets the data roaming settings screen open in its own task.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS );
        activity.startActivity(mIntent);

    }
    public static boolean getStateWifi(Activity activity){
        WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        return wm.isWifiEnabled();
    }
    public static boolean getStatwDataMobile(Activity activity){
        // Reads the "mobile_data" secure setting with 0 as the default, so an absent setting
        // reports false and only the value 1 counts as enabled.
        int state = Settings.Secure.getInt(activity.getContentResolver(),  "mobile_data", 0);
        if(state==1)
            return true;
        else
            return false;

    }
    public static boolean getSateRoaming(Activity activity){
        // Same rule as the mobile data check: only a stored 1 for "data_roaming" returns true.
        return Settings.Secure.getInt(activity.getContentResolver(), "data_roaming", 0) == 1;
    }
    //metodos estaticos fin

    public NetworkInfo getNetworkInfo(Activity activity){
        // getActiveNetworkInfo returns null when no network is active, so callers must check for
        // null.
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connManager.getActiveNetworkInfo();
    }

    /**
     * Parameter values are never logged whatever this flag says; see paramsToList.
     */
    public void showResponseinlog(boolean show){
        flag_response_in_log = show;
    }

    /**
     * Creates a fresh AsyncTask on each call because an AsyncTask instance can run only once; the
     * task reads URL, TYPE, PARAMS and FILEPARAMS from this object when doInBackground runs.
     */
    private void Ready(){
        Task = new AsyncTask<Bundle, Integer, ResponseWork>() {
            @Override
            protected ResponseWork doInBackground(Bundle... strings) {
                ResponseWork RW = new ResponseWork();
                // Type starts at 0 (failed) and becomes 1 only after a response has been read; any
                // caught exception leaves it at 0.
                RW.setType(0);
                HttpRequestBase mHttpRequestBase = null;
                try {
                    //Crear el Entity
                    Log.v("REQUEST FROM " + hashCode(), ">" + URL);
                    switch (TYPE){


                        case GET:
                            mHttpRequestBase = new HttpGet();
                            // A malformed URL makes new URI throw URISyntaxException, which is
                            // caught below and reported as a failure.
                            mHttpRequestBase.setURI(new URI(URL));
                            if ( PARAMS != null ) {
                                // Replaces the URI set just above with the same URL plus the
                                // encoded query string.
                                attachUriWithQuery(mHttpRequestBase, URL, PARAMS);
                            }
                            break;

                        case DELETE:
                            mHttpRequestBase = new HttpDelete();
                            mHttpRequestBase.setURI(new URI(URL));
                            if ( PARAMS != null ) {
                                attachUriWithQuery(mHttpRequestBase, URL, PARAMS);
                            }
                            break;
                        case POST:{
                            mHttpRequestBase = new HttpPost();
                            mHttpRequestBase.setURI(new URI(URL));
                            if ( PARAMS != null ) {
                                // The form body comes from paramsToList, so keys with null values
                                // are left out.
                                UrlEncodedFormEntity UEFE = new UrlEncodedFormEntity(paramsToList(PARAMS));
                                ((HttpPost) mHttpRequestBase ).setEntity(UEFE);
                            }
                            break;
                        }
                        case PUT: {
                            mHttpRequestBase = new HttpPut();
                            mHttpRequestBase.setURI(new URI(URL));
                            if (PARAMS!=null){
                                UrlEncodedFormEntity UEFE = new UrlEncodedFormEntity(paramsToList(PARAMS));
                                ((HttpPut) mHttpRequestBase ).setEntity(UEFE);
                            }
                            break;
                        }
                        case RAW:{
                            mHttpRequestBase = new HttpPost();
                            mHttpRequestBase.setURI(new URI(URL));
                            // RAW sends only the string under "raw" as UTF-8 bytes, and other keys
                            // are ignored; PARAMS must then hold a "raw" string.
                            if ( PARAMS != null ) {
                                String raw = PARAMS.getString("raw");
                                ((HttpPost) mHttpRequestBase ).setEntity(new ByteArrayEntity(raw.getBytes("UTF-8")));
                            }
                            break;
                        }
                        case MULTIPART:{
                            mHttpRequestBase = new HttpPost();
                            mHttpRequestBase.setURI(new URI(URL));
                            // The multipart entity is attached even when both Bundles are null,
                            // which gives an empty multipart body.
                            MultipartEntity ME = new MultipartEntity();
                            if ( PARAMS != null ) {
                                for (BasicNameValuePair param : paramsToList(PARAMS))
                                    ME.addPart(param.getName(), new StringBody(param.getValue(), Charset.forName("UTF-8")));
                            }
                            if ( FILEPARAMS != null ) {
                                for (String key : FILEPARAMS.keySet())
                                    ME.addPart(key, new FileBody(new File(String.valueOf(FILEPARAMS.get(key)))));
                            }
                            ((HttpPost) mHttpRequestBase ).setEntity(ME);
                            break;
                        }
                        // Every HttpRequestType constant has its own case above.
                        default:{
                            break;
                        }
                    }




                    // A new client is made per request; the connection and socket timeouts are
                    // both 60000 ms, so connecting can take up to 60 s and each read can wait
                    // another 60 s.
                    HttpClient httpclient = new DefaultHttpClient();

                    HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 60000);
                    HttpConnectionParams.setSoTimeout(httpclient.getParams(), 60000);


                    HttpResponse httpResponse = httpclient.execute( mHttpRequestBase );
                    HttpEntity httpEntity = httpResponse.getEntity();
                    StatusLine httpStatusLine = httpResponse.getStatusLine();
                    // responseCode stays 0 when there is no status line, and responseBody stays
                    // null when the response has no entity.
                    int responseCode = 0;
                    String responseBody = null;
                    if(httpStatusLine!=null){
                        responseCode = httpStatusLine.getStatusCode();
                    }

                    if (httpEntity!=null){
                        // Reads and consumes the whole entity as UTF-8, so the stream in
                        // httpResponse cannot be read again.
                        responseBody = EntityUtils.toString(httpEntity, "UTF-8");
                    }


                    if(flag_response_in_log)
                    Log.v("RESPONSE ME " + hashCode(), "" + responseBody);
                    else
                    Log.v("RESPONSE ME " + hashCode(), "RESPONSE hide for showResponseinlog(false)");

                    // Type 1 means a response arrived for any HTTP status, including 4xx and 5xx,
                    // so callers must check getResponseCode.
                    RW.setType(1); //Completo
                    RW.setResponseBody(responseBody);
                    RW.setResponseCode( responseCode  );
                    RW.setResponse(httpResponse);

                } catch ( URISyntaxException e ) {
                    RW.setResponseExceptionMessage( e.getMessage() );
                    RW.setResponseException( e );
                    RW.setResponseExceptionClass( e.getClass().getSimpleName() );

                    Log.e( "RESPONSE ME " + hashCode(), RW.toString() );
                } catch ( UnsupportedEncodingException e ) {
                    RW.setResponseExceptionMessage( e.getMessage() );
                    RW.setResponseException( e );
                    RW.setResponseExceptionClass( e.getClass().getSimpleName() );

                    Log.e( "RESPONSE ME " + hashCode(), RW.toString() );
                } catch ( ClientProtocolException e ) {
                    RW.setResponseExceptionMessage( e.getMessage() );
                    RW.setResponseException( e );
                    RW.setResponseExceptionClass( e.getClass().getSimpleName() );

                    Log.e( "RESPONSE ME " + hashCode(), RW.toString() );
                } catch ( IOException e ) {
                    RW.setResponseExceptionMessage( e.getMessage() );
                    RW.setResponseException( e );
                    RW.setResponseExceptionClass( e.getClass().getSimpleName() );

                    Log.e( "RESPONSE ME " + hashCode(), RW.toString() );
                }
                return RW;
            }

            @Override
            protected void onPostExecute(final ResponseWork RW) {

                // Only 0 and 1 are ever set, so exactly one of these branches runs.
                if(RW.getType()==0){

                        // While an attached Activity is finishing, neither the listener nor the
                        // failure method runs; only onResponseActivityNull does.
                        if(flag_used_setactivity && mmActivity.isFinishing()){
                            Log.e("ACTIVITY RESPONSE NULL>", "NULL");
                            onResponseActivityNull(RW);
                        }else{
                            // The OnResponse listener takes precedence over the overridable
                            // methods.
                            if(OR!=null){
                                OR.onResponseFailed(RW);
                            }else{
                                onResponseFailed(RW);
                            }
                        }

                }
                else if(RW.getType()==1){
                        if(flag_used_setactivity && mmActivity.isFinishing()){
                            Log.e("ACTIVITY RESPONSE NULL>", "NULL");
                            onResponseActivityNull(RW);
                        }else{
                            if(OR!=null){
                                OR.onResponseSuccess(RW.getResponseBody(), RW);
                            }else{
                                onResponseSuccess(RW.getResponseBody(), RW);
                            }

                        }



                }
            }
        };
    }

    /**
     * Turns on the finishing-activity check in onPostExecute; it must be called before the result
     * arrives to have any effect.
     */
    public void setActivity(Activity activity){
        flag_used_setactivity = true;
        this.mmActivity = activity;
    }

    public void onResponseSuccess(String responsebody, ResponseWork responsework) {}


    public void onResponseFailed(ResponseWork responsework) {}

    /**
     * Only subclasses receive this case, because OnResponse has no matching method.
     */
    public void onResponseActivityNull(ResponseWork responsework) {}


    /**
     * Each call builds and starts a new task, so calling it twice sends two requests and Task
     * keeps only the second.
     */
    public void sendRequest(){
        Ready();
        Task.execute();
    }


    /**
     * The log line is written even when the task has already finished; cancel(true) interrupts the
     * background thread, and AsyncTask then calls onCancelled instead of onPostExecute, so neither
     * result callback fires.
     */
    public void cancelRequest(){
        if( Task != null ){
            Log.v("REQUEST FROM " + Task.hashCode(), "CANCELADO MANUALMENTE");
        }
        if( Task != null && ( Task.getStatus() == AsyncTask.Status.RUNNING || Task.getStatus() == AsyncTask.Status.PENDING ) ){
            Task.cancel(true);
        }
    }



    public void setParams(Bundle params) {
        PARAMS = params;
    }
    public void setFileParams( Bundle fileParams ){
        FILEPARAMS = fileParams;
    }




    private static void attachUriWithQuery(HttpRequestBase request,String url, Bundle params )
            throws URISyntaxException {

        Uri uri = Uri.parse(url);
        Uri.Builder uriBuilder = uri.buildUpon();

        // Loop over each param and append to the builder
        for ( BasicNameValuePair param : paramsToList( params ) ) {
            uriBuilder.appendQueryParameter(param.getName(), param.getValue());
        }

        uri = uriBuilder.build();
        request.setURI(new URI(uri.toString()));
    }

    private static List<BasicNameValuePair> paramsToList(Bundle params)
    {
        // Each non-null value is converted with toString, so an Integer 5 becomes "5"; null values
        // are skipped, which can leave the list shorter than params.size().
        ArrayList<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(params.size());

        for (String key : params.keySet())
        {
            Object value = params.get(key);
            if ( value != null )
            {
                formList.add(new BasicNameValuePair(key, value.toString()));
                // Only the key is logged; the value is always masked.
                Log.v("Param " + key, "value : <hidden>");
            }
        }

        return formList;
    }

    public interface OnResponse{
        public void onResponseSuccess(String responsebody, ResponseWork responsework);
        public void onResponseFailed(ResponseWork responsework);
    }

    /**
     * An inner, non-static class, so each instance holds a reference to the MyHttpRequest that
     * created it; Type is 0 for failure and 1 for a received response.
     */
    public class ResponseWork {
        int ResponseCode;
        int Type;
        String ResponseBody;
        HttpResponse Response;
        Exception ResponseException;
        String ResponseExceptionClass;
        String ResponseExceptionMessage;

        @Override
        public String toString() {
            // The Message part prints ResponseBody rather than the exception message, so on
            // failure it shows null.
            return "Response > Code : " + ResponseCode
                    + " | Exeption : " + ResponseExceptionClass + " | Message : " + ResponseBody;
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

    public enum HttpRequestType{
        MULTIPART, DELETE, PUT, POST, GET, RAW
    }
}
