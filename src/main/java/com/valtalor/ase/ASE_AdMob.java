/*
 * Wraps the legacy AdMob SDK for a host app. init stores the publisher ID and, when testing, a
 * hashed test-device ID. createBanner builds an AdView on the UI thread and places it in one of
 * two ways: in a popup window over a NativeActivity, or in an overlay layout added to any other
 * activity. The interstitial methods create, load and show one InterstitialAd. Every view change
 * is posted through runOnUiThread, and the SDK callbacks from the banner (this class) and the
 * interstitial (the inner listener) become numbered events sent through SendMessage. The single
 * shared instance keeps the layout, popup, banner and interstitial between calls, and init must
 * come before createBanner.
 */
package com.valtalor.ase;

import android.app.Activity;
import android.app.NativeActivity;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public class ASE_AdMob extends ASE_PluginBase implements AdListener {
	
	static final String TAG = "_AdMob";
	
	/**
	 * Event numbers delivered as the first argument of SendMessage; receivers match on these
	 * values, so each index must stay as it is.
	 */
	public enum AdMobEvent {
		AD_DID_RECEIVED_AD					(0),
		AD_FAILED_TO_RECEIVED_AD			(1),
		INTERSTITIAL_DID_RECEIVED_AD		(2),
		INTERSTITIAL_FAILED_TO_RECEIVED_AD	(3);
		
		private final int index;
		AdMobEvent(int index){this.index = index;}
		public int index(){return index;}
	}
	
	/**
	 * Indices line up with the cases of both switches in createBanner: 0 to 3 are fixed sizes and
	 * 4 is the smart banner, which alone gets a full-width popup.
	 */
	public enum AdMobBannerType {
		phone_320x50	(0),
		tablet_300x250	(1),
		tablet_468x60	(2),
		tablet_728x90	(3),
		SmartBanner		(4);
		
		private final int index;
		AdMobBannerType(int index){this.index = index;}
		public int index(){return index;}
	}
	
	/**
	 * Listener for the interstitial only; it reports load success and failure as the interstitial
	 * events, kept apart from the banner events this class sends, and ignores screen changes.
	 */
	private final class InterstitialListener implements AdListener {
		@Override
		public void onDismissScreen(Ad adVeiw) { }

		@Override
		public void onLeaveApplication(Ad adVeiw) { }

		@Override
		public void onPresentScreen(Ad adVeiw) { }

		@Override
		public void onReceiveAd(Ad adVeiw) {
			SendMessage(AdMobEvent.INTERSTITIAL_DID_RECEIVED_AD.index(), "");
			Log.d(PRE_TAG + TAG, "interstitial: onReceiveAd");
		}

		@Override
		public void onFailedToReceiveAd(Ad adVeiw, ErrorCode errorCode) {
			// The error code's text form goes out as the message, the same way the banner failure
			// handler reports it.
			SendMessage(AdMobEvent.INTERSTITIAL_FAILED_TO_RECEIVED_AD.index(), String.valueOf(errorCode));
			Log.d(PRE_TAG + TAG, "interstitial onFailedToReceiveAd. errorCode: " + errorCode);
		}
	}

	//--------------------------------------------------------------------------
	
	/** instance */
	private static ASE_AdMob pInstance = null;
	
	/** get it */
	public static ASE_AdMob Instance() {
		// Created lazily on the first call and then reused, so every caller shares the layout,
		// banner and interstitial state below.
		if(pInstance == null) pInstance = new ASE_AdMob();
		return pInstance;
	}
	
	//--------------------------------------------------------------------------
	
	/** test devices */
	private Set<String> testDevices = new HashSet<String>();
    
    /** publisher ID */
    private String sPublisherId = null;
    
    /** is testing interstitials/banners */
    private boolean bIsTesting = false;
    
    /** interstitial is created */
    private InterstitialAd pInterstitial = null;
    
    //-------------------------------------
    
    /** popup window */
    private PopupWindow pPopupWindow;	// for NativeActivity
    /** layout */
    private RelativeLayout pLayout;		// for AdMob (in NativeActivity with Popup)
    //-------------------------------------
    private LinearLayout pMainLayout;	// for NativeActivity with Popup
    
    //-------------------------------------
    
    /** admob view is created */
    private AdView pAdView = null;
    
    //--------------------------------------------------------------------------
    
    public void init(final String publisherID, final boolean isTesting){
    	
    	// Stored even when isTesting is false, so a later init can switch testing off, though a
    	// device ID already added stays in testDevices.
    	sPublisherId = publisherID;
    	bIsTesting = isTesting;
    	
    	if(isTesting){
    		// The hashed device ID joins the set that refreshAd and requestInterstital attach to
    		// every AdRequest.
    		final String sDeviceID = GetAndroidID();
	    	if(!testDevices.contains(sDeviceID))
	    		testDevices.add(sDeviceID);
    	}

    }
    
	//--------------------------------------------------------------------------
    
	// request a banner ad with passed in size
	public void createBanner(final String bannerId, AdMobBannerType bannerType, final boolean bannerOnBottom){
		// Enum overload; it forwards the enum's index, so both entry points share the same switch
		// on bannerType.
		createBanner(bannerId, bannerType.index(), bannerOnBottom);
	}
    public void createBanner(final String bannerId, final int bannerType, final boolean bannerOnBottom){
    	// sPublisherId stays null until init sets it, so a banner asked for before init is
    	// refused.
    	if(sPublisherId == null) {
    		Log.i(PRE_TAG + TAG, "You cannot request a banner without first calling init!");
    		return;
    	}
    	
    	//-------------
    	String adUnitId = sPublisherId;
		// A non-empty bannerId is appended after a slash: publisher "p" with banner "b" gives unit
		// ID "p/b", while null or "" keeps just "p".
		if(bannerId != null && !bannerId.equals("")) adUnitId = sPublisherId + "/" + bannerId;
		// Copied into a final local because the Runnable below may only capture final variables.
		final String finalAdUnitId = adUnitId;
		//-------------
		
		final Activity activity = GetActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// This runs on the UI thread, so destroyBanner's cleanup runs at once and the old
            	// banner is gone before the new one is made.
            	if(pAdView != null) destroyBanner();
            	
            	// A bannerType outside 0 to 4 leaves pAdView null, so the following addView then
            	// acts on a null view.
            	switch(bannerType){
            	case 0: { pAdView = new AdView(GetActivity(), AdSize.BANNER, finalAdUnitId);				break;}
            	case 1: { pAdView = new AdView(GetActivity(), AdSize.IAB_MRECT, finalAdUnitId);			break;}
            	case 2: { pAdView = new AdView(GetActivity(), AdSize.IAB_BANNER, finalAdUnitId);			break;}
            	case 3: { pAdView = new AdView(GetActivity(), AdSize.IAB_LEADERBOARD, finalAdUnitId);	break;}
            	case 4: { pAdView = new AdView(GetActivity(), AdSize.SMART_BANNER, finalAdUnitId);		break;	}
            	}
            	
        		// prepLayout must run before addView: it creates pLayout for the first banner, and
        		// for later ones it detaches pLayout from its old parent or popup before the new
        		// placement.
        		prepLayout(bannerOnBottom);
        		pLayout.addView(pAdView);
        		
        		// Over a NativeActivity the layout is hosted in a PopupWindow; for any other
        		// activity it is added on top of the existing content.
        		if(GetActivity() instanceof NativeActivity){
        			if(bannerType == AdMobBannerType.SmartBanner.index()) {
        				pPopupWindow = new PopupWindow(null, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        			} else {
            			// Fixed sizes get a popup sized in pixels to the banner's nominal
            			// dimensions by the switch below; for example, type 2 gives a 468 by 60
            			// popup.
            			pPopupWindow = new PopupWindow(null, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            			
            			//-------------
        				int nWidth = 0, nHeight = 0;
            			switch(bannerType){
                		case 0: { nWidth = 320; nHeight = 50;	break; } 
                		case 1: { nWidth = 300; nHeight = 250;	break; }
                		case 2: { nWidth = 468; nHeight = 60;	break; }
                		case 3: { nWidth = 728; nHeight = 90;	break; }
                		}
            			pPopupWindow.setWidth(nWidth);
            			pPopupWindow.setHeight(nHeight);
            			//-------------	
            		}
            		// new main layout
            		pMainLayout = new LinearLayout(GetActivity());
            		
            		// set padding
            		pLayout.setPadding(0, 0, 0, 0);
            		
            		// margin for main layout
            		MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            		params.setMargins(0, 0, 0, 0);
            		// set content to main layout
            		GetActivity().setContentView(pMainLayout, params);
            		
            		// The empty LinearLayout set as content just above is the anchor view for
            		// showAtLocation, which places the popup at the top or bottom center of the
            		// window.
            		pPopupWindow.setContentView(pLayout);
        			pPopupWindow.showAtLocation(pMainLayout, bannerOnBottom ? Gravity.BOTTOM | Gravity.CENTER : Gravity.TOP | Gravity.CENTER, 0, 0);
        			pPopupWindow.update();
        		}
        		else {
        			// MATCH_PARENT in both directions lets pLayout's gravity, set by prepLayout,
        			// pin the banner to the top or bottom center of the whole screen.
        			GetActivity().addContentView(pLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        		}
        		
        		// MUST BE VISIBLE
        		pLayout.setVisibility(View.VISIBLE);
        		
        		// load ad
        		refreshAd();
      
        		// On the UI thread refreshAd asks for the load at once; the SDK answers it later,
        		// so the listener attached here is in place by then.
        		pAdView.setAdListener(ASE_AdMob.this);
            }
        });
    }
    
    //--------------------------------------------------------------------------
    
         // remove the banner ad
    public void destroyBanner() {
            // The null check runs on the calling thread and the cleanup is posted to the UI
            // thread; pLayout itself is kept for the next createBanner to reuse.
            if (pAdView != null) {
            	final Activity activity = GetActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the views are removed and the banner destroyed; in the NativeActivity
                        // case the popup stays until prepLayout or onPause dismisses it.
                        pLayout.removeAllViews();
                        // GONE hides the emptied layout without removing it from its parent;
                        // SetAdVisibility(true) or the next createBanner shows it again.
                        pLayout.setVisibility(View.GONE);
                        pAdView.destroy();
                        pAdView = null;
                    }
                });
            }
    }
    
    //--------------------------------------------------------------------------
    
               // request a new banner ad
    public void refreshAd () {
            // Does nothing until createBanner has made a banner; each call builds a fresh
            // AdRequest carrying the current test-device set.
            if (pAdView != null) {
                GetActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdRequest req = new AdRequest();
                        req.setTestDevices(testDevices);
                        pAdView.loadAd(req);
                    }
                }); 
            }    
    }
    
	//--------------------------------------------------------------------------
    
    // request an interstitial ad
    public void requestInterstital(final String interstitialUnitId){
        final Activity activity = GetActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The InterstitialAd is created once, with the unit ID of the first call, and then
                // reused; later calls only load a new ad into it and their unit ID goes unused.
                if (pInterstitial == null) {
                    pInterstitial = new InterstitialAd(GetActivity(), interstitialUnitId);
                    pInterstitial.setAdListener(new InterstitialListener());
                }
                AdRequest req = new AdRequest();
                req.setTestDevices(testDevices);
                pInterstitial.loadAd(req);
            }
        });
    }
    
    //--------------------------------------------------------------------------
    
    // test if an interstitial ad is ready
    public boolean isInterstitalReady () {
        // Reads pInterstitial on the calling thread; it stays null, so the answer is false, until
        // a requestInterstital runnable has run on the UI thread.
        if (pInterstitial == null)
            return false;
        return pInterstitial.isReady();
    }
    
    //--------------------------------------------------------------------------
    
    // display an interstitial ad 
    public void showInterstital () {
        if (pInterstitial != null) {
            GetActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Readiness is checked again on the UI thread just before showing; if no ad
                    // has loaded, the call does nothing and sends no event.
                    if (pInterstitial.isReady())
                        pInterstitial.show();
                }
            });
        }
    }
        
    //--------------------------------------------------------------------------
    
    //--------------------------------------------------------------------------

    @Override
    public void onFailedToReceiveAd(Ad adVeiw, ErrorCode errorCode) {
    	// Banner load failures arrive here because createBanner registers this instance as the
    	// AdView's listener.
    	SendMessage(AdMobEvent.AD_FAILED_TO_RECEIVED_AD.index(), String.valueOf(errorCode));
    	Log.d(PRE_TAG + TAG, "onFailedToReceiveAd. errorCode: " + errorCode);
    }

    @Override
    public void onReceiveAd(Ad adVeiw) {
    	// Each successful banner load, including the ones refreshAd starts, sends event 0 with an
    	// empty message.
    	SendMessage(AdMobEvent.AD_DID_RECEIVED_AD.index(), "");
    	Log.d(PRE_TAG + TAG, "adView: onReceiveAd");
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public void onDismissScreen(Ad adVeiw) {}
    /**
     * Banner screen changes are not reported to the host.
     */
    @Override
    public void onLeaveApplication(Ad adVeiw) {}
    @Override
    public void onPresentScreen(Ad adVeiw) {}
    	
    //--------------------------------------------------------------------------
    
    public String GetAndroidID(){
    	String s;
    	// ANDROID_ID is hashed with MD5 below and formatted as hex; this form is what init puts
    	// into testDevices.
    	String android_id = Settings.Secure.getString(GetActivity().getContentResolver(),  Settings.Secure.ANDROID_ID); 
    	MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(android_id.getBytes(), 0, android_id.length());
			byte[] sig = md.digest();
			// Signum 1 reads the 16-byte digest as a non-negative number, so no minus sign can
			// appear in the hex.
			BigInteger bi = new BigInteger(1, sig);
	    	// %032X gives uppercase hex padded with leading zeros to 32 digits; for example, a
	    	// digest with the value 0xABC becomes 29 zeros followed by ABC.
	    	s = String.format("%032X", bi);
	    	
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, the first 32 characters of the raw ID are used instead;
			// substring needs the ID to be at least that long.
			s = android_id.substring(0, 32);
		}
    	return s;
    }
                	
	//--------------------------------------------------------------------------
    
    protected void prepLayout(boolean bOnBottom){
    	
    	// pLayout is created once and kept for the life of this instance; later banners reuse it.
    	if(pLayout == null){
    		pLayout = new RelativeLayout(GetActivity());
    	} else {
    		if(!(GetActivity() instanceof NativeActivity)){
    			// A view can have only one parent, so before reuse the layout is detached from the
    			// FrameLayout that addContentView put it in.
    			FrameLayout parentView = (FrameLayout)pLayout.getParent();
    			if(parentView != null) parentView.removeView(pLayout);
    		} else {
    			// For a NativeActivity the old popup is dismissed and dropped instead, since
    			// createBanner builds a new one each time.
    			if(pPopupWindow != null){
    				pPopupWindow.dismiss();
    				pPopupWindow = null;
    			}
    		}
    	}
    	
    	// The gravity places the banner inside the layout: bottom center when bOnBottom is true,
    	// top center otherwise.
    	pLayout.setGravity(bOnBottom ? Gravity.BOTTOM | Gravity.CENTER : Gravity.TOP | Gravity.CENTER);
    }
    
    	//--------------------------------------------------------------------------
    
    public void SetAdVisibility(boolean bVisible) {	
    	// Before the first banner pLayout is null and this does nothing; GONE rather than
    	// INVISIBLE also frees the space the layout took.
    	if(pLayout != null) 
    		this.pLayout.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
    
    //---------------------------
	
	public void onPause(){
		// Dismissing the popup leaves pAdView and pLayout in place; no popup appears again until
		// createBanner builds a new one.
		if(pPopupWindow != null) {
			pPopupWindow.dismiss();
			pPopupWindow = null;
		}
	}
	
}
