/*
 * Bridges a native library (loaded when the class initialises) and the Android app, through static
 * state and methods shared by the whole process. Native entry points such as LoadWorld,
 * RenderWorld and OnKeyboard are declared here, and the Java methods beside them play movies from
 * the APK, drive Google Play billing, Flurry, Chartboost, AdMob and Facebook wrappers, manage
 * SoundPool sounds, and turn Android input into values for the native side. Touches become
 * MotionEventEx records appended to motion_touch_list, tracked through two finger slots; key
 * presses are reduced to one character and passed straight to OnKeyboard. The ACTIVITY, window,
 * DELEGATE, SURFACE_VIEW and handler fields start null and are dereferenced without checks, so
 * they must be assigned before the methods that use them run.
 */
package com.melnovex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.flurry.android.FlurryAgent;
import com.valtalor.ase.ASE_AdMob;
import com.valtalor.ase.ASE_Callback;
import com.valtalor.ase.ASE_ChartBoost;
import com.valtalor.ase.ASE_Facebook;
import com.melnovex.Extern.sdk_googleplay.GooglePlayInApp;
import com.melnovex.Extern.sdk_googleplay.IabHelper;
import com.melnovex.HdOv3.AccelerometerListener;
import com.melnovex.HdOv3.AppDelegate;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Every member is static, so the fields below act as process-wide state that all callers, Java or
 * native, read and change together.
 */
public class JNILib
{
	/********************************************************************************************************************************************************************/
	/** LOAD THE NATIVE LIBRARY                                                                                                                                         */
	/********************************************************************************************************************************************************************/
	
    static { System.loadLibrary("HdODelegate.v3"); }
        
    /********************************************************************************************************************************************************************/
    /** SETTINGS                                                                                                                                                        */
    /********************************************************************************************************************************************************************/
    
    /** DEVICE */
    
    		public static float  tilt_x           		  = 0.0f;
    		public static float  tilt_y           		  = 0.0f;
    		public static float  tilt_z            		  = 0.0f;
    		/**
    		 * Holds the volume most recently passed to setVolumeSound; unmuteSounds reapplies this
    		 * single value to every sound.
    		 */
    		public static float  sound_volume             = 0.0f;
    		public static float  diagonal_inch            = 0.0f;
    		/**
    		 * When false, queueMotionEvent treats each event as having one pointer, so a move only
    		 * ever reports pointer index 0.
    		 */
    		public static boolean multitouch              = false;
    		public static boolean opengl_es_2     		  = false;
    		public static boolean accelerometer           = true;
    		public static boolean hd_def_disabled		  = false;
    		
    /** ACTIVITY & HANDLERS */
    
    		public static Window  			       window                    = null;
    		/**
    		 * Used to post work to the UI thread, start the video activity and initialise the
    		 * analytics and ad SDK wrappers; none of those uses checks for null.
    		 */
    		public static Activity             ACTIVITY                  = null;
    		/**
    		 * Receives the loading-indicator and surface-update calls from onShowLoading,
    		 * onHideLoading and onUpdatesurface.
    		 */
    		public static AppDelegate  		   DELEGATE				     = null;
    		public static SurfaceView          SURFACE_VIEW  		     = null;
    		public static AssetManager         asset_manager             = null;
    		public static ExpansionFileCallback EXPANSION_FILE_CALLBACK  = null;
    		public static AccelerometerListener ACCELEROMETER_HANDLER    = null;
    		/**
    		 * Target of showSoftKeyboard; it must be set before the keyboard is shown or hidden.
    		 */
    		public static SoftKeyboardHandler  KEYBORAD_HANDLER          = null;
    		public static HotLinksHandler	   HOTLINKS_HANDLER          = null;
    		public static HttpHandlerRequest   HTTP_HANDLER              = null;
    		/**
    		 * Keeps only the request started most recently; each successful sendHttpRequest
    		 * replaces it.
    		 */
    		public static HttpThreadedRequest  request                   = null;
    		
    /** AUDIO */
    
    		public static SoundPool     		                        sound_pool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
    		/**
    		 * A sound's address is its index in this vector; entries are never removed, so
    		 * addresses returned by addSound stay valid and freed slots are reused.
    		 */
    		public static Vector<SoundObject>                          tab_sounds = new Vector<SoundObject>();

    /** INPUTS */

    		public static List<MotionEventEx> motion_touch_list  = new Vector<MotionEventEx>();
    		public static boolean            googleplay_launcher    = true;
    		public static int				 googleplay_apk_file_version = 0;
    		public static long               googleplay_apk_file_size = 0L;
    		public static String  			 google_play_base64_key   = "";
    		
