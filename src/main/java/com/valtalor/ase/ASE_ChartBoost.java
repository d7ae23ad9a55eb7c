/*
 * Bridges the Chartboost SDK to the host through one shared instance. init gets the SDK's shared
 * object on the UI thread, registers this class as its delegate and starts a session, and the show
 * and cache methods then post interstitial and more-apps calls to the UI thread. The SDK asks the
 * delegate whether to request or display each kind of ad, and four flags that the rules setters
 * change supply the answers. Clicks, closes, dismissals and load failures come back through the
 * delegate and are forwarded through SendMessage with the event numbers below. The lifecycle
 * methods pass activity events on to the SDK.
 */
package com.valtalor.ase;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

public class ASE_ChartBoost extends ASE_PluginBase implements ChartboostDelegate {
	
	static final String TAG = "_ChartBoost";
	
	/**
	 * Indices are the event numbers SendMessage delivers; interstitial events use 0 to 3 and
	 * more-apps events 4 to 7.
	 */
	public enum ChartBoostEvent 
	{ 
		CBEVENT_INTERSTITIAL_DISMISS	(0),
		CBEVENT_INTERSTITIAL_CLOSE 		(1),
		CBEVENT_INTERSTITIAL_CLICK		(2),
		CBEVENT_INTERSTITIAL_LOADFAIL	(3),
		CBEVENT_MOREAPPS_DISMISS		(4),
		CBEVENT_MOREAPPS_CLOSE			(5),
		CBEVENT_MOREAPPS_CLICK			(6),
		CBEVENT_MOREAPPS_LOADFAIL		(7);
		
		private final int index;
		ChartBoostEvent(int index){this.index = index;}
		public int index(){return index;}
	}
	
	private static ASE_ChartBoost pInstance  = null;
	
	/**
	 * Created lazily on the first call and shared afterwards, so the flags and the SDK reference
	 * persist between calls.
	 */
	public static ASE_ChartBoost Instance() 
	{
		if(pInstance == null) {
			pInstance = new ASE_ChartBoost();
		}
		
		return pInstance;
	}	
	
	public ASE_ChartBoost(){
		pInstance = null;
		// All four rules start as true, so until a setter is called the delegate allows every
		// request and display the SDK asks about.
		bInterstitalShouldRequest = true;
		bInterstitalShouldDisplay = true;
		bMoreAppsShouldRequest = true;
		bMoreAppsShouldDisplay = true;
		pChartboost = null;
	}
	
	// c'boost
	private Chartboost pChartboost;
	
	// interstitial / more apps request and display rules
	private boolean bInterstitalShouldRequest;
	private boolean bInterstitalShouldDisplay;
	private boolean bMoreAppsShouldRequest;
	private boolean bMoreAppsShouldDisplay;
	
