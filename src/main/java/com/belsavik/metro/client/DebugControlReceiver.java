/*
 * Handles a debug broadcast that repoints the app's request base URL. Only when both the intent
 * action and the data scheme match the debug marker, and the data URI carries a baseURL query
 * parameter, does it clear the stored app info and then set the new base URL; every outcome is
 * reported with a long toast.
 */
package com.belsavik.metro.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.belsavik.app.core.AppContext;
import com.belsavik.app.core.RequestHandler;
import com.belsavik.app.appinfo.AppInfoStore;
import com.belsavik.app.appinfo.AppServices;

public class DebugControlReceiver extends BroadcastReceiver {
    /**
     * Both stores are read from static holders when the receiver is constructed, so the
     * application's startup must have assigned them first, or these final fields stay null.
     */
    private final RequestHandler baseUrlStore = AppContext.requestHandler;
    private final AppInfoStore appInfoStore = AppServices.appInfoStore;

    @Override
    public void onReceive( Context context, Intent intent ) {
        // startsWith accepts any scheme that begins with the marker, not only an exact match.
        boolean isValidMessage = intent.getAction().equals( "justride-debug" ) &&
            intent.getData().getScheme().startsWith( "justride-debug" );

        if ( isValidMessage ) {
            String baseUrl = intent.getData().getQueryParameter( "baseURL" );
            if ( baseUrl != null ) {
                appInfoStore.clearAppInfo();
                baseUrlStore.setBaseUrl( baseUrl );
                Toast.makeText( context, "URL changed to: " + baseUrl, Toast.LENGTH_LONG ).show();
            } else {
                Toast.makeText( context, "Received debug control message without baseURL", Toast.LENGTH_LONG ).show();
            }
        } else {
            Toast.makeText( context, "Received invalid debug control message", Toast.LENGTH_LONG ).show();
        }
    }
}
