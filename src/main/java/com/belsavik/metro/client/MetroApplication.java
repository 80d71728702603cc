/*
 * Sets up the app's global services when the process starts. onCreate fills the static holders in
 * Services, AppServices and AppContext with Android implementations before other components read
 * them. Entropy samples are collected once here, and MessageCipher.generateIv later mixes them
 * into its engine each time it makes an IV.
 */
package com.belsavik.metro.client;

import android.app.Application;
import android.os.Handler;

import com.belsavik.app.android.adapter.Adapter;
import com.belsavik.app.android.services.ActivityLauncher;
import com.belsavik.app.android.services.BackgroundExecutor;
import com.belsavik.app.android.services.BuildInfoProperties;
import com.belsavik.app.android.services.ConnectionFactory;
import com.belsavik.app.android.services.CryptoHelper;
import com.belsavik.app.android.services.DeviceInfo;
import com.belsavik.app.android.services.AndroidPlatformServices;
import com.belsavik.app.android.services.EntropySource;
import com.belsavik.app.android.services.JsonFactory;
import com.belsavik.app.tables.DataTables;
import com.belsavik.app.core.AppContext;
import com.belsavik.app.report.BaseUrlStore;
import com.belsavik.app.session.SessionTokenStore;
import com.belsavik.app.appinfo.AppInfoStoreImpl;
import com.belsavik.app.appinfo.AppServices;
import com.belsavik.clock.impl.MessageCipher;
import com.belsavik.clock.ClockServices;
import com.belsavik.core.platform.Services;

import java.util.Vector;

public class MetroApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

        Services.resourceUrlResolver = new BuildInfoProperties( this, "brand.properties" );
        Services.recordStore = new EntropySource( this );
		Services.urlResolver = new BuildInfoProperties( this );
		Services.settingsProvider = new JsonFactory();
		Services.platform = new AndroidPlatformServices( this, new Handler() );
		Services.cipher = new CryptoHelper();
		Services.taskRunner = new BackgroundExecutor();

        Services.recordStore.collectSamples();


        // The three tables go in at fixed indices in the order secondary, tertiary, primary.
        // MessageCipher loads them in that index order, and only when CryptoEngine has no keys
        // loaded yet.
        Vector keys = new Vector( 3 );
        keys.insertElementAt( DataTables.secondaryTable, 0 );
        keys.insertElementAt( DataTables.tertiaryTable, 1 );
        keys.insertElementAt( DataTables.primaryTable, 2 );

        AppContext.messageCipher = new MessageCipher( keys );

        ClockServices.initialize();

        // DebugControlReceiver reads AppContext.requestHandler and AppServices.appInfoStore when
        // it is constructed, so these assignments must be done before it receives anything.
        AppServices.sessionHolder = new Adapter();
        AppServices.appInfoStore = new AppInfoStoreImpl();
        AppServices.databaseFactory = new ConnectionFactory( this );
        AppServices.sessionStore = new SessionTokenStore();
        AppContext.requestHandler = new BaseUrlStore();
		AppContext.stateTracker = new DeviceInfo();
		AppContext.externalApps = new ActivityLauncher( this );
	}
}
