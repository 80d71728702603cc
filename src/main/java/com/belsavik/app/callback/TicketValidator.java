package com.belsavik.app.callback;

import com.belsavik.core.platform.Settings2;

/**
 * Opens a partner application for a scheme and action, or the fallback url when none handles it.
 */
public interface TicketValidator {

    boolean open(String appURIScheme, String uri, String fallbackUrl, Settings2 settings);
}
