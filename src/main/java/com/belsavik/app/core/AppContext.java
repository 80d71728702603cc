/*
 * Static registry of collaborators shared across the app. Some fields get concrete implementations
 * when the class loads. stateTracker, messageCipher, externalApps, appLinks and requestHandler
 * start null and must be assigned before use. For example, BrokerRequest passes messageCipher to
 * its superclass constructor.
 */
package com.belsavik.app.core;

import com.belsavik.app.activity.SuspiciousActivityStore;
import com.belsavik.app.allowlist.AllowlistFilter;
import com.belsavik.app.allowlist.ConfiguredPackageIds;
import com.belsavik.app.allowlist.PackageFilter;
import com.belsavik.app.callback.FileRegistry;
import com.belsavik.app.callback.TicketValidator;
import com.belsavik.app.payload.PayloadEncoder;
import com.belsavik.app.payload.PropertyPayloadEncoder;
import com.belsavik.app.common.core.session.SessionStore;
import com.belsavik.app.session.SessionTokenStore;
import com.belsavik.app.storage.FileHandlingV3;
import com.belsavik.clock.impl.MessageCipher;

public final class AppContext {

    public static EmptyState emptyState = new EmptyState();
    /**
     * AppInfoStoreImpl saves and loads its file through this store.
     */
    public static ResponseChannel encryptedStore = new FileHandlingV3();
    public static KeyValueLog keyValueLog = new SuspiciousActivityStore();
    public static StateTracker stateTracker = null;
    public static MessageCipher messageCipher = null;
    public static TicketValidator externalApps = null;
    public static PackageFilter packageFilter = new AllowlistFilter("${app.schema}", new ConfiguredPackageIds());
    public static FileRegistry appLinks = null;
    public static RequestHandler requestHandler = null;
    public static SessionStore sessionStore = new SessionTokenStore();
    public static PayloadEncoder payloadEncoder = new PropertyPayloadEncoder();

}
