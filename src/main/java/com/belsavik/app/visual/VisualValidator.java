package com.belsavik.app.visual;

import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.Settings2;
import com.belsavik.crypto.CryptoEngine;
import com.belsavik.date.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * VisualValidator
 * provides functionality to calculate a color to provide
 * a visual validation reference
 * 
 */
public final class VisualValidator {

	/** slotSeconds holds a set of integers representing the sizes of the
	 *  intervals which can be used for validation, in seconds.
	 *  By default 3 values are used: 86400, 3600, 900;
	 */
	private static final int[] slotSeconds = new int[] {
		60 * 60 * 24, 	// 1 day
		60 * 60, 	// 1 hour
		60 * 15 // 15 mins				
	};
	
	/**
	 * slotCount to store the number of slot intervals availabile in
	 * the current configuration 
	 */
	private static final int slotCount = slotSeconds.length;
	
	/**
	 * altSlotSeconds similar to slotSeconds, a set
	 * of values representing the interval sizes for use in a given order,
	 * for calculations representing alternate time slots.
	 */
	private static final int[] altSlotSeconds = new int[] {
		60 * 60, 		// 1 hour
		60 * 60 * 24, 	// 1 day
		60 * 15 		// 15 min 				
	};
	
	/**
	 * altSlotCount - the number of alternate slot intervals availabile in the current configuration
	 */
	private static final int altSlotCount = altSlotSeconds.length;
	
	/**
	 * colorsPrimary color scheme for primary color validation
	 */
	private final static int[] colorsPrimary = {
		0xFF0000, 0xFFAA00, 0xFFFC00, 0xBDFF00, 0x00FF03,
		0xAA013F, 0x7F00C0, 0x6465F2, 0x25008D, 0x0003FF,
		0xFF00FC, 0x008081, 0x7F7F7F, 0xC95F00, 0x00CCCC
	}; // 15 
	
	/**
	 * colorsAlternate color scheme for alternate color validation
	 */
	private final static int[] colorsAlternate = {
		0xFF0000, 0xFFFC00, 0x00FF03, 0x0003FF, 0xEE99FF,
		0x7F7F7F, 0xFFAA22, 0x000000, 0x99BBFF, 0x007700
	}; // 10

	/**
	 * Alternate slot indicator
	 * 0 = use normal time slots and colors
	 * 1 = use alternate time slots and colors
	 */
	private static int mode = 0;
	
	/**
	 * slotTimes - a set of times for stored values
	 * Default size is the set of time intervals to use for validation multiplied
	 * by 2, in order to maintain values for both the current and the
	 * next time slot calculations.
	 */
	private long[] slotTimes = new long[slotCount * 2];
	/**
	 * slotColors - similar to slotTimes, the stored color values associated
	 * with the stored time values.  For every stored time value in slotTimes,
	 * there is a corresponding color value in slotColors.  For example,
	 * slotColors[0] is the color corresponding to the time stored in slotTimes[0].
	 */
	private int[] slotColors = new int[slotCount * 2];

	/**
	 * slotMode - the mode whose colors slotColors holds
	 */
	private int slotMode = 0;

	/**
	 * seeds - the seed entries, each with the date from which it applies
	 */
	private SeedEntry[] seeds;
	
	/**
	 * id - a string representing identification for deployment 
	 */
	private String id;
	
	/**
	 * words - the word list from which the validation word is picked
	 */
	private WordList words;
	
	/**
	 * Constructor
	 * builds a new VisualValidator object based on the details and configuration
	 * in the argument Settings2 object.  The object will contain configuration
	 * details which define the client id and its seed values.
	 * 
	 * @param settings - the Settings2 object containing the client id and seed values
	 */
	public VisualValidator(Settings2 settings) {
		// retrieve application identification info
		// set a new wordlist object
		this.id = settings.getString("id");
		// Each "visval" entry must be a settings object whose "seed" array holds Integers. Each
		// one is narrowed to a byte, keeping only its low 8 bits.
		Object[] visval = settings.getArray("visval");
		this.seeds = new SeedEntry[visval.length];		
		this.words = new WordList(); 

		// build seed array
		for (int i = 0; i < visval.length; i++){
			Settings2 entry = (Settings2) visval[i];	
			
			Object[] seedValues = entry.getArray("seed");
			
			byte[] bytes = new byte[seedValues.length];
			for (int y = 0; y < seedValues.length; y++){
				bytes[y] = (byte) ((Integer) seedValues[y]).intValue(); 
			}
			// "starts" is narrowed to short and compared in seedFor with DateUtils.packDate
			// values.
			this.seeds[i] = new SeedEntry(bytes, (short) entry.getInt("starts")); 
		}	
	}
	
