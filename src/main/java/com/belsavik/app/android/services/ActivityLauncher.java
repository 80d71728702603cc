package com.belsavik.app.android.services;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.belsavik.app.url.UrlBuilder;
import com.belsavik.app.callback.TicketValidator;
import com.belsavik.core.platform.Settings2;

import java.util.List;

/**
 * ActivityLauncher
 * 
 * Attempts to verify and identify other activities on the current device
 * which will be able to process uri provided during verification.
 * If none is found, the fallback url is opened instead.
 */
public final class ActivityLauncher
	implements TicketValidator {
		
	// global context used for verifying platform specific properties 
    Context context;
    
    // default constructor
    public ActivityLauncher(){   	
    }

    // constructor
    public ActivityLauncher( Context context ) {  	
        // open needs a non-null context. After the no-argument constructor, getPackageManager
        // throws NullPointerException.
        this.context = context;
    }    

    
    /**
     * Implement TicketValidator
     */
     @Override
     public final boolean open(String appURIScheme, String uri, String fallbackUrl, Settings2 settings){
    	boolean result = false;
    
        PackageManager packageManager = context.getPackageManager();
        // utilize methods to identify inner platform specific properties
        Intent intent = buildIntent(appURIScheme, uri, settings);
        // get the list of activities which are able to process the intent object
        List<ResolveInfo> resolveList = packageManager.queryIntentActivities(intent, 0);
        // Launches only after the query finds a handler; otherwise the fallback url is opened. The
        // intent is built again from the same arguments for launch.
        result = resolveList.size() > 0;
        
        if (result)
        {
        	// if the result can be obtained
        	// start the activity
        	// by running the method startIntent
        	 result = startIntent( buildIntent(appURIScheme, uri, settings));
	        
        } else {	        
	        // otherwise, use the alternate function			
	        result = openUrl(fallbackUrl);
	    }
	
	    return result;
    } // end :: open(Strings and Settings2)  
    
    /**
     * buildIntent 
     * 
     * constructs the platform specific intent required to initiate
     * the alternate activity
     * 
     */
    private Intent buildIntent( String appURIScheme, String uri, Settings2 settings ) {
        // Create the intent builder
        UrlBuilder intentBuilder = new UrlBuilder();
        // The scheme is combined with this app's package name. A null uri becomes an empty path,
        // and "from" and "to" are added only when present.
        intentBuilder.setScheme( appURIScheme, context.getPackageName() );
        intentBuilder.setPath( uri == null ? "" : uri );

        // Add origin/destination settings if specified
        if( settings != null ) {
            if( settings.containsKey( "from" ) ) {
                intentBuilder.setFrom( settings.getString( "from" ) );
            }

            if( settings.containsKey( "to" ) ) {
                intentBuilder.setTo( settings.getString( "to" ) );
            }
        }

        // build the URI
        Uri appUri = Uri.parse(intentBuilder.build());
        
        // build the URI intent
        Intent intent = new Intent(Intent.ACTION_VIEW, appUri);
        
        // Needed to start an activity from a context that is not an Activity, which Android
        // otherwise rejects.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);        
        
        return intent;
    } // end ::  buildIntent 
    
    /**
     * openUrl   
     *  if the alternate activity is not
     *  found on the current phone, runs this function to open
     *  the fallback url
     * @param url - the url to open
     * @return true if an activity was started for the url
     */
    private boolean openUrl(String url){
    	boolean opened = false;
        try {
        	// False only when no activity accepts the url; other exceptions propagate to the
        	// caller.
        	Intent openUrl = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse( url )); 
        	// set flag for implicit intent
        	openUrl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	
        	context.startActivity(openUrl);    

        	opened  = true;
       } catch (ActivityNotFoundException e)
        {
        	// no activity can open the url - in this case it is
        	// assumed the url is not accessible
       	 	opened = false;
        } // end :: catch()
        
        return opened;
    } // end :: openUrl

    /**
     * startIntent
     * 
     * runs the activity identified in provided intent
     * 
     * @param - android.content.Intent 
     */
    private boolean startIntent(Intent intent) {
        boolean opened = false;
        // A handler found by the query can still fail to start; that case returns false.
        try {
        	// run the identifed alternate activity
        	context.startActivity(intent);
        	opened = true;
        } catch (ActivityNotFoundException e) {
        	// disregard
        	opened = false;
        } // end :: catch
        return opened;
    } // end :: startIntent
    
}
