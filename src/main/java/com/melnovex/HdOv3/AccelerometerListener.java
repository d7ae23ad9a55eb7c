/*
 * Contract for receiving smoothed acceleration values as three floats.
 */
package com.melnovex.HdOv3;

public interface AccelerometerListener
{
	   public void onAccelerationChanged(float x, float y, float z);
}