	public void init(final String sAppId, final String sAppSignature){

		final Activity activity = GetActivity();
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// The shared SDK object is set up here, on the UI thread, so pChartboost stays
            	// null until this runnable runs; show and cache calls made before then are dropped
            	// by their null checks.
            	pChartboost = Chartboost.sharedChartboost();
    			pChartboost.onCreate(GetActivity(), sAppId, sAppSignature, ASE_ChartBoost.this);
    			pChartboost.setImpressionsUseActivities(true);
    			pChartboost.startSession();
            }
        });
		
		// onStart's runnable is posted after the one above, or runs at once when already on the UI
		// thread, so either way pChartboost is set before onStart uses it.
		onStart();
	}
	
	public void showInterstitial(final String sLocation) {
		if (pChartboost != null) {
			final Activity activity = GetActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null or empty location falls back to the SDK's default interstitial call.
                    if(sLocation != null && sLocation.length() > 0) pChartboost.showInterstitial(sLocation);
                    else pChartboost.showInterstitial();
                }
            });
        }
	}
	
	public void cacheInterstitial(final String sLocation) {
		if (pChartboost != null) {
			final Activity activity = GetActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	if(sLocation != null && sLocation.length() > 0) pChartboost.cacheInterstitial(sLocation);
                    else pChartboost.cacheInterstitial();
                }
            });
        }
	}
	
	public void showMoreApps() {
		if (pChartboost != null) {
			final Activity activity = GetActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	pChartboost.showMoreApps();
                }
            });
        }
	}
	
	public void cacheMoreApps() {
		if (pChartboost != null) {
			final Activity activity = GetActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	pChartboost.cacheMoreApps();
                }
            });
        }
	}
	
	/**
	 * sLocation is not stored: the two flags answer for every location the SDK asks about.
	 */
	public void setInterstitialRules(String sLocation, boolean bShouldRequest, boolean bShouldDisplay) {
		this.bInterstitalShouldRequest = bShouldRequest;
		this.bInterstitalShouldDisplay = bShouldDisplay;
	}
	
	public void setMoreAppsRules(boolean bShouldRequest, boolean bShouldDisplay) {
		this.bMoreAppsShouldRequest = bShouldRequest;
		this.bMoreAppsShouldDisplay = bShouldDisplay;
	}
	
	/**
	 * pChartboost is used here without a null check, so this method and the other lifecycle
	 * methods need init to have run first.
	 */
	public void onStart(){
		final Activity activity = GetActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	pChartboost.onStart(GetActivity());
            }
		});
	}
	
	public void onDestroy() {
		final Activity activity = GetActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	pChartboost.onDestroy(GetActivity());
            }
        });
	}
	
	public void onStop() {
		final Activity activity = GetActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	pChartboost.onStop(GetActivity());
            }
        });
	}
	
	public void onBackPressed() {
		final Activity activity = GetActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	pChartboost.onBackPressed();
            }
        });
	}
		
	/**
	 * The SDK asks these before requesting or showing more-apps, and the answers come straight
	 * from the flags set by setMoreAppsRules.
	 */
	@Override
	public boolean shouldRequestMoreApps () { return bMoreAppsShouldRequest; }
   
    @Override
    public boolean shouldDisplayMoreApps () { return bMoreAppsShouldDisplay; }
	
    @Override
    public void didFailToLoadMoreApps () { SendMessage(ChartBoostEvent.CBEVENT_MOREAPPS_LOADFAIL.index(), ""); }
    
    @Override
    public void didShowMoreApps () { }

    @Override
    public void didCloseMoreApps () { SendMessage(ChartBoostEvent.CBEVENT_MOREAPPS_CLOSE.index(), ""); }

    @Override
    public void didClickMoreApps () { SendMessage(ChartBoostEvent.CBEVENT_MOREAPPS_CLICK.index(), ""); }

    @Override
    public void didDismissMoreApps () { SendMessage(ChartBoostEvent.CBEVENT_MOREAPPS_DISMISS.index(), ""); }
    
    @Override
    public void didCacheMoreApps () { }

    @Override
    public boolean shouldRequestInterstitial (String sLocation) { return bInterstitalShouldRequest; }
    
    @Override
    public boolean shouldDisplayInterstitial (String sLocation) { return bInterstitalShouldDisplay; }
    
    /**
     * The location the SDK reports is passed on as the message, unlike the more-apps events, which
     * send an empty string.
     */
    @Override
    public void didFailToLoadInterstitial (String sLocation) { SendMessage(ChartBoostEvent.CBEVENT_INTERSTITIAL_LOADFAIL.index(), sLocation); }

    @Override
    public void didCacheInterstitial (String sLocation) { }
    
    @Override
    public void didShowInterstitial (String sLocation) { }

    @Override
    public void didCloseInterstitial (String sLocation) { SendMessage(ChartBoostEvent.CBEVENT_INTERSTITIAL_CLOSE.index(), sLocation); }

    @Override
    public void didClickInterstitial (String sLocation) { SendMessage(ChartBoostEvent.CBEVENT_INTERSTITIAL_CLICK.index(), sLocation); }

    @Override
    public void didDismissInterstitial (String sLocation) { SendMessage(ChartBoostEvent.CBEVENT_INTERSTITIAL_DISMISS.index(), sLocation); }

    /**
     * Fixed answers: a loading view is always shown for more-apps, and interstitials may be
     * requested in the first session.
     */
    @Override
    public boolean shouldDisplayLoadingViewForMoreApps () { return true; }

    @Override
    public boolean shouldRequestInterstitialsInFirstSession () { return true; }

    @Override
    public void didFailToLoadUrl (String sUrl) { }

}
