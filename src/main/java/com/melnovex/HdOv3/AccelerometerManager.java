/*
 * Wraps the Android sensor service in static state so that one accelerometer feed reaches one
 * AccelerometerListener. isSupported caches whether an accelerometer exists, and startListening
 * registers the shared sensorEventListener and stores the listener it reports to. Each sensor
 * event is low-pass filtered and scaled before being passed on, and stopListening unregisters the
 * feed. All state is static, so there is only one registration at a time.
 */
package com.melnovex.HdOv3;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class AccelerometerManager
{
	/**
	 * Multiplies every smoothed value before it is delivered, which flips its sign and shrinks it
	 * to a fifth.
	 */
	private static float INCLINAISION_FACTOR = -0.2f;
	/**
	 * Weight of the newest reading in the running average; the remaining 0.6 is kept from the
	 * previous smoothed value.
	 */
	private static float ACCELERATOR_FACTOR = 0.4f;
	 
    /**
     * Rechecked on each call until it becomes true, so a null context at the first call does not
     * fix the answer at false.
     */
    private static Boolean supported = false;
    private static boolean running = false;
    private static SensorManager sensorManager;
    private static Sensor sensor;
    private static AccelerometerListener listener;

    public static boolean isListening() 
    {
            return running;
    }
 
    /**
     * running is cleared first, so isListening reports false even if unregistering throws and the
     * exception is swallowed.
     */
    public static void stopListening() 
    {
            running = false;
            try 
            {
                    if (sensorManager != null && sensorEventListener != null) 
                    {
                            sensorManager.unregisterListener(sensorEventListener);
                    }
            } 
            catch (Exception e) 
            {}
    }
 
    /**
     * Needs AppDelegate's context to be set; until then it returns the cached false without
     * querying sensors.
     */
    public static boolean isSupported() 
    {
        if(supported==false)
        {
        	if(AppDelegate.getContext()!=null)
        	{
		        sensorManager = (SensorManager) AppDelegate.getContext().getSystemService(Context.SENSOR_SERVICE);
		        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		        supported = (sensors.size() > 0);
        	}
        }
        return supported;
    }
 
    /**
     * Only the first accelerometer is used, at SENSOR_DELAY_GAME rate; running takes the result of
     * registerListener, and with no accelerometer nothing changes.
     */
    public static void startListening(AccelerometerListener accelerometerListener) 
    {
            sensorManager = (SensorManager) AppDelegate.getContext().getSystemService(Context.SENSOR_SERVICE);
            
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensors.size() > 0) 
            {
                    sensor = sensors.get(0);
                    running = sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
                    listener = accelerometerListener;
            }
    }
 
    private static SensorEventListener sensorEventListener = new SensorEventListener() 
    {
    	private float accelerationX = 0f;
    	private float accelerationY = 0f;
    	private float accelerationZ = 0f;
    	
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        public void onSensorChanged(SensorEvent event)
        {
        	// Exponential smoothing: starting from 0 with two readings of 10, x becomes 4, then
        	// 10*0.4 + 4*0.6 = 6.4, which is delivered as 6.4 * -0.2 = -1.28.
        	this.accelerationX = event.values[0] * AccelerometerManager.ACCELERATOR_FACTOR + this.accelerationX * (1-AccelerometerManager.ACCELERATOR_FACTOR);
        	this.accelerationY = event.values[1] * AccelerometerManager.ACCELERATOR_FACTOR + this.accelerationY * (1-AccelerometerManager.ACCELERATOR_FACTOR);
        	
            listener.onAccelerationChanged(this.accelerationX*AccelerometerManager.INCLINAISION_FACTOR, this.accelerationY*AccelerometerManager.INCLINAISION_FACTOR,
            								this.accelerationZ*AccelerometerManager.INCLINAISION_FACTOR);
        }
    };
 
}
