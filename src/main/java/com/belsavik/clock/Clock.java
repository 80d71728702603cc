package com.belsavik.clock;

import java.util.Calendar;

public abstract class Clock {
	/**
	 * Gets the real-time-clock
	 * 
	 * @return the current real-time in millis
	 */
	public abstract long currentMillis();

	/**
	 * Retrieve the current calendar date as set up on this machine
	 * 
	 * @return The Calendar
	 */
	public abstract Calendar getCalendar();
}
