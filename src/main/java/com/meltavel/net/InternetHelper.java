/*
 * Sends form-encoded POST and plain GET requests through the Apache HTTP client and hands back the
 * response body only when the server answers 200. PostData picks the HTTPS or HTTP POST path from
 * the URL prefix. Each call builds its own client with a 120-second connect timeout, so no state
 * is shared between calls. Every method catches all exceptions, prints the stack trace and returns
 * null, so callers must read null as failure of any kind.
 */
package com.meltavel.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class InternetHelper {
    private static String PostDataWithHttps(String url_str, List<NameValuePair> params){
    	String ret_data = null;
		try {
			URL url = new URL(url_str);
			HttpEntityEnclosingRequestBase httpRequest=new HttpPost(url.toURI());
			HttpParams httpParameters = new BasicHttpParams();
			// 120 * 1000 ms is 120 s; this limits only how long it waits to connect, not how long
			// a read may take.
			HttpConnectionParams.setConnectionTimeout(httpParameters,120 * 1000);		
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			// Only https on port 443 is registered, so the connection manager built from this
			// registry cannot route plain http URLs.
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Default socket factory: verifies the server certificate and host name
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager connManager = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);			
			HttpClient http_client = new DefaultHttpClient(connManager, httpParameters);			
			HttpResponse httpResponse=http_client.execute(httpRequest);			
			// Any other status, including other 2xx codes such as 204, leaves ret_data null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){				
				// EntityUtils.toString decodes with the charset the entity declares, falling back
				// to ISO-8859-1 when none is given.
				ret_data = EntityUtils.toString(httpResponse.getEntity()); 
				Log.d("PostDataWithHttps", ret_data);
			}else{				
				 Log.d("PostDataWithHttps()", "response code is " + httpResponse.getStatusLine().getStatusCode() + "msg=" + String.valueOf(httpResponse.getEntity().getContent()));
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}    			
    	return ret_data;
    }

    public static String PostData(String url_str, List<NameValuePair> params) {
        return url_str.startsWith("https")? PostDataWithHttps(url_str,params)  : (url_str.startsWith("http")?PostDataWithHttp(url_str, params):null);

    }
	/**
	 * Returns the raw body bytes; the result is null on a non-200 status or on any exception.
	 */
	public static byte[] GetDataWithHttp(String url_str){
    	byte[] data = null;
		try {
			HttpGet http_get = new HttpGet(url_str);
			HttpParams httpParameters = new BasicHttpParams();

			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used.
			HttpConnectionParams.setConnectionTimeout(httpParameters,120 * 1000);		
			
			HttpClient http_client = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse=http_client.execute(http_get);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// writeTo copies the whole body into memory before it is returned.
				httpResponse.getEntity().writeTo(out);
		        data = out.toByteArray();
			}else{
				 Log.d("GetDataWithHttp()", "response code is " + httpResponse.getStatusLine().getStatusCode() + "msg=" + String.valueOf(httpResponse.getEntity().getContent()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}    	
    	return data;
    }
    private static String PostDataWithHttp(String url_str, List<NameValuePair> params){
    	String ret_data = null;
		try {
			URL url = new URL(url_str);
			HttpEntityEnclosingRequestBase httpRequest=new HttpPost(url.toURI());
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,120 * 1000);		
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			// The default client registers both http and https, unlike the HTTPS path's
			// single-scheme registry.
			HttpClient http_client = new DefaultHttpClient(httpParameters);			
			HttpResponse httpResponse=http_client.execute(httpRequest);			
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){				
				ret_data = EntityUtils.toString(httpResponse.getEntity()); 
				Log.d("PostDataWithHttps", ret_data);
			}else{				
				 Log.d("PostDataWithHttps()", "response code is " + httpResponse.getStatusLine().getStatusCode() + "msg=" + String.valueOf(httpResponse.getEntity().getContent()));
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}    			
    	return ret_data;
    }
}
