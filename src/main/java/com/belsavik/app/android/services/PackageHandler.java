/*
 * Turns incoming app links into Settings2 results for a ResultCallback. handleAppLink parses the
 * link with a UrlBuilder tied to this app's package and accepts it only when its ABI value passes
 * the PackageFilter. It then maps the MA-ACTION value to an action, adds extra fields for a ticket
 * purchase, and dispatches the settings. Results made before a callback is set are queued and
 * replayed in their original order.
 */
package com.belsavik.app.android.services;

import android.content.Context;

import com.belsavik.app.url.UrlBuilder;
import com.belsavik.app.allowlist.PackageFilter;
import com.belsavik.app.callback.FileRegistry;
import com.belsavik.app.callback.ResultCallback;
import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.Settings2;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public final class PackageHandler
    implements FileRegistry {
    private final PackageFilter validator;
    private final ActivityLauncher launcher;
    private final Context context;
    private ResultCallback listener;
    private List pending = new ArrayList();

    /**
     * Constructor
     */
    public PackageHandler(Context context,
                         PackageFilter validator, ActivityLauncher launcher) {
        this.context = context;
        this.validator = validator;
        this.launcher = launcher;
    }

    /**
     * Implement FileRegistry
     */
    @Override
    public final void setCallback(ResultCallback callback) {
        this.listener = callback;

        // Replaying from a copy after clearing lets dispatch add to pending again without changing
        // the list being iterated; that happens when the new callback is null.
        List copy = new ArrayList(pending);
        pending.clear();

        Iterator iterator = copy.iterator();
        while(iterator.hasNext()) {
            dispatch((Settings2)iterator.next());
        }
    }

    /**
     * Implement FileRegistry
     */
    @Override
    public final boolean handleAppLink(String input) {
        boolean result = false;

        UrlBuilder parser = new UrlBuilder();
        parser.setScheme("${app.schema}", context.getPackageName());

        Hashtable values = parser.parse(input);
        if(values != null) {
            if(values.containsKey("ABI")) {
                String packageName = (String)values.get("ABI");
                // The result is true only when parsing succeeds, ABI is present and the filter
                // allows it; otherwise nothing is dispatched.
                result = validator.isAllowed(packageName);
                if(result) {
                    Settings2 settings = Services.settingsProvider.getDefaultSettings();

                    if(!values.isEmpty()) {
                        String intentAction = (String)values.get("MA-ACTION");
                        if(intentAction != null) {
                            // An unknown or absent MA-ACTION adds no action key, but the settings
                            // are still dispatched with packageName.
                            if(intentAction.equals("customer_alerts")) {
                                settings.putString("action", "ACTION_CUSTOMER_ALERTS");
                            }
                            else if(intentAction.equals("wallet")) {
                                settings.putString("action", "ACTION_WALLET");
                            }
                            else if(intentAction.equals("purchaseTickets")) {
                                settings.putString("action", "ACTION_PURCHASE_TICKETS");
                                // For example, from=12 and to=34 give action
                                // ACTION_PURCHASE_TICKETS, originId "12" and destinationId "34".
                                settings.putString("originId", (String)values.get("from"));
                                settings.putString("destinationId", (String)values.get("to"));
                            }
                        }
                    }

                    settings.putString("packageName",  packageName);
                    dispatch(settings);
                }
            }
        }

        return result;
    }

    private void dispatch(Settings2 settings) {
        if(listener != null) {
            listener.onResult(settings);
        }
        else {
            this.pending.add(settings);
        }
    }

}
