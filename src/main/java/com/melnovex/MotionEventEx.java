package com.melnovex;

/**
 * One touch queued by JNILib.queueMotionEvent for the GL thread, which hands it to the engine.
 */
public class MotionEventEx
{
	/** 1 = touch begin, 2 = move, 3 = touch end */
	public int   event;
	public float x;
	public float y;
	/** the finger slot */
	public int   index;
	/** the pointers down when the touch was queued */
	public int   count;

	public MotionEventEx(int event, float x, float y, int index, int count)
	{
		this.event = event;
		this.x = x;
		this.y = y;
		this.index = index;
		this.count = count;
	}
}