	/**
	 * Fills current slots (0-2) and next slots (3-5) for the three intervals. Sets the static
	 * mode, which all instances share, before any slot is computed.
	 */
	public Settings2 generate(int alternate_slot)
	{
		// declare a new Settings2 object to store result
		Settings2 validation;
		
		// create new CryptoEngine Object
		CryptoEngine crypto = new CryptoEngine(true);
		
		// get current time
		Calendar now = Calendar.getInstance();
		
		// build midnight default time
		Calendar midnight = Calendar.getInstance();
		// Today's local midnight, used for the alternate index-1 slots and for the word.
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		
		// set mode to indicate whether alternate time slots should
		// be used during this processing
		mode = alternate_slot;
		// stored slots of the other mode hold the other scheme's colors, so they are dropped
		if (slotMode != alternate_slot) {
			slotTimes = new long[slotCount * 2];
			slotMode = alternate_slot;
		}
		
		// for each defined time slot in slotSeconds
		for (int i = 0; i < slotCount; i++) {			
			// In alternate mode, index 1 is the one-day interval and slotStart adds nothing for
			// its next slot. So slots 1 and 4 both hold today's midnight.
			if (i == 1 && alternate_slot == 1)
			{
				// indicate alternate slot has been indicated,
				// and the current slot should be midnight 
				slotColor(i, crypto, midnight, false);
			
				// and the next slot is also taken from midnight
				slotColor(i, crypto, midnight, true);
				
			} else {
				// else - get the color for the slot and the slot + 1 slot time
				slotColor(i, crypto, now, false);
				slotColor(i, crypto, now, true);
			}
		}
	
		// store result values in a new Settings2
		validation = Services.settingsProvider.getDefaultSettings();

		// move integer array of calculated colors to a new object array		  
		Object[] colors = new Object[slotColors.length];
		for (int x = 0; x < slotColors.length; x++)
		{
			colors[x] = new Integer(slotColors[x]);			
		}
		// put the resulting array of colors into the resulting validation settings2	 
		validation.putArray("colors", colors);		
		
		// move slot times, as offsets from now, to a new object array
		long nowLong = now.getTime().getTime();
		Object[] times = new Object[slotTimes.length];
		for (int x = 0; x < slotTimes.length; x++)
		{
			// Offsets are milliseconds from now, negative or zero for current starts. The furthest
			// is under a day (86,400,000 ms), within int range.
			times[x] = new Integer((int)(slotTimes[x] - nowLong));			
		}
		// put the resulting array of slot times into the resulting validation settings2
		validation.putArray("timeOffsets", times);
		
		// add a word based on time
		Calendar wordTime = slotStart(1, midnight, false); // generate time
		byte[] innerSeedTime = seedFor(DateUtils.packDate(wordTime)); // get seed		
		int hashedIndex = 0;
		// Without a seed for today the index stays 0, giving the first word.
		if (innerSeedTime != null) {
			// get hashed index if seed exists
			byte[] input = buildInput(innerSeedTime, timeBytes(wordTime), 1);
			hashedIndex = hashIndex(crypto, input);
		}

		// lookup word for the given hashed index 
		String word = words.wordAt(hashedIndex);
		
		// put the resulting word into the resulting validation settings2
		validation.putString("word", word);
		
		// add the time at which the next slot will be visible 
		validation.putInt("colorExpiry", (int) (slotTimes[5] - nowLong));
		
		// return the resulting validation settings2
		return validation;
	} // end ::  generate()
	