    		/**
    		 * Number of finger slots tracked; pointers beyond the second with no free slot are
    		 * dropped by queueMotionEvent.
    		 */
    		public static int                                   ANDROID_FINGER_COUNT_MAX = 2;
    		/**
    		 * Android pointer id held by each slot, where 255 marks the slot as free.
    		 */
    		public static int[]     	                        touch_address            = new int[ANDROID_FINGER_COUNT_MAX];
    		/**
    		 * Whether the slot has already reported a down event, so a move can tell whether it
    		 * must report a down first.
    		 */
    		public static boolean[]                            touch_down               = new boolean[ANDROID_FINGER_COUNT_MAX];

    /** WORLD */
    
    		public  static int          world_loaded                   = 0;
    		public  static int          world_paused                   = 0;
    		/**
    		 * Path of the APK file, opened as a zip archive by onNativeMovieStart to check that a
    		 * movie entry exists.
    		 */
    		public  static String       apkFilePath                    = null;
    		/**
    		 * Returned unchanged by getDocumentDirectory.
    		 */
    		public  static String       docFilePath			           = null;
    		public  static String       tempFilePath                   = null;

    /** FREEMIUM */
    		
    		static                      GooglePlayInApp                   googleplay_inapp = null;
    
    /** FLURRY */
    		
    		static public boolean      flurry_enabled					 = false;
    
    /** CHARTBOOST */
    		
    		static public ASE_ChartBoost pChartBoost      = null;
    		static public ASE_Callback 	 pChartboostCbk   = null;
    		
    		/**
    		 * Filled by onChartboostResume so the callback can turn a numeric event id into the
    		 * enum's name for logging; the AdMob and Facebook arrays below work the same way.
    		 */
    		static public ASE_ChartBoost.ChartBoostEvent[]
    				ChartBoostEventValues = null;
    
    /** ADMOB */
    		
    		static public ASE_AdMob   pAdmob      = null;
    		static public ASE_Callback pAdmobCbk  = null;
    		
    		static public ASE_AdMob.AdMobEvent[]
    				AdMobEventValues = null;    

    /** FACEBOOK */
    		
    		static public ASE_Facebook   pFacebook      = null;
    		static public ASE_Callback   pFacebookCbk   = null;
    		
    		static public ASE_Facebook.FacebookEvent[]
    				FacebookEventValues = null;    

   
    /** EXPANSION */
    		
    		static public boolean gotExpansionURL = false;

    		
    /** MOVIE */

    		public static String MOVIE_PATH = "";
    		/**
    		 * Set through onNativeMovieVolume; defaults to full volume.
    		 */
    		public static float  MOVIE_VOLUME = 1.0f;
    		
    		public static String EXPANSION_URL = "";
    		public static String EXPANSION_FILENAME = "";

    		/**
    		 * Volatile because it is written when a movie starts and polled through
    		 * onNativeMoviePoll, possibly on different threads, and each must see the latest
    		 * value.
    		 */
    		public static volatile boolean bVideoIsRunning = false;
   
    /********************************************************************************************************************************************************************/
    /** STATIC CONSTRUCTOR                                                                                                                                              */
    /********************************************************************************************************************************************************************/
    		
    		static
    		{
    			int i;
    			
    			// Marks every finger slot free (address 255) and not down before any touch
    			// arrives.
    			for(i = 0; i < ANDROID_FINGER_COUNT_MAX; i++) 
    			{
    				touch_address[i] = 255;
    				touch_down[i]    = false;
    			}
    			
    		    // SoundPool loads asynchronously, so play requests that arrive before loading ends
    		    // are only flagged; this listener finishes them.
    		    sound_pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
    		    	{
    		    		public void onLoadComplete (SoundPool soundPool, int sampleId, int status) 
    		    			{
    		    				// SoundPool reports status 0 for a successful load; failed loads
    		    				// leave the sound unmarked.
    		    				if(status == 0) 
    		    				{
    		    					for(int i = 0; i < JNILib.tab_sounds.size(); i++)
    		    				 	{
    		    						SoundObject sound;
    		    						   
    		    						sound = JNILib.tab_sounds.elementAt(i);
    		    						// Skips entries with no pool sample and entries for
    		    						// another sample, so only the sound whose id matches
    		    						// sampleId is updated.
    		    						if((sound.mSoundPoolID == -1) || (sound.mSoundPoolID != sampleId)) continue;	
    		    						sound.mSoundPoolLoaded = true;
    		    						// Replays a play call that came in while the sample was
    		    						// still loading, then stops at the first match.
    		    						if(sound.mSoundPoolPlayPending) sound.play();
    		    						break;
    		    				 	}
    		    				}
    		    			}
    		    	} );
    		    
