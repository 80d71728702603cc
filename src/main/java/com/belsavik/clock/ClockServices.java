package com.belsavik.clock;

import com.belsavik.clock.impl.EventBuilder;
import com.belsavik.clock.impl.SystemClock;
import com.belsavik.core.platform.Services;

/**
 * Holder for public services from the package {@link com.belsavik.clock}
 */
public final class ClockServices extends Services {
    public static EventBuilder eventBuilder;

    public static Clock clock;

    /**
     * Initialize the static services
     */
    public static void initialize() {
        eventBuilder = new EventBuilder();
        clock = new SystemClock();
    }
}
