/*
 * Sends one HTTP POST in the background through AsyncTask and reports the outcome to a Request.
 * The background step builds the URL from the request's path and name, posts its body with its
 * content type, and stores the response and its bytes in fields. onPostExecute then runs
 * handleFailure, or passes the bytes and the status code to the callback. Errors are returned as
 * the background result instead of being thrown.
 */
package com.belsavik.app.android.services;

import android.os.AsyncTask;
import android.util.Log;

import com.belsavik.core.platform.request.Request;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Facilitates asyncronous HTTP Posting via the AsyncTask pattern.
 */
public final class HttpPostTask extends AsyncTask {
    private Request callback;
    private byte[] body;
    private HttpResponse response;
    
    /**
     * @param callback Request callback that has all information needed to populate request.
     */
    public HttpPostTask(Request callback) {
        this.callback = callback;
        Log.d("AsyncHttpCall", "AsyncHttpCall()");
    }
    
    
    private Exception sendRequest() {
        Log.d("AsyncHttpCall", "Starting network processing...");
        
        try {
            HttpClient httpClient = new DefaultHttpClient();
            ByteArrayEntity postEntity = new ByteArrayEntity(callback.getBody());
            
            URI baseURI = new URI(callback.getPath());
            URI finalURI = baseURI.resolve(callback.getName());
            
            HttpPost httpPost = new HttpPost(finalURI);
            httpPost.setHeader("Content-Type", callback.getContentType());
            httpPost.setEntity(postEntity);            
            Log.d("AsyncHttpCall", "Using request URL " + httpPost.getURI());
            
            response = httpClient.execute(httpPost);
            Log.d("AsyncHttpCall", "Response received: " + response);
            body = EntityUtils.toByteArray(response.getEntity());
        }
        catch (Exception ex) {
            // Any failure is returned, including a bad URI or a failure while reading the body
            // after response was already set.
            return ex;
        }
        return null;
    }


    /**
     * Do NOT call this directly: It's called by the underlying AsyncTask.
     */
	@Override
	protected final Object doInBackground(Object[] params) {
		return sendRequest();
	}


    /**
     * Do NOT call this directly: It's called by the underlying AsyncTask.
     */
	@Override
	protected final void onPostExecute(Object error) {
        // A returned exception counts as failure even when a response arrived, so the callback
        // gets either the bytes with a status or handleFailure(true), never both.
        if (error != null || response == null) {
            callback.handleFailure(true);
        } else {
        	callback.onResponse(body, response.getStatusLine().getStatusCode());
        }    
	}
    
}
