/*
 * Collects up to 24 twelve-byte samples and supplies random bytes from a SHA1PRNG SecureRandom.
 * When an accelerometer is present, collectSamples registers for its events. Each event's x, y and
 * z readings are packed into a sample and also fed to the generator as extra seed. Without an
 * accelerometer, collectSamples fills the samples with generator output instead. getSamples
 * returns the live Vector, so callers see samples as they are added.
 */
package com.belsavik.app.android.services;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.belsavik.core.platform.RecordStore;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Vector;

public final class EntropySource
    implements SensorEventListener, RecordStore {
    private Vector samples = new Vector();
    private Sensor sensor;
    /**
     * Stays null if SHA1PRNG is unavailable; randomBytes and onSensorChanged then throw
     * NullPointerException.
     */
    SecureRandom random;
    private SensorManager sensorManager;

    public EntropySource(Context context) {
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        List sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // The sensor stays null when the device lists no accelerometer, and collectSamples then
        // falls back to random bytes.
        if ((sensors != null ) && (sensors.size() > 0)) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        } else {
            this.sensor = null;
        }

        try {
            random = SecureRandom.getInstance("SHA1PRNG");
        }
        catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * Implement RecordStore.
     */
    @Override
    public final void collectSamples() {
        // Tops samples up to 24 entries of 12 bytes. Uses the accelerometer when present, else
        // random bytes.
        if(samples.size() < 24) {
            if(sensor != null) {
                // Samples arrive later through onSensorChanged, which unregisters this listener
                // once the Vector is full.
                sensorManager.registerListener(this, this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
            else {
                // No sensor, just fill it up with random values
                while(samples.size() < 24) {
                    samples.add(randomBytes(12));
                }
            }
        }
    }

    /**
     * Implement SensorEventListener
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor,
                                        int accuracy) {
    }

    /**
     * Implement SensorEventListener
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        if(this.samples.size() < 24) {
        	byte[] bytes = new byte[12];

            int accX = Float.floatToIntBits(event.values[0]);
            int accY = Float.floatToIntBits(event.values[1]);
            int accZ = Float.floatToIntBits(event.values[2]);
	        int time = (int) System.currentTimeMillis();
	        // Puts the low 8 bits of the clock in the top byte. For example, a low byte of 0xAB
	        // gives 0xAB000000, so the XOR below changes only the top 8 bits of each float's bit
	        // pattern.
	        int offset = (byte) (time & 0xff) << 24;
	        packInt((accX ^ offset), bytes, 0);
	        packInt((accY ^ offset), bytes, 4);
	        packInt((accZ ^ offset), bytes, 8);

	        samples.add(bytes);
	        // SecureRandom.setSeed adds to the existing seed rather than replacing it, so every
	        // sensor sample strengthens later randomBytes output.
	        random.setSeed(bytes);
        }
        else {
            // Unregistering happens on the first event after the limit, so that event's reading is
            // discarded.
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Implement RecordStore.
     */
    @Override
    public final byte[] randomBytes(int size) {
        byte[] result = new byte[size];
        random.nextBytes(result);
        return result;
    }

    /**
     * Utility
     */
	private static void packInt(int value, byte[] array, int offset) {
        // Writes the value little-endian into four bytes; for example, 0x11223344 becomes 44 33 22
        // 11 at offset..offset+3.
        for (int i = 0; i < 32; i += 8) {
            array[offset++] = (byte) ((value >> i) & 0xff);                
        }
    }

	/**
     * Implement RecordStore.
     */
    @Override
    public final Vector getSamples() {
        return samples;
    }
}
