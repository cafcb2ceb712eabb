package com.telvizo.theftapp;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Keeps a listener registered on the device's accelerometer while AccelerometerService runs.
 */
public class AccelerometerManager {
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private boolean listening = false;
	private SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};

	public AccelerometerManager(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	/**
	 * True when the device has an accelerometer.
	 */
	public boolean isSupported() {
		return accelerometer != null;
	}

	public boolean isListening() {
		return listening;
	}

	public void startListening() {
		listening = sensorManager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
	}

	public void stopListening() {
		sensorManager.unregisterListener(sensorEventListener);
		listening = false;
	}
}
