package com.belsavik.clock.impl;

import com.belsavik.clock.Clock;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Produces a real-time-clock where the system time can vary over time. See {@link Clock}
 */
public final class SystemClock extends Clock {
    /**
     * Time at which this {@link SystemClock} instance was created, as reported by {@link System#currentTimeMillis()}.
     */
    private final long startTime = System.currentTimeMillis();

    @Override
    public final long currentMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public final Calendar getCalendar() {
        return Calendar.getInstance(TimeZone.getDefault());
    }
}
