/*
 * Runs as the game's Android activity: onCreate publishes itself, its window, assets and measured
 * device facts into static JNILib fields, then either starts the Google Play downloader or calls
 * startApp at once. On the downloader path, startApp runs later from onExpansionFileDataReady, and
 * mAppHasStarted keeps it from running twice. startApp picks the data file, creates the
 * AppRendererView and takes its surface callbacks. Lifecycle callbacks forward to JNILib and
 * toggle sound, pause state and the accelerometer.
 */
package com.melnovex.HdOv3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;

import com.melnovex.ExpansionFileCallback;
import com.melnovex.Extern.sdk_googleplay.GooglePlayDownloaderActivity;
import com.melnovex.HotLinksHandler;
import com.melnovex.JNILib;
import com.melnovex.MyProgressDialog;
import com.melnovex.hiddenobjectresources.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppDelegate extends Activity implements AccelerometerListener, HotLinksHandler, ExpansionFileCallback, SurfaceHolder.Callback
{
	static final String TAG = "AppDelegate";
	/**
	 * Set in onCreate; getContext returns null until then, which AccelerometerManager.isSupported
	 * checks for.
	 */
	public static Context CONTEXT;
	private AppRendererView mGLView;
	private SurfaceHolder holder; 
    private PowerManager.WakeLock wl;
    /**
     * Set true just before the first startApp call and never reset, so onResume stops relaunching
     * the downloader once it is set.
     */
    private boolean mAppHasStarted = false;
    
    private static final int DIALOG_LOADING_SHOW = 0;
    private static final int DIALOG_LOADING_DISMISS = 1;    
    
    private MyProgressDialog myProgressDialog = null;
    
	/**
	 * onShowLoading and onHideLoading only post a message, so the dialog is created, shown or
	 * dismissed on the main looper. The dialog is built once and reused, and dismiss is skipped if
	 * it was never built or is already hidden.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			switch(msg.what)
			{				
				case DIALOG_LOADING_SHOW:
					if(myProgressDialog==null)
					{
						myProgressDialog = new MyProgressDialog(AppDelegate.getContext());
					}
					myProgressDialog.show(AppDelegate.getContext(), "", "", false, false, null);
					break;
				
				case DIALOG_LOADING_DISMISS:
					if(myProgressDialog!=null && myProgressDialog.isShowing())
						myProgressDialog.dismiss();
					break;
			}
			
			super.dispatchMessage(msg);
		}
	};
	
	public static Context getContext()
	{
		return CONTEXT;
	}
	
	/**
	 * Divides pixel counts by densityDpi to get inches per side, then takes the hypotenuse: 1280
	 * by 800 pixels at 160 dpi gives 8 by 5 inches and a diagonal of about 9.43.
	 */
	public float GetDiagonalInch()
	{
		DisplayMetrics dm = new DisplayMetrics();
	       getWindowManager().getDefaultDisplay().getMetrics(dm);

	       float widthInches = (float) dm.widthPixels/dm.densityDpi;
	       float heightInches = (float) dm.heightPixels/dm.densityDpi;
	       return FloatMath.sqrt(widthInches * widthInches + heightInches * heightInches);
	}
	
	/**
	 * Returns true as soon as a closing tag is reached with a brand and model both set and
	 * matching Build.BRAND and Build.MODEL, ignoring case. It returns false when nothing matches
	 * or parsing fails, and the parser is closed on every path.
	 */
	public boolean GetHDDisabled()
	{
		String current_tag = "";
		String model_name = "";
		String brand_name = "";
		
		XmlResourceParser xrp = getResources().getXml(R.xml.configuration);
		try
		{ 
			xrp.next();
			int eventType = xrp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
			   String tag_name = xrp.getName();
			   if(eventType == XmlPullParser.START_DOCUMENT)
			   {
			   }
			   else if(eventType == XmlPullParser.START_TAG)
			   {
				   current_tag = tag_name;
			   }
			   else if(eventType == XmlPullParser.END_TAG)
			   {
				   if(brand_name!="" && model_name!="")
				   {   
					   if(brand_name.equalsIgnoreCase(android.os.Build.BRAND) && model_name.equalsIgnoreCase(android.os.Build.MODEL))
					   {
						   return true;
					   } 
				   }
			   }
			   else if(eventType == XmlPullParser.TEXT)
			   {
				   String tag_value = xrp.getText();
				   // A new brand clears the stored model, so each model is matched only with the
				   // brand text before it.
				   if(current_tag.equalsIgnoreCase("brand_name"))
				   {
					   brand_name = tag_value;
					   model_name = "";
				   }
				   else if(current_tag.equalsIgnoreCase("model_name"))
				   {
					   model_name = tag_value;
				   }
			   }
			   
			   eventType = xrp.next();
			}
		}
		catch(XmlPullParserException e)
		{
			
		}
		catch(IOException e)
		{
			
		}
		finally
		{
			xrp.close();
		}
		
		return false;
	}
	
	/**
	 * The window feature is requested before any content is set, as requestWindowFeature requires;
	 * setContentView only happens later, in startApp.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		JNILib.ACTIVITY = this;
		JNILib.DELEGATE = this;
		
		CONTEXT = this;
		
		JNILib.HOTLINKS_HANDLER = this;
		JNILib.ACCELEROMETER_HANDLER = this;
		
		JNILib.window = this.getWindow();
		JNILib.asset_manager = this.getAssets();
		JNILib.diagonal_inch = GetDiagonalInch();
		JNILib.hd_def_disabled = GetHDDisabled();
		
		// The file must hold three lines: the key, the file size as a long and the version as an
		// int. A missing file, a missing line or an unparsable number lands in the catch and turns
		// the launcher off, so the app then starts from its own APK.
		if(JNILib.googleplay_launcher)
		{	
			try 
			{
				InputStream googleplay_infos_stream = getAssets().open("googleplay_infos.txt");
				BufferedReader googleplay_infos_reader = new BufferedReader (new InputStreamReader(googleplay_infos_stream));
				
				String googleplay_base64_key = googleplay_infos_reader.readLine();
				long googleplay_apk_file_size = Long.parseLong(googleplay_infos_reader.readLine());
				int googleplay_apk_file_version = Integer.parseInt(googleplay_infos_reader.readLine());
				googleplay_infos_reader.close();
				JNILib.google_play_base64_key = googleplay_base64_key;
				JNILib.googleplay_apk_file_size = googleplay_apk_file_size;
				JNILib.googleplay_apk_file_version = googleplay_apk_file_version;
			} 
			catch (Exception e) 
			{
				JNILib.googleplay_launcher = false;
			}
		}
		
		if(JNILib.googleplay_launcher)
		{	
			JNILib.EXPANSION_FILE_CALLBACK = this;
		
			// on lance notre GooglePlayDownloader.
			
			Intent dwldmgr = new Intent();
		    dwldmgr.setClass(AppDelegate.getContext(), GooglePlayDownloaderActivity.class);
		    dwldmgr.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(dwldmgr);
		}
		else
		{
			mAppHasStarted = true;
			startApp();
		}
	}
	
	// compete le chemin completd du fichier obb (sans le nom de l'application inclus).
	// Renseigné dans le sous dossier Android/obb/(nom du package)/ du dossier de l'exterieur
	// de stockage de la memoire (SDCARD).
	
	public static String getFullFilePath()
	{
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + JNILib.getPackageName() + "/";
	}	
	
	public static String getFullFilePathWithAppName()
	{
		return getFullFilePath() + JNILib.EXPANSION_FILENAME;
	}	
	
	/**
	 * Deletes each obb-folder file named main*obb, so the downloader must fetch the main expansion
	 * file again; list returns null when the folder is missing, and then nothing is deleted.
	 */
	public void forceExpansionFileDownload()
	{
		// Pour l'executable principal (main.xxxxxx.nom du package.obb)
        File obb_directory = new File(AppDelegate.getFullFilePath());
        String[] dir_list = obb_directory.list( new FilenameFilter() 
	    {
	        @Override 
	        public boolean accept(File dir, String name)
	        {
	            return name.startsWith("main") && name.endsWith("obb");
	        }
	    });
        
        if(dir_list!=null)
        { 
			for(String f:dir_list)
			{
				File obb_file = new File(AppDelegate.getFullFilePath(), f);
				obb_file.delete();
			}
		}
	}
	
	public void onExpansionFileCleanPrevious()
	{
		forceExpansionFileDownload();
	}
	
	/**
	 * startApp is posted to the main looper because it builds views; setting the flag first makes
	 * a repeated callback do nothing.
	 */
	public void onExpansionFileDataReady()
	{        
		if(mAppHasStarted==false && JNILib.googleplay_launcher)
		{
			mAppHasStarted = true;
			Handler refresh = new Handler(Looper.getMainLooper());
			refresh.post(new Runnable()
			{
				public void run()
				{
					startApp();
				}
		    });
		}
	}
	
	/**
	 * Publishes the files and cache paths with a trailing slash, then picks the data file: the
	 * expansion file under the obb folder with the launcher, otherwise this APK's sourceDir. A
	 * failed lookup shows the exit message and returns before any view is made.
	 */
	@SuppressLint("Wakelock")
	public void startApp()
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		PackageManager packageManager = getPackageManager();
		
		JNILib.docFilePath = this.getFilesDir().getAbsolutePath() + "/";
		JNILib.multitouch = (packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)); 
		JNILib.accelerometer = (packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)); 
		
		JNILib.tempFilePath = this.getCacheDir().getAbsolutePath() + "/";
		JNILib.SetCachePath(JNILib.tempFilePath);
		
		if(JNILib.googleplay_launcher)
		{
			JNILib.apkFilePath = getFullFilePathWithAppName();
			
		    if(JNILib.apkFilePath==null)
		    {
		    	JNILib.onExitMessage(getContext());
		    	return;
		    } 
		}
		else
		{    
			try 
			{
			    String pname = getPackageName();
			    ApplicationInfo appInfo = packageManager.getApplicationInfo(pname, 0);
			    JNILib.apkFilePath = appInfo.sourceDir;
			} 
			catch (NameNotFoundException e) 
			{
				JNILib.onExitMessage(getContext());
				return;
			}
			
		    if(JNILib.apkFilePath==null)
		    {
		    	JNILib.onExitMessage(getContext());
		    	return;
		    }
		}
		
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 or more means
		// OpenGL ES 2.0 or later.
		final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
		
		mGLView = new AppRendererView(this, supportsEs2);
		setContentView(mGLView);
		
		holder = mGLView.getHolder();
		holder.addCallback(this);
	}

	public void onUpdatesurface()
	{
		mGLView.onUpdatesurface();
	}
	
	public void onShowLoading()
	{
		handler.sendEmptyMessage(DIALOG_LOADING_SHOW);
	}
	
	public void onHideLoading()
	{
		handler.sendEmptyMessage(DIALOG_LOADING_DISMISS);
	}
		
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{ 
		Log.w(TAG, "surfaceChanged");
	}

	public void surfaceCreated(SurfaceHolder holder)
	{ 
		JNILib.SURFACE_VIEW = mGLView;
		Log.w(TAG, "surfaceCreated");
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{ 
		Log.w(TAG, "surfaceDestroyed");
	}	
	
	/**
	 * Native data is saved only once the world has loaded.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if(JNILib.world_loaded==1)
		{
			JNILib.OnSaveDatas();
			mGLView.onHideKeyboard(getWindow());
		}
	}
	
	@Override 
	protected void onStart()
	{
	    super.onStart();

	    JNILib.onStart();
	}
	
	/**
	 * Until the launcher path has started the app, each resume launches the downloader again.
	 * Every resume unpauses the world, unmutes sound and restarts the accelerometer when one
	 * exists.
	 */
	@Override 
	protected void onResume()
	{
	    super.onResume();

	    JNILib.onResume();
	    
	    if(mAppHasStarted==false && JNILib.googleplay_launcher)
		{
			Intent dwldmgr = new Intent();
		    dwldmgr.setClass(AppDelegate.getContext(), GooglePlayDownloaderActivity.class);
		    dwldmgr.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(dwldmgr);
		}
	    
			JNILib.world_paused = 0;
			JNILib.unmuteSounds();
	    
		    if(AccelerometerManager.isSupported())
				AccelerometerManager.startListening(this);
	}
 
	/**
	 * world_paused set to 1 makes AppRenderer skip surface changes and frames. The keyboard call
	 * needs mGLView, which exists whenever world_loaded is 1.
	 */
	@Override 
	protected void onPause()
	{
	    super.onPause();
	    
	    JNILib.onPause();
	    
	    	JNILib.world_paused = 1;
			JNILib.muteSounds();
	    	
			if (AccelerometerManager.isListening())
				AccelerometerManager.stopListening();
			
	    	if(JNILib.world_loaded==1)
	    		mGLView.onHideKeyboard(getWindow());
	}
	
	@Override 
	protected void onStop()
	{
	    super.onStop();

	    JNILib.onStop();
	}

	@Override 
	protected void onDestroy()
	{
	    super.onDestroy();
	    
		if (AccelerometerManager.isListening())
			AccelerometerManager.stopListening();
		
		// Clearing world_loaded makes onDrawFrame return early from then on; the native world is
		// unloaded before JNILib.onDestroy runs.
		if(JNILib.world_loaded==1)
    	{	
    		mGLView.onHideKeyboard(getWindow());
    		JNILib.world_loaded = 0;
    		JNILib.UnloadWorld();
    	}	
	    
	    JNILib.onDestroy();
	}
	
	/**
	 * At ROTATION_0, x and y are swapped before SaveTilt, while the other three rotations pass
	 * them unchanged: x 1.0 and y -0.5 reach SaveTilt as -0.5, 1.0 at ROTATION_0.
	 */
	@Override
	public void onAccelerationChanged(float x, float y, float z) 
	{
		 WindowManager mWindowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		 int rotationIndex = mWindowMgr.getDefaultDisplay().getRotation();

		 switch(rotationIndex)
		 {
			case Surface.ROTATION_0:
				JNILib.SaveTilt(y,x,z);
				break;
				
			case Surface.ROTATION_90:
				JNILib.SaveTilt(x,y,z);
				break;
				
			case Surface.ROTATION_180:
				JNILib.SaveTilt(x,y,z);
				break;
				
			case Surface.ROTATION_270:
				JNILib.SaveTilt(x,y,z);
				break;
		}
	}
	
	public void onHotLinks(String url)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}
	
	/**
	 * JNILib's in-app handling sees results first; only results it does not claim reach the
	 * default Activity handling.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult(" + requestCode+","+resultCode+","+intent);
        if( !JNILib.handleInAppActivityResult(requestCode, resultCode, intent) ) 
        { 
            super.onActivityResult(requestCode, resultCode, intent); 
            
        } else { 
            Log.d(TAG, "onActivityResult handled by InApp system."); 
        }
    }
}