	/**
	 * seedFor
	 * identifies the seed value relevant 
	 * 
	 * @param date - the date for which a seed will be identified
	 * @return - a byte array representing the seed value,
	 * 			 null if no seed is available
	 */
	private final byte[] seedFor(short date)
	{
		// declare byte array to store seed value
		byte[] seed = null;
		// Scanning from the last entry, the first seed starting at or before the date wins.
		int seedStart;
		// traverse seeds object from back to front to identify
		// if any seed values are stored which have been 
		// initialized at or before the argument date/time
		for (int i = (seeds != null ? seeds.length - 1 : -1); i >= 0; i--) {
			seedStart = seeds[i].getStartTime();
			if (seedStart <= date) {
				// store the identified seed
				seed = seeds[i].getSeed();
				break;
			}
		}
		
		// Past this check the id must be 8 to 16 one-byte characters, or arraycopy throws. A
		// 10-character id fills bytes 0-9, then its first 6 bytes repeat into 10-15.
		if (seed == null) {
			return null;
		}

		// store the length of the provided id
		int id_length = this.id.length();

		// create a byte array representing the
		// provided id (16 bytes)
		byte[] id_bytes = new byte[16];
		
		// add id_length bytes to id_bytes array
		System.arraycopy(this.id.getBytes(), 0, id_bytes, 0, id_length);
		
		// copy the id bytes to the remaining bytes in id_bytes
		System.arraycopy(this.id.getBytes(), 0, id_bytes, id_length, 16 - id_length);

		// check to ensure the seed value is the same size
		// as the id_bytes array
		if (seed.length != id_bytes.length) {
			// Only 16-byte seeds are used. Any other length counts as no seed, so the color is 0.
			return null;
		}

		// declare new byte array to store the seed value
		byte[] mixedSeed = new byte[seed.length];

		// xor each seed byte with the matching id byte
		for (int q = 0; q < mixedSeed.length; q++)
		{
			mixedSeed[q] = (byte) (seed[q] ^ id_bytes[q]);
		}
		
		// return the seed
		return mixedSeed;
	}
	/**
	 * hashIndex
	 * mixes the 32 input bytes into the crypto engine and derives an index
	 * 
	 * @param crypto - the CryptoEngine used for mixing
	 * @param bytes - the 32 input bytes
	 * @return a non-negative index
	 */
	private final static int hashIndex(CryptoEngine crypto, byte[] bytes){
		// set the key to null
		crypto.setKey(null);
		
		// create a 16-byte array to store the bytes
		byte[] tmp = new byte[16];

		// add the first 16 bytes to the tmp array
		System.arraycopy(bytes, 0, tmp, 0, tmp.length);
		
		// mix in the byte array		
		crypto.mixIn(tmp);

		// replace the first 16 bytes of the tmp array with the 
		// next 16 bytes
		System.arraycopy(bytes, tmp.length, tmp, 0, tmp.length);

		// mix in the array with the newly stored bytes
		crypto.mixIn(tmp);

		// return the absolute value of the next integer in the sequence; Math.abs leaves
		// Integer.MIN_VALUE negative, and the mask makes it 0
		return Math.abs(crypto.nextInt()) & 0x7FFFFFFF;
	}

	/**
	 * slotStart
	 * 
	 * @param i - index of the slot interval
	 * @param date - the date from which the slot is calculated
	 * @param next - whether the following slot should be used
	 * @return the start time of the slot
	 */
	private final static Calendar slotStart(int i, Calendar date, boolean next) {
		// create a new calendar object to store date, time, and slot info
		Calendar cal = Calendar.getInstance();
		
		// set calendar object to the current time
		if (next) {
			// next set to true
			if (mode == 1) {
				// if alternate slot time indicated				
				if (i == 1) {
					// and i == 1 
					// add the current date to the var
					cal.setTime(new Date((date.getTime().getTime())));
				} else {
					// otherwise
					// calculate the slot time based on date and alternate slot times
					cal.setTime(new Date(date.getTime().getTime() // current time
							+ altSlotSeconds[i] * 1000l 
							// add slot time based on alternate slot seconds defined globally
							));
				}
			} else {
				// otherwise, next true and alternate slots not indicated
				// use standard slot calculation
				cal.setTime(new Date(date.getTime().getTime() // current time
						+ slotSeconds[i] * 1000l
						// add defined slot time in 1000 milliseconds
						));
			}
		} else {
			// next is false, no adjustments need to be made to date
			cal.setTime(new Date(date.getTime().getTime()));
		}
		
		// get the number of seconds represented by the hours and minutes plus seconds
		int time = cal
				.get(Calendar.HOUR_OF_DAY)
				* 60 * 60 
				+  cal.get(Calendar.MINUTE) * 60
				+ cal.get(Calendar.SECOND);
		// Rounds seconds since midnight down to the interval. Example: 14:37:20 is 52640 s; with
		// 900, 52640 - 440 = 52200, i.e. 14:30:00. A next slot adds the interval first, giving
		// 14:45:00.
		if (mode == 1) {
			// mode = 1 						
			time -= time % altSlotSeconds[i];
		} else {
			time -= time % slotSeconds[i];
		}
		// set the hour
		cal.set(Calendar.HOUR_OF_DAY, (time / 3600));
		// set the minute
		cal.set(Calendar.MINUTE, ((time % 3600) / 60));
		// set the second
		cal.set(Calendar.SECOND, (time % 60));
		// set milliseconds to zero
		cal.set(Calendar.MILLISECOND, 0);
	
		return cal;
	}
	
