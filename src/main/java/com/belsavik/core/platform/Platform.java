/*
 * Host operations the core code reaches through Services.platform: file and resource streams,
 * request submission, main-thread posting, delayed tasks and their cancellation, and device and
 * app details.
 */
package com.belsavik.core.platform;

import com.belsavik.core.platform.request.Request;

import java.io.InputStream;
import java.io.OutputStream;

public interface Platform {
	
	public boolean  deleteFile(String path) ;
	 
	public boolean fileExists(String string);
	
	public boolean isReadable(String name);
	
	public boolean isWritable(String name);
	
	public InputStream openInputStream(String path); 
	
	public OutputStream openOutputStream(String outStoreName); 
	
	public void closeInput(InputStream is); 
	
	public void closeOutput(OutputStream stream); 
	
	public InputStream openResource(String res); 
	
	public Object submit(Request request); 
	
	public abstract void postToMainThread(Runnable task); 
	
	/**
	 * Request passes the delay in milliseconds, itself as the task and the token returned by
	 * submit, and later hands the returned object to releaseTask.
	 */
	public abstract Object schedule(int delayMs, 
			Retriable task,
			Object token) ;

	public abstract void releaseTask(final Object task);

	public abstract void cancelTask(final Object token); 
	
	public abstract String getPlatformName() ;
	
	public abstract String getDeviceModel() ;
	
	public abstract String getUniqueId() ;
	
	public abstract String getAppVersion() ;


}
