/*
 * GLSurfaceView that owns the AppRenderer, registering itself with JNILib as the keyboard handler
 * and the renderer as the HTTP handler. Touch events are queued on the UI thread under mLock,
 * which AppRenderer.onDrawFrame also takes while draining the queue. Back and unknown keys are
 * handed to JNILib on the render thread through queueEvent.
 */
package com.melnovex.HdOv3;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.melnovex.JNILib;
import com.melnovex.SoftKeyboardHandler;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class AppRendererView extends GLSurfaceView implements SoftKeyboardHandler
{
	private AppRenderer mRenderer;
	/**
	 * Guards JNILib.motion_touch_list between the UI thread, which adds in onTouchEvent, and the
	 * render thread, which removes in onDrawFrame.
	 */
	public Lock mLock = new ReentrantLock();
	
	public AppRendererView(Context context, boolean supportsEs2)
	{
		super(context);
		
		JNILib.KEYBORAD_HANDLER = this;
		mRenderer = new AppRenderer(this);
		JNILib.HTTP_HANDLER = mRenderer;
		setRenderer(mRenderer);
		setFocusableInTouchMode(true); 
		setFocusable(true); 
		requestFocus();
	}
	
	public void onUpdatesurface()
	{
	}
	
	public void onShowKeyboard(Window window)
	{
		InputMethodManager imm = (InputMethodManager) AppDelegate.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
	}
	
	public void onHideKeyboard(Window window)
	{
		InputMethodManager imm = (InputMethodManager) AppDelegate.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		final int event_keycode = event.getKeyCode();
		
		// These two key codes run on the GL thread and are reported as handled, so the default
		// back handling is not reached; all other keys go to the base class.
		if(event_keycode==KeyEvent.KEYCODE_UNKNOWN || event_keycode==KeyEvent.KEYCODE_BACK) 
		{
	    	this.queueEvent(new Runnable() 
	    	{
	    		@Override
	    		public void run() 
	    		{
			    	JNILib.queueKeyEvent(keyCode, event);
	    		}
	    	});
	    	
	    	return true;
		}
		else
		{
	        return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A blocking lock here, unlike the tryLock on the render side, so a touch event is never
		// dropped.
		mLock.lock();
		JNILib.queueMotionEvent(event);
		mLock.unlock();
		
		// Returning true claims every touch, so the view keeps receiving the rest of each gesture.
		return true;
	}
	
}
