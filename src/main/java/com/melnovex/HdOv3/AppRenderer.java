/*
 * Drives the native game loop from the GLSurfaceView rendering thread. The first surface change
 * loads the native world at landscape size, and later changes only resize it. Each frame drains
 * queued touch events under the view's lock, pushes tilt, renders, and finishes the activity when
 * RenderWorld returns nonzero. HTTP responses are forwarded to JNILib.
 */
package com.melnovex.HdOv3;

import android.opengl.GLSurfaceView;

import com.melnovex.HttpHandlerRequest;
import com.melnovex.JNILib;
import com.melnovex.MotionEventEx;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class AppRenderer implements GLSurfaceView.Renderer, HttpHandlerRequest
{
	private AppRendererView mRendererView;

	public AppRenderer(AppRendererView rendererView)
	{
		mRendererView = rendererView;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{

	}
	
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		// Surface changes while paused are ignored entirely, so a load or resize waits for a later
		// change.
		if(JNILib.world_paused==1)
			return;
		
		// always landscape: width is the larger side
		int width;
		int height;

		if( h>w)
		{
			width = h;
			height = w;
		}
		else
		{
			width = w;
			height = h;
		}
		
		if(JNILib.world_loaded==0)
		{
			// Only a 0 result marks the world loaded; on failure world_loaded stays 0, and the
			// next surface change tries the load again.
			if(JNILib.LoadWorld(width,height,JNILib.diagonal_inch,JNILib.multitouch,JNILib.accelerometer,JNILib.apkFilePath,JNILib.asset_manager,JNILib.opengl_es_2,JNILib.hd_def_disabled)==0)
			{
				JNILib.world_loaded = 1;
			}
		}
		else
			JNILib.OnSurfaceChanged(width,height);
	}

	public void onDrawFrame(GL10 gl)
	{
		if(JNILib.world_loaded!=1 || JNILib.world_paused==1)
			return;
		
		// tryLock keeps the render thread from blocking on the UI thread: if onTouchEvent holds
		// the lock, queued events wait for the next frame.
		if(mRendererView.mLock.tryLock())
		{	
			while(!JNILib.motion_touch_list.isEmpty())
			{
				MotionEventEx event_ex = JNILib.motion_touch_list.remove(0);
				JNILib.IncomingOSMessage(event_ex.event,event_ex.x,event_ex.y,event_ex.index,event_ex.count);
			}
			mRendererView.mLock.unlock();
		}
		
		if(JNILib.accelerometer)
			JNILib.SetTiltEx();
		
		if(JNILib.RenderWorld()!=0)
		{
			JNILib.ACTIVITY.finish();
		}
	}
	
	// interface com.melnovex.HttpHandlerRequest
	public void HttpHandleResponse(boolean success, String datas, long request_id, long uid) 
	{
		JNILib.HttpHandleResponse(success, datas, request_id, uid);
	}
}