	/**
	 * Seven bytes: year high and low, zero-based Calendar month, day, hour, minute, second.
	 */
	private final static byte[] timeBytes(Calendar cal)
	{
		// get year from calendar
		int year = cal.get(Calendar.YEAR);		

		// create 7-byte array for date/time fields		
		return new byte[] { (byte) ((year >> 8) & 255), (byte) (year & 255),
				(byte) cal.get(Calendar.MONTH),
				(byte) cal.get(Calendar.DAY_OF_MONTH),
				(byte) cal.get(Calendar.HOUR_OF_DAY),
				(byte) cal.get(Calendar.MINUTE),
				(byte) cal.get(Calendar.SECOND) };
	}	

	/**
	 * Layout: 16 seed bytes, 7 time bytes, then the slot index at 23. Bytes 24-31 stay zero, and
	 * hashIndex reads all 32.
	 */
	private final static byte[] buildInput(byte[] seed, byte[] timeBytes, int i){
		byte[] ret = new byte[32];

		//copy in two arrays and the slot
		System.arraycopy(seed, 0, ret, 0, seed.length);
		System.arraycopy(timeBytes, 0, ret, seed.length, timeBytes.length);
		ret[seed.length + timeBytes.length] = (byte) i;		

		return ret;
	}
	
	/**
	 * slotColor
	 *
	 * @param time - 0-2 representing the local time slot setting
	 * @param crypto - the CryptoEngine object used to calculate time slots
	 * @param date - the date for which a color is to be calculated
	 * @param next - boolean flag used to determine whether the next time slot should be used, or default (current)
	 * 
	 * @return the color stored within slotColors[] 
	 */
	private int slotColor(int time, CryptoEngine crypto, Calendar date, boolean next) {
		// Colors are cached per slot by start time, for the current mode. A repeated start returns
		// the stored color without hashing.
		int color = 0;
		
		Calendar cal = slotStart(time, date, next);
		// Current slots use indices 0-2, next slots 3-5.
		int slot = time + (next ? slotCount : 0);

		long slotTime = cal.getTime().getTime();
		// check if the time has been previously recorded
		if ((slotTimes != null) && (slotTime == this.slotTimes[slot])) {
			// return the stored color
			return this.slotColors[slot];
		}		
		
		// With no seed the slot is stored with color 0, so its start time still gives the offsets.
		byte[] seed = seedFor(DateUtils.packDate(cal));
		if (seed == null) {
			// no seed found for the provided date			
			this.slotTimes[slot] = slotTime;
			this.slotColors[slot] = 0;
			return 0;
		}		
		
		byte[] input = buildInput(seed, timeBytes(cal), time);		
		int hashedIndex = hashIndex(crypto, input);
		if(mode == 1){
			// The hash picks one of 10 alternate or 15 primary colors by modulo.
			color = colorsAlternate[hashedIndex%colorsAlternate.length];
		} else {
			color = colorsPrimary[hashedIndex%colorsPrimary.length];
		}

		if ((this.slotTimes != null) && (this.slotColors != null)) {
			this.slotTimes[slot] = slotTime;
			this.slotColors[slot] = color;
		}
		return color;
	} // end :: slotColor
	
} // end :: class VisualValidator