    		    // Logs the external storage directory once, when the class is initialised.
    		    Log.w("JNI", "static execution, getExternalStorageDirectory = " + Environment.getExternalStorageDirectory());
    		}

    /********************************************************************************************************************************************************************/
    /** NATIVE METHODS                                                                                                                                                  */
    /********************************************************************************************************************************************************************/    	
    		
            static public native int    SetTilt(float x, float y, float z);
            /**
             * Implemented in the loaded native library; SetTilt is fed from the stored tilt values
             * through SetTiltEx.
             */
            static public native int    OnKeyboard(int key);
            static public native int    OnSurfaceChanged(int width, int height);
            /**
             * onFreemiumResume calls this with type 12 and value 0 to report that billing is
             * unavailable.
             */
            static public native int    OnInternalEvent(long type, long value);
    		static public native int    OnSaveDatas();
            static public native void   LogFromC(String text);
            static public native void   LogFromCpp(String text);
            
            static public native int    SetCachePath(String cache_path);
            static public native int    LoadWorld(int w, int h, float scale, boolean grayscale, boolean opengl_es_2, String apkFilePath, AssetManager aAsset, boolean multi_touch, boolean accelerometer);
            static public native int    UnloadWorld();
            static public native int    RenderWorld();
            static public native int    IncomingOSMessage(int message, float a, float b, int c, int d);
            static public native void   HttpHandleResponse(boolean status, String buffer, long ID, long error);

	/********************************************************************************************************************************************************************/
	/** GETTERS/SETTERS                                                                                                                                                 */
	/********************************************************************************************************************************************************************/    	
  
    	static public String getPackageName() 
    	{
    		// Depends on window having been assigned; the package name is also used to build the
    		// in-app log messages.
    		return JNILib.window.getContext().getPackageName();
    	}

	/********************************************************************************************************************************************************************/
	/** MOVIE PANEL                                                                                                                                                     */
	/********************************************************************************************************************************************************************/    	
    
    	static public void onNativeMovieVolume(float volume)
    	{
    		// Only stores the value; nothing in this class applies it to a player.
    		MOVIE_VOLUME = volume;
    	}
    	
		/**
		 * Checks that movie_path is an entry inside the APK archive; if the archive cannot be
		 * opened or has no such entry, it returns without setting bVideoIsRunning, so a later poll
		 * reports no movie.
		 */
		static public void onNativeMovieStart(String movie_path) 
		{
	        // Log
	        
			Log.w(":onNativeMovieStart", movie_path);
			
			// Try to open the movie
			
			try
			{
		    	ZipFile     zipFile  = new ZipFile(apkFilePath);
		   		ZipEntry    zipEntry       = zipFile.getEntry(movie_path);
		   		// The archive is closed before the null check; the check only needs to know
		   		// whether an entry was found.
		   		zipFile.close();
		   		if (zipEntry == null)
		   			return;
			} 
			catch(IOException e)
			{ 
				return; 
			}
			
			// Start an android activity that displays the movie
			
			bVideoIsRunning = true;
	        MOVIE_PATH = movie_path;
	        // The running flag and path are set before the UI work is posted, so a poll made right
	        // after this call already sees true; on the UI thread the game surface is hidden and
	        // VideoPlaybackActivity is started with request code 1.
	        ACTIVITY.runOnUiThread(
	        		new Runnable() 
	        		{
	        			
	        			@Override
	        			public void run()
	        				{
	        					SURFACE_VIEW.setVisibility(View.GONE);
	        					Intent intent = new Intent(JNILib.ACTIVITY, VideoPlaybackActivity.class);
	        					JNILib.ACTIVITY.startActivityForResult(intent, 1);
	        				}
	        		}
	        		);

		}
	    
		/**
		 * param is ignored; the result is the volatile running flag.
		 */
		static public boolean onNativeMoviePoll(int param) 
		{
			return bVideoIsRunning;
		}
		
		/**
		 * Only page 2 does anything. It builds a new GooglePlayInApp, replacing any earlier one,
		 * when billing is available, and otherwise reports event 12 to the native side.
		 */
		static public void onFreemiumResume(int page) 
		{		
			if(page == 2)
			{
				if(IabHelper.isBillingAvailable(JNILib.window.getContext()))
				{	
					Log.w("inapp", "onFreemiumResume: Google Play");
					googleplay_inapp = new GooglePlayInApp(JNILib.window.getContext());
				}
				else
				{
					// Billing unavailable: notify the native side
					OnInternalEvent(12, 0);
				}
			}
		}
		
		/**
		 * Does nothing until onFreemiumResume has created the billing helper; the purchase is
		 * requested under the product name "buyfull".
		 */
		static public void onFreemiumBuyFull(int param) 
		{
			if( googleplay_inapp != null )
			{
				googleplay_inapp.initiatePurchaseRequest("buyfull");
				Log.w("inapp", JNILib.getPackageName() + ".buyfull");
			}
		}
		
		/**
		 * Restore goes through the same purchase request for "buyfull" as onFreemiumBuyFull,
		 * leaving the billing helper to deal with an item already owned.
		 */
		static public void onFreemiumRestore(int param) 
		{	
			if( googleplay_inapp != null )
			{
				googleplay_inapp.initiatePurchaseRequest("buyfull");
				Log.w("inapp", JNILib.getPackageName() + ".buyfull");
			}
		}
		
		/**
		 * Called from onDestroy; safe to call when no billing helper was ever created.
		 */
		static public void onFreemiumShutdown() 
		{
			if( googleplay_inapp != null )
			{
				googleplay_inapp.onShutDown();
			}
		}
		
		/**
		 * Empty: the call returns with no effect.
		 */
		static public void onNevosoftShow(int param) 
		{
		}
		
		/**
		 * The GameHouse methods from here on are empty, so calls to them, including the one in
		 * onDestroy, have no effect.
		 */
		static public void onGameHouseResume(String app_id) 
		{
		}
	
		static public void onGameHouseShow(int param) 
		{
		}
			
		static public void onGameHouseCancel(int param) 
		{	
		}	
		
		static public void onGameHouseFailed() 
		{
		}
		
		static public void onGameHouseSucceeded() 
		{
		}
			
		static public void onGameHouseShutdown() 
		{
		}
		
		/**
		 * Starts a Flurry session tied to ACTIVITY with the given key, then enables event logging.
		 */
		static public void onFlurryResume(String api_key) 
		{
           FlurryAgent.onStartSession(ACTIVITY, api_key);
           flurry_enabled = true;
		}
		
		/**
		 * Events sent before onFlurryResume or after onFlurryShutdown are dropped without logging.
		 */
		static public void onFlurryEvent(String event) 
		{			
			if(flurry_enabled == true)
			{
				FlurryAgent.logEvent(event);
				Log.w("flurry", event);
			}
		}
		
		/**
		 * Clears the flag before ending the session, so a second shutdown call does not end the
		 * session twice.
		 */
		static public void onFlurryShutdown() 
		{
			if(flurry_enabled == true)
			{
				flurry_enabled = false;
				FlurryAgent.onEndSession(ACTIVITY);
			}	
		}

		/**
		 * Sets the callback and activity on the Chartboost singleton before init, because the
		 * wrapper may use both during start-up; the callback only logs the event name and message.
		 * init takes the id first, the reverse of this method's parameters.
		 */
		static public void onChartboostResume(String app_signature, String app_id) 
		{			
        	ChartBoostEventValues = ASE_ChartBoost.ChartBoostEvent.values();
        	
        	pChartboostCbk = new ASE_Callback()
        	{
        		public void SendMessage(int idCallback, String sMessage)
        		{
        			Log.d("ASE", ChartBoostEventValues[idCallback] + " " + sMessage);
       		   	}
        	};  

       	 	pChartBoost = ASE_ChartBoost.Instance();
            pChartBoost.SetCallback(pChartboostCbk);
        	pChartBoost.SetActivity(ACTIVITY);
        	pChartBoost.init(app_id, app_signature);
		}
		
		/**
		 * Both parameters are ignored; nothing happens until onChartboostResume has created the
		 * wrapper.
		 */
		static public void onChartboostShow(String app_signature, String app_id) 
		{	
			if(pChartBoost != null)
			{
				pChartBoost.showMoreApps();								
			}	
		}	
		
		static public void onChartboostHide(int param) 
		{			
		}	
		
		/**
		 * banner_id is not used here; it is passed later to onAdMobShow. init receives only the
		 * publisher id and false.
		 */
		static public void onAdMobResume(String publisher_id, String banner_id) 
		{
			AdMobEventValues = ASE_AdMob.AdMobEvent.values();
        	
			pAdmobCbk = new ASE_Callback()
        	{
        		public void SendMessage(int idCallback, String sMessage)
        		{
        			Log.d("ASE", AdMobEventValues[idCallback] + " " + sMessage);
       		   	}
        	};  

       	 	pAdmob = ASE_AdMob.Instance();
       	 	pAdmob.SetCallback(pAdmobCbk);
       	 	pAdmob.SetActivity(ACTIVITY);
       	 	pAdmob.init(publisher_id, false);
		}
		
		/**
		 * Creates a smart banner for banner_id, with the wrapper's boolean option set to true; it
		 * needs onAdMobResume to have run first.
		 */
		static public void onAdMobShow(String publisher_id,String banner_id) 
		{
			if(pAdmob != null)
        	{
        		pAdmob.createBanner(banner_id, ASE_AdMob.AdMobBannerType.SmartBanner, true);								
        	}
		}
		
		/**
		 * param is ignored; the banner is destroyed only if the AdMob wrapper exists.
		 */
		static public void onAdMobHide(int param) 
		{        	        		
        	if(pAdmob != null)
        	{	
        		pAdmob.destroyBanner();
        	}
		}
		
		/**
		 * Same set-up order as Chartboost and AdMob: callback and activity first, then
		 * init_with_app_id with the flag set to true.
		 */
		static public void onFacebookResume(String app_id) 
		{
        	FacebookEventValues = ASE_Facebook.FacebookEvent.values();
        	
        	pFacebookCbk = new ASE_Callback()
        	{
        		public void SendMessage(int idCallback, String sMessage)
        		{
        			Log.d("ASE", FacebookEventValues[idCallback] + " " + sMessage);
       		   	}
        	};  

        	pFacebook = ASE_Facebook.Instance();
        	pFacebook.SetCallback(pFacebookCbk);
        	pFacebook.SetActivity(ACTIVITY);
        	
        	pFacebook.init_with_app_id(app_id, true);
		}
		
		/**
		 * The login and logout calls do nothing until onFacebookResume has run.
		 */
		static public void onFacebookLogin(int param) 
		{
			if(pFacebook != null)
			{
				pFacebook.login();								
			}
		}
				
		static public void onFacebookLogout(int param) 
		{			
			if(pFacebook != null)
			{
				pFacebook.logout();								
			}
		}
					
		/**
		 * The arguments are reordered for showDialog: description comes before action_link and
		 * image_url there.
		 */
		static public void onFacebookPublish(String app_name, String caption, String image_url, String action_link, String description) 
		{
			if(pFacebook != null)
			{
				pFacebook.showDialog(app_name, caption, description, action_link, image_url);
			}
		}		
		
		/**
		 * The lifecycle hooks onStart, onResume, onPause and onStop are empty.
		 */
		static public void onStart()
		{
		}
		
		static public void onResume()
		{
		}
		
		static public void onPause()
		{			
		}
		
		static public void onStop()
		{			
		}
		 
		/**
		 * Releases the billing helper and ends any Flurry session; the GameHouse call has no
		 * effect.
		 */
		static public void onDestroy()
		{			
    		onGameHouseShutdown();
            onFreemiumShutdown();          
            onFlurryShutdown();
		}
		
		/**
		 * param is ignored by all three loading and surface methods; they forward to DELEGATE,
		 * which must be set.
		 */
		static public void onShowLoading(int param)
		{
			DELEGATE.onShowLoading();
		}

		static public void onHideLoading(int param)
		{
			DELEGATE.onHideLoading();
		}

		static public void onUpdatesurface(int param)
		{
			DELEGATE.onUpdatesurface();
		}

	    /**
	     * Stores the tilt without passing it on; SetTiltEx later sends the stored values to the
	     * native SetTilt.
	     */
	    static public void SaveTilt(float x,float y,float z)                                { tilt_x = x; tilt_y = y; tilt_z = z;	}
		
	    static public void SetTiltEx()                                                      { SetTilt(tilt_x, tilt_y, tilt_z); }
        
        /** GET THE DOCUMENT STORE DIRECTORY */
        
        static public String getDocumentDirectory () { return docFilePath; }
        
        /**
         * Returns whatever asset_manager was set to, which is null until assigned.
         */
        static public AssetManager getAssetManager() { return asset_manager; }
        
        /** GET LANGUAGE */
        
        static public String getLanguage() { return Locale.getDefault().getLanguage(); }
        
        /** display a message */
        
        static public void onExitMessage(Context context)
        	{
        	// Pressing OK ends the whole process with System.exit(0); the builder keeps its
        	// default cancelable setting, so dismissing the dialog another way, such as Back,
        	// leaves the app running.
        	new AlertDialog.Builder(context).setMessage("The installation is incorrect.\n\nThe application will now exit.").setPositiveButton("OK", 
        			new DialogInterface.OnClickListener() 
        			{
        			public void onClick(DialogInterface dialog, int which) 
        			{
        			    System.exit(0);
        			}
        			}).show();
        	}
    
       /** get SDK version */
       
	    static public int getSdkVersion()
        {
         // Build.VERSION.SDK is the API level as a string, for example "19" giving 19; if it does
         // not parse, the fallback of 3 is returned.
         int sdkVersion = 3;
         try { sdkVersion = Integer.parseInt(android.os.Build.VERSION.SDK); }
         catch (NumberFormatException e) {}
         
         return sdkVersion;
        }
      
	/********************************************************************************************************************************************************************/
	/** SURFACE VIEW INTERFACE                                                                                                                                          */
	/********************************************************************************************************************************************************************/    	
         
         static public void showSoftKeyboard(boolean mode)
         {
        	 // true shows the soft keyboard and false hides it, both through KEYBORAD_HANDLER for
        	 // the current window.
        	 if(mode)
        	 	KEYBORAD_HANDLER.onShowKeyboard(JNILib.window);
        	 else
        		KEYBORAD_HANDLER.onHideKeyboard(JNILib.window); 
         }
  
         /**
          * Returns true once the request thread has started; if the HttpThreadedRequest
          * constructor rejects the path as a malformed URL, it returns false and the previous
          * request field is kept.
          */
         static public boolean sendHttpRequest(int requestID, int UID, String path)
         {
        	 boolean result = false;
        	 
        	 try 
        	 {
        		 request = new HttpThreadedRequest(path, requestID, UID, HTTP_HANDLER);
        		 request.start();
        		 result = true;
			 } 
        	 catch (MalformedURLException e) {}
			
        	 return result;
		}
         
         /**
          * Checks only URL syntax through the URL constructor; a string with no protocol part
          * makes it throw, and false is returned without calling HOTLINKS_HANDLER.
          */
         static public boolean onHotLinks(String path)
         {
        	 try 
        	 {
        		 new URL(path);
			 } 
        	 catch (MalformedURLException e) {return false;}
			
        	 HOTLINKS_HANDLER.onHotLinks(path);
        	 
        	 return true;
		}
         
	/********************************************************************************************************************************************************************/
	/** SOUND INTERFACE                                                                                                                                                 */
	/********************************************************************************************************************************************************************/    	
         
         static public int addSound(String path, boolean music, boolean loop)
         {
        	 SoundObject sound;
        	 int         i;
        	 
        	 // Reuses the first slot whose sound is not loaded; if loading into that slot fails it
        	 // returns -1 at once, without trying later slots or appending. For example, with slot
        	 // 0 loaded and slot 1 free, the new sound goes to slot 1 and 1 is returned.
        	 for(i = 0; i < tab_sounds.size(); i++)
        	 {
            	sound = tab_sounds.elementAt(i);
        		if(sound.isLoaded() == true) continue;
        		return sound.load(path, music, loop) ? i : -1;
        	 }
        	 
        	 // When every slot is loaded, a new entry is appended and its index returned; with
        	 // three loaded sounds the result is 3.
        	 sound = new SoundObject();
        	 // A sound that fails to load is not added, so the vector only grows for successful
        	 // loads.
        	 if(sound.load(path, music, loop) == false) return -1;
        	 tab_sounds.add(sound);
        	 
        	 return (tab_sounds.size() - 1);
         }
              
     	 /**
     	  * Unloads the sound but keeps its entry, so the addresses of other sounds do not shift
     	  * and addSound can reuse the slot.
     	  */
     	 static public void removeSound(int sound_address)
     	 {
     		SoundObject sound;
     		     		
     		// Only -1 and indices at or past the end are screened out here and in the methods
     		// below, so callers must pass either -1 or an address that addSound returned.
     		if((sound_address == -1) || (sound_address >= tab_sounds.size())) return;
     		
     		sound = tab_sounds.elementAt(sound_address);
     		sound.unload();
     		
      	 }

     	 static public void playSound(int sound_address)
     	 {
     		SoundObject sound;
     		
     		if((sound_address == -1) || (sound_address >= tab_sounds.size())) return;
     		
     		sound = tab_sounds.elementAt(sound_address);
     		// If the sample is still loading, SoundObject can only mark the play as pending; the
     		// load listener in the static block then starts it.
     		sound.play();
      	 }

     	 static public void stopSound(int sound_address)
     	 {
     		SoundObject sound;
     		
     		if((sound_address == -1) || (sound_address >= tab_sounds.size())) return;
     		
     		sound = tab_sounds.elementAt(sound_address);
     		sound.stop();
      	 }

     	 static public void pauseSound(int sound_address)
     	 {
     		SoundObject sound;

     		if((sound_address == -1) || (sound_address >= tab_sounds.size())) return;
     		
     		sound = tab_sounds.elementAt(sound_address);
     		sound.pause();
      	 }

     	 static public boolean isPlayingSound(int sound_address)
     	 {
     		SoundObject sound;
     		
     		// Invalid addresses report not playing instead of failing.
     		if((sound_address == -1) || (sound_address >= tab_sounds.size())) return(false);
     		
     		sound = tab_sounds.elementAt(sound_address);
     		return sound.isPlaying();
     	 }
     	 
     	 static public void setLoopingSound(int sound_address, boolean looping)
     	 {
     		SoundObject sound;
     		
     		// The looping flag is applied to the existing entry only; invalid addresses are
     		// ignored.
     		if((sound_address == -1) || (sound_address >= tab_sounds.size())) return;
     		
     		sound = tab_sounds.elementAt(sound_address);
     		sound.setLooping(looping);
     	 }

     	 
     	 static public boolean isLoopingSound(int sound_address)
     	 {
      		SoundObject sound;
      		
      		// Invalid addresses report not looping.
      		if((sound_address == -1) || (sound_address >= tab_sounds.size())) return(false);
      		
      		sound = tab_sounds.elementAt(sound_address);
      		return(sound.isLooping());
     	 }

     	 
     	 static public void setVolumeSound(int sound_address, float volume)
     	 {
     		SoundObject sound;

     		// The volume is stored in sound_volume even when the address is invalid, so passing -1
     		// sets the level that unmuteSounds restores without changing any sound.
     		if((sound_address != -1) && (sound_address < tab_sounds.size()))
     		{
     			sound = tab_sounds.elementAt(sound_address);
     			sound.setVolume(volume);
     		}
     		
     		sound_volume = volume;
      	 }
     	   
     	 /**
     	  * Sets every sound to zero but leaves sound_volume unchanged, so unmuteSounds can restore
     	  * the level.
     	  */
     	 static public void muteSounds()
     	 {
     		SoundObject sound;
     		     		
    		for(int i = 0; i < tab_sounds.size(); i++)
    		{
    			sound = tab_sounds.elementAt(i);
    			sound.setVolume(0.0f);
    		}

      	 }
     	   
     	 /**
     	  * Gives every sound the one stored level, not each sound's own earlier volume, so sounds
     	  * that had different volumes all end up equal.
     	  */
     	 static public void unmuteSounds()
     	 {
     		SoundObject sound;
      		 
    		for(int i = 0; i < tab_sounds.size(); i++)
    		{
    			sound = tab_sounds.elementAt(i);
    			sound.setVolume(sound_volume);
    		} 		
      	 }
         
     	 
	/********************************************************************************************************************************************************************/
	/** INPUTS INTERFACE                                                                                                                                                */
	/********************************************************************************************************************************************************************/    	
     	
 	static public void queueKeyEvent(int keyCode, KeyEvent event)
      		{
       		 // Search and Enter, checked first through either the given keyCode or the event's own
       		 // code, become 0x0A (newline). Delete, Back and any key without a Unicode character
       		 // become 0x08 (backspace); an arrow key, for example, has character 0 and is sent as
       		 // 8.
       		 int event_keycode = event.getKeyCode();
       		 int event_unicodechar = event.getUnicodeChar();
       		 
       		 if((keyCode == KeyEvent.KEYCODE_SEARCH) || (event_keycode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER) || (event_keycode == KeyEvent.KEYCODE_ENTER))
       		 	 event_unicodechar = 0x0A;
       		 else
       		 if((event_unicodechar == 0) || (keyCode == KeyEvent.KEYCODE_DEL) || (event_keycode == KeyEvent.KEYCODE_DEL) || (keyCode == KeyEvent.KEYCODE_BACK) || (event_keycode == KeyEvent.KEYCODE_BACK))
       		 	 event_unicodechar = 0x08;
       		 
     		 JNILib.OnKeyboard(event_unicodechar);     		 
    		}    		
    	
 	static public void queueMotionEvent(MotionEvent e)
        {
             int      i;
             int      j;
             int      action;
             int      pointerId;
             int      pointerIndex;
             int      tp_count;
        
             // Touches are dropped entirely until the world is loaded, and no slot state changes
             // while it is not.
             if(world_loaded != 1) return;
             
             // Reports how many pointers the event carries, or 1 when multitouch is off; the value
             // is also stored in every record.
             tp_count    = (multitouch == true) ? e.getPointerCount() : 1;
             
             /** GET ACTION */
             
             action      = e.getAction() & MotionEvent.ACTION_MASK;
             // The action index names the pointer that went down or up; it is only used by the
             // down and up branches.
             pointerIndex = e.getActionIndex();
             pointerId    = e.getPointerId(pointerIndex);

             /** EXECUTE THE APPROPIATE ACTION LOOP */
             /** EVENT CODES: 1 = TOUCH, 2 = MOVE, 3 = TOUCH UP */
             
             /*************************************************************************************************************************************************/
             /** TOUCH DOWN                                                                                                                                   */
             /*************************************************************************************************************************************************/
             if((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_POINTER_DOWN))
             {
            	 /** SEARCH A NEW FINGER */
                 
            	 for(int k = 0; k < ANDROID_FINGER_COUNT_MAX; k++)
                 {
                  // Takes the first free slot and records a down (code 1) for the acting pointer,
                  // with that slot's index as the finger. It returns after the first free slot, so
                  // one finger is added per event, and if both slots are busy the touch is
                  // ignored.
                  if(touch_address[k] != 255) continue;                                     /** THE FINGER IS ALREADY MANAGED */
                                     
                  if(touch_down[k] == false)
                  	 {
                      motion_touch_list.add(new MotionEventEx(1, e.getX(pointerIndex), e.getY(pointerIndex), k, tp_count));
                      touch_address[k] = pointerId;
                      touch_down[k]    = true;
                  	 }
                    
                  return;
                 }

            	 return;
             }
             else
             /*************************************************************************************************************************************************/
             /** TOUCH MOVE                                                                                                                                   */
             /*************************************************************************************************************************************************/
             if(action == MotionEvent.ACTION_MOVE)
             {
            	 /** FOR EACH FINGER */
            	 
                 for(i = 0; i < tp_count; i++)
                 {
                  // Matches each pointer to a slot by its Android id, not by its index, because
                  // pointer indices shift when other fingers lift.
                  pointerId = e.getPointerId(i);
                  
                  /** SEARCH THE FINGER */
                  
                  for(j = 0; j < ANDROID_FINGER_COUNT_MAX; j++)
                  {
                   if(touch_address[j] != pointerId) continue;
                   
                   if(touch_down[j] == true)
                   {
                	   // A finger already down reports a move (code 2); a tracked finger not yet
                	   // marked down first reports a down (code 1), and both cases leave it marked
                	   // down.
                	   motion_touch_list.add(new MotionEventEx(2, e.getX(i), e.getY(i), j, tp_count));
                   }
                   else
                   {   
                	   motion_touch_list.add(new MotionEventEx(1, e.getX(i), e.getY(i), j, tp_count));
                   }

                   touch_down[j] = true;
                   break;
                  }
                  
                  // j equals the slot count only when no slot held this pointer id; a matched
                  // pointer skips the search for a new slot.
                  if(j != ANDROID_FINGER_COUNT_MAX) continue;
                  
                  /** NO CORRESPONDING FINGER HAS BEEN FOUND, SEARCH A NEW FINGER */
                  
                  for(j = 0; j < ANDROID_FINGER_COUNT_MAX; j++)
                  {
                   // The braced block below runs for the first free slot only, which then starts
                   // tracking this pointer with a down record; if no slot is free the pointer is
                   // ignored, as with a third finger when two are tracked.
                   if(touch_address[j] != 255) continue;                                     /** THE FINGER IS ALREADY MANAGED */
                   {
                    motion_touch_list.add(new MotionEventEx(1, e.getX(i), e.getY(i), j, tp_count));
                    touch_address[j] = pointerId;
                    touch_down[j]    = true;
                   }
                   
                   break;
                  }
   
                 }
              }
             else
             /*************************************************************************************************************************************************/
             /** TOUCH UP                                                                                                                                     */
             /*************************************************************************************************************************************************/
             if((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_UP))
             {
            	 /** SEARCH THE FINGER */
                 
            	 for(i = 0; i < ANDROID_FINGER_COUNT_MAX; i++)
                 {
                  // Only the slot holding the lifted pointer's id is released; a pointer that was
                  // never tracked produces no record.
                  if(touch_address[i] != pointerId) continue;
                  
                  // Adds a down first if the slot never reported one, so the native side always
                  // sees a down before the up (code 3); the slot is then freed for the next
                  // finger.
                  if(touch_down[i] == false)
                     motion_touch_list.add(new MotionEventEx(1, e.getX(pointerIndex), e.getY(pointerIndex), i, tp_count));
                  
                  motion_touch_list.add(new MotionEventEx(3, e.getX(pointerIndex), e.getY(pointerIndex), i, tp_count));
                  touch_address[i] = 255;
                  touch_down[i]    = false;
                  break;
                 }

            	 return;
            }         
            
        } 
     	
	/********************************************************************************************************************************************************************/
	/** GOOGLE PLAY INTERFACE                                                                                                                                           */
	/********************************************************************************************************************************************************************/    	
     	
     	static public boolean handleInAppActivityResult(int requestCode, int resultCode, Intent data)
     	 {
   	      // Returns false when no billing helper exists; otherwise returns the helper's answer for
   	      // this activity result.
   	      boolean result = false;
   	      
		  if ( googleplay_inapp != null )
		  {
	        result = googleplay_inapp.handleInAppActivityResult(requestCode, resultCode, data);
		  }
		  
		  return(result);
     	 }
     	 
}
