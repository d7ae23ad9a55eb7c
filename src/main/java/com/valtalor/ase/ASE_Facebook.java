/*
 * Wraps a Facebook SDK session behind one shared instance. init opens any cached session on the UI
 * thread. The login and reauthorize methods start ASE_FacebookProxyActivity, passing the
 * permissions and mode as intent extras. The SDK reports session changes back through call, which
 * fetches the user's id and name and posts any feed that showDialog saved while logged out. Dialog
 * results arrive in onComplete and go to the host callback as FacebookEvent indices. SetActivity
 * must have supplied an activity before any method that calls GetActivity runs, because those
 * calls use it without a null check.
 */
package com.valtalor.ase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.Util;
import com.facebook.internal.Utility;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@SuppressLint("DefaultLocale")
public class ASE_Facebook extends ASE_PluginBase implements Session.StatusCallback, WebDialog.OnCompleteListener	{
	// ---------------------------------------------------------
	static final String	TAG = "_Facebook";

	
	// SINGLETON:
	private static ASE_Facebook pInstance = null;
	/**
	 * Created lazily on first use. The proxy activity and the resource helpers below reach the
	 * plugin only through this method, so the activity and callback set on this returned object
	 * are the ones they use.
	 */
	public static ASE_Facebook Instance()	{
		if (pInstance == null)
			pInstance = new ASE_Facebook();
		return pInstance;
	}
	public ASE_Facebook()	{
		super();
		// showDialog and call read pParams, so it must exist before the first login.
		pParams = new Bundle();
	}

	// ---------------------------------------------------------
	// PROPERTIES:
	private UiLifecycleHelper pUiHelper;
	/**
	 * Feed fields that showDialog saves when no user id is known yet. call posts them and clears
	 * them once a session opens.
	 */
	private Bundle pParams = null;
	/**
	 * Filled by the me request in call and reset to empty by logout. showDialog treats an empty id
	 * as not logged in.
	 */
	private String sUserId = "";
	private String sUserName = "";
	/**
	 * Base64 SHA digest of a signing certificate. It stays empty unless printKeyHash ran and
	 * succeeded.
	 */
	private String sKeyHash = "";
	/**
	 * Set only after every posted init step succeeds. It therefore reports that setup finished,
	 * not that a session is open.
	 */
	private boolean bIsInit = false;
	
	// ---------------------------------------------------------
	// NATIVE MESSAGE:
	public static enum FacebookEvent {
		FBEVENT_PUBLICATION_DID_SHARED	(0),
		FBEVENT_PUBLICATION_DID_CANCELED	(1);
		
		private final int index;   
		FacebookEvent(int index) {
			this.index = index;
		}

		public int index() {
			return index;
		}
	}
	
	// ---------------------------------------------------------
	// METHODS:
	private void createUiHelper()	{
		// Builds a new lifecycle helper for the current activity, with this object as the status
		// callback. Each call replaces the previous helper.
		pUiHelper = new UiLifecycleHelper(GetActivity(), this);
	}
	
	/**
	 * Hashes each signing certificate of the installed package with SHA and Base64-encodes the
	 * digest. With several signatures the last one is kept in sKeyHash. Any failure is swallowed,
	 * which leaves the earlier value in place.
	 */
	private void printKeyHash() {
		try {
            PackageInfo info = GetActivity().getPackageManager().getPackageInfo(GetActivity().getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT ends the encoded text with a newline, so a caller comparing this
                // value may need to trim it.
                sKeyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d(PRE_TAG + TAG, "your keyhash for this specific apk is: "+ sKeyHash);
             }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }catch(Exception e) {

        }
	}
	
	
	public String getKeyHash(){
		return sKeyHash;
	}
	
    /**
     * The key hash is computed on the calling thread, but the session setup is posted to the UI
     * thread. bIsInit is therefore still false when init returns. Passing false to
     * openActiveSession reopens only a cached session and shows no login UI.
     */
    public void init( boolean bPrintKeyHash ) { 
    	
    	if( bPrintKeyHash )
    		printKeyHash();
    	
    	GetActivity().runOnUiThread( new Runnable (){
    		public void run(){
    			try {
    				createUiHelper();
    				pUiHelper.onCreate(GetActivity().getIntent().getExtras());
    				// Reports the install for the app id read back from the manifest metadata.
    				Settings.publishInstallAsync(GetActivity(), Utility.getMetadataApplicationId(GetActivity()));
    				Session.openActiveSession(GetActivity(), false, ASE_Facebook.this);
    				bIsInit = true;
    			} catch (Exception e) {
    				Log.i(PRE_TAG + TAG, "failed to open session with error: " + e.getMessage());
    			}
    		}
    	});
    }
    
    /**
     * Same steps as init, but the given app id is stored first, so the posted steps read this id
     * instead of one from the manifest.
     */
    public void init_with_app_id( final String app_id, boolean bPrintKeyHash ) {
    	Utility.setMetadataApplicationId(app_id); 
    	
    	if( bPrintKeyHash )
    		printKeyHash(); 
    	
    	GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
    				createUiHelper();
    				pUiHelper.onCreate(GetActivity().getIntent().getExtras());
    				Settings.publishInstallAsync(GetActivity(), Utility.getMetadataApplicationId(GetActivity()));
    				Session.openActiveSession(GetActivity(), false, ASE_Facebook.this);
    				bIsInit = true;
    			} catch (Exception e) {
    				Log.i(PRE_TAG + TAG, "failed to open session with error: " + e.getMessage());
    			}
			}
    	});
    }
    
    /**
     * True once init has succeeded, even when no session is open. Use isSessionValid to check the
     * session state.
     */
    public boolean isConnected(){
    	return bIsInit;
    }
    public void login()	{
    	// An empty permission array makes a plain read login.
    	loginWithReadPermissions( new String [] {});
    }
    
    /**
     * Logging out first discards any cached token, so the proxy always opens a new session. The
     * permission array is copied on the UI thread when the posted task runs, and a null array or
     * element throws there.
     */
    public void loginWithReadPermissions( final String [] permissions )	{
    	logout();
    	
    	createUiHelper();

    	GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				String [] permissionsStringArray = new String [permissions.length];
		    	
		    	for ( int i = 0; i < permissions.length; i++ ) {
		    		permissionsStringArray[i] = permissions[i].toString();
		    	}
		    	
		    	// Use the proxy activity to intercept onActivityResult from the facebook auth
		    	Intent proxyStarter = new Intent(GetActivity(), ASE_FacebookProxyActivity.class);

		    	// add information about the permissions we want
		    	proxyStarter.putExtra(ASE_FacebookProxyActivity.PERMISSIONS_KEY, permissionsStringArray);
		    	// REAUTH_KEY false sends the proxy to openSession. Because the publish flag is not
		    	// set, openSession takes the read path.
		    	proxyStarter.putExtra(ASE_FacebookProxyActivity.REAUTH_KEY, false);
		    	GetActivity().startActivity (proxyStarter);   	
			}
    	});
    }
    
    /**
     * Same flow as loginWithReadPermissions, except the publish flag makes the proxy call
     * openForPublish.
     */
    public void loginWithPublishPermissions( final String [] permissions )	{
    	logout();
    	
    	createUiHelper();
    	
    	GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				String [] permissionsStringArray = new String [permissions.length];
		    	
		    	for ( int i = 0; i < permissions.length; i++ ) {
		    		permissionsStringArray[i] = permissions[i].toString();
		    	}
		    	
		    	// Use the proxy activity to intercept onActivityResult from the facebook auth
		    	Intent proxyStarter = new Intent(GetActivity(), ASE_FacebookProxyActivity.class);

		    	// add information about the permissions we want
		    	proxyStarter.putExtra(ASE_FacebookProxyActivity.PERMISSIONS_KEY, permissionsStringArray);
		    	proxyStarter.putExtra(ASE_FacebookProxyActivity.REAUTH_KEY, false);
		    	proxyStarter.putExtra(ASE_FacebookProxyActivity.IS_PUBLISH_PERMISSIONS_KEY, true);
		    	GetActivity().startActivity (proxyStarter);
			}
    	});
    }
    
    /**
     * Closes the session and clears its cached token, then detaches it. With no active session
     * this only clears the user fields.
     */
    public void logout()	{
    	if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
            Session.setActiveSession(null);
        }

    	sUserName = "";
    	sUserId = "";  	
    }
    /**
     * True only for the OPENED and OPENED_TOKEN_UPDATED states. It also logs the current state
     * each time it is called.
     */
    public boolean isSessionValid()	{
    	if ( Session.getActiveSession() != null ) {
    		Log.i(PRE_TAG + TAG, "session state: " + Session.getActiveSession().getState());
    	}else {
    		Log.i(PRE_TAG + TAG, "session is null so it has not yet been started");
    	}
    	if ( Session.getActiveSession() != null &&
    			( Session.getActiveSession().getState() ==  SessionState.OPENED ||
    			Session.getActiveSession().getState() ==  SessionState.OPENED_TOKEN_UPDATED )) {
    		return true;
    	}
    	
    	return false;
    }
    /**
     * Returns an empty string when there is no active session.
     */
    public String getAccessToken()	{
    	if ( Session.getActiveSession() != null ) {
    		return Session.getActiveSession().getAccessToken();
    	}
    	return "";
    }
    /**
     * Builds JSON array text of the granted permissions, for example ["email","user_likes"]. It
     * returns "[]" when there is no session or the JSON step throws.
     */
    public String getSessionPermissions()	{
    	String s;
    	if ( Session.getActiveSession() == null ) {
    		s="[]";
    	} else {
	    	try	{
		    	JSONArray	json	= new JSONArray();
		    	
		    	for (String p : Session.getActiveSession().getPermissions()) {
		    		json.put(p);
		    	}
		    	
		    	return json.toString();
	    	}
	    	catch(Exception ex)	{
	    		Log.i(PRE_TAG + TAG, "error creating JSON from permissions: " + ex.getMessage());
	    		s="[]";
	    	}
    	}
    	
    	return s;
    }
    
    /**
     * Parses a JSON array of strings on the calling thread, so '["email"]' becomes a one-entry
     * list. Malformed input is logged, and the method returns without starting the proxy.
     */
    public void reauthorizeWithReadPermissions( String sPermissionsJson )	{
    	final List<String>	permissions	= new ArrayList<String>();
    	
    	try	{
	    	JSONArray	json	= new JSONArray(sPermissionsJson);
	    	
	    	for (int i = 0; i < json.length(); i++) {
	    		permissions.add(json.getString(i));
	    	}
    	}
    	catch(Exception ex)	{
    		Log.i(PRE_TAG + TAG, "Bailing due to error sending permissions: " + ex.getMessage());
    		return;
    	}
    	
    	// Use the proxy activity to intercept onActivityResult from the facebook auth
    	GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Intent proxyStarter = new Intent(GetActivity(), ASE_FacebookProxyActivity.class);
		    	    	
		    	proxyStarter.putExtra(ASE_FacebookProxyActivity.PERMISSIONS_KEY, permissions.toArray( new String[0] ) );
		    	proxyStarter.putExtra(ASE_FacebookProxyActivity.REAUTH_KEY, true);
		    	proxyStarter.putExtra(ASE_FacebookProxyActivity.IS_PUBLISH_PERMISSIONS_KEY, false);
		    	GetActivity().startActivity (proxyStarter);
			}
    	});
    }
    
    /**
     * The audience string is passed through unchanged. The proxy converts it with
     * SessionDefaultAudience.valueOf, so it must exactly match a constant name of that enum.
     */
    public void reauthorizeWithPublishPermissions( String sPermissionsJson, final String defaultAudience )	{
    	final List<String>	permissions	= new ArrayList<String>();
    	
    	try	{
	    	JSONArray	json	= new JSONArray(sPermissionsJson);
	    	
	    	for (int i = 0; i < json.length(); i++) {
	    		permissions.add(json.getString(i));
	    	}
    	}
    	catch(Exception ex)	{
    		Log.i(PRE_TAG + TAG, "Bailing due to error sending permissions: " + ex.getMessage());
    		return;
    	}
    	
    	GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Use the proxy activity to intercept onActivityResult from the facebook auth
		    	Intent proxyStarter = new Intent(GetActivity(), ASE_FacebookProxyActivity.class);
		    	    	
		    	proxyStarter.putExtra(ASE_FacebookProxyActivity.PERMISSIONS_KEY, permissions.toArray( new String[0] ) );
		    	proxyStarter.putExtra(ASE_FacebookProxyActivity.REAUTH_KEY, true);
		    	proxyStarter.putExtra(ASE_FacebookProxyActivity.DEFAULT_AUDIENCE_KEY, defaultAudience);
		    	proxyStarter.putExtra(ASE_FacebookProxyActivity.IS_PUBLISH_PERMISSIONS_KEY, true);
		    	GetActivity().startActivity (proxyStarter);
			}
    	});
    }
    
	// Posts a "stream.publish" dialog; if not logged in, keeps the parameters and logs in first
    public void showDialog( String name, String caption, String description, String link, String picture )	{
    	
    	// An active session with a known user id means the feed can be posted now. The saved feed
    	// is cleared so that call does not post it a second time.
    	if ( Session.getActiveSession() != null && sUserId != "" ) {
    		pParams.clear();
    		
    		Bundle params = new Bundle();
    		params.putString("link", link);
    		params.putString("name", name);
    		params.putString("picture", picture);
    		params.putString("caption", caption);
    		params.putString("description", description);
    		
    		// Goes through the two-argument showDialog. That method adds app_id, access_token and
    		// redirect_uri because "stream.publish" is neither of its named cases.
    		showDialog( "stream.publish", params );
    		
    	} else {
    		pParams.clear();
    		pParams.putString("link", link);
    		pParams.putString("name", name);
    		pParams.putString("picture", picture);
    		pParams.putString("caption", caption);
    		pParams.putString("description", description);
    		
    		// login logs out first, which closes any current session. After the new session opens,
    		// call posts the saved feed.
    		login();
			Log.i(PRE_TAG + TAG, "You can't share a status if you're not logged in");
    	}
	}   
	
    /**
     * A null bundle becomes an empty one. "feeds" and "apprequests" are matched ignoring case and
     * use the SDK builders. Any other string becomes the dialog action, with the app id and token
     * added, so that branch needs an active session. Every branch reports back through onComplete.
     */
    public void showDialog( final String dialogType, final Bundle params )	{
    	GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Bundle temp = params;

				if (temp == null) {
		    		temp = new Bundle();
				}

				if( dialogType.equalsIgnoreCase("feeds")) {

					// Feeds doesn't need to specify app id
					WebDialog feeds_dialog = new WebDialog.FeedDialogBuilder(GetActivity(), Session.getActiveSession(), temp)
						.setOnCompleteListener(ASE_Facebook.this)
						.build();

					feeds_dialog.show();

			    } else if( dialogType.equalsIgnoreCase( "apprequests")) {

			    	// App requests don't need to specify app id
					WebDialog apprequests_dialog = new WebDialog.RequestsDialogBuilder(GetActivity(), Session.getActiveSession(), temp)
					    .setOnCompleteListener(ASE_Facebook.this)
					    .build();

					apprequests_dialog.show();

			    } else {

					// Other dialog which required app id
					temp.putString("app_id", Session.getActiveSession().getApplicationId());
					temp.putString("access_token", Session.getActiveSession().getAccessToken());

					temp.putString("redirect_uri", "fbconnect://success");

					WebDialog dialog = new WebDialog(GetActivity(), dialogType, temp, android.R.style.Theme_Translucent_NoTitleBar, ASE_Facebook.this );
					dialog.show();
				}
			}
    	});


	}
      
    public void graphRequest( final String graphPath, final String httpMethod, final Bundle parameters )	{
    	
    	GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The method string is upper-cased before HttpMethod.valueOf, so "get" maps to
				// GET. A name with no matching constant throws on the UI thread.
				Request req = new Request(Session.getActiveSession(), graphPath, parameters, HttpMethod.valueOf(httpMethod.toUpperCase()));
				
				// The response is ignored, so nothing about the result reaches the host.
				req.setCallback(new Request.Callback() {
					@Override
					public void onCompleted(Response response) { }
				});
				
				req.executeAsync();
			}
    	});
    }
    
    /**
     * Unlike graphRequest, this runs on the calling thread. It passes no graph path and names a
     * REST method instead, and it ignores the response as well.
     */
    public void restRequest( final String httpMethod, final String restMethod, final Bundle parameters )	{
    	Request req = new Request(Session.getActiveSession(), null, parameters, HttpMethod.valueOf(httpMethod.toUpperCase()));
    	
    	req.setRestMethod(restMethod);
		
		req.setCallback(new Request.Callback() {
			@Override
			public void onCompleted(Response response) { }
		});
		
		req.executeAsync();
    }
    
    /**
     * The SDK calls this on every session state change. Only an opened session starts the me
     * request and posts a pending feed.
     */
    @Override
    public void call(Session session, SessionState state, Exception exception)   {
    	
    	Log.i(PRE_TAG + TAG, "FacebookPlugin: openActiveSession.call with state: " + state + ", exception: " + exception);
    	// callback for session changes, match it with our facebook session
	    if ( session.isOpened() ) {
	    	Request.executeMeRequestAsync( session, new Request.GraphUserCallback() {
	    	
	    		@Override
	    		public void onCompleted( GraphUser user, Response response ) {
	    			if (user != null) {
	        			// These fields are filled asynchronously, some time after the session
	        			// opens.
	        			sUserName = user.getUsername();
	        			sUserId = user.getId();
	        		}
	    		}
	    	});
	    	
    		// The dialog can show before the me request fills sUserId, because the two run
    		// independently. The saved feed is posted once, from a copy, and then cleared.
    		if( !pParams.isEmpty() ){
	    		showDialog( "stream.publish", new Bundle(pParams) ) ;
	    		pParams.clear();
    		}
    	}
    }
    
    public String getUserName()	{
    	return sUserName;
    }
    
    public String getUserId()	{
    	return sUserId;
    }
    
	/**
	 * Encodes the result bundle as URL query text. A result containing post_id is reported as
	 * shared together with that text. For example {post_id=1_2} sends id 0 with "post_id=1_2". No
	 * error and no post_id is reported as canceled with an empty message, and an error is reported
	 * as canceled with its message.
	 */
	@Override
	public void onComplete(Bundle values, FacebookException error) {
		if( error == null) {
			String sValues = Util.encodeUrl( values );
			
			if( sValues.contains("post_id") ) {
				SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_SHARED.index(), sValues );
			} else {
				SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_CANCELED.index(), "");
			}
		} else {
			
			SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_CANCELED.index(), error.getMessage());
		}
	}
	
	
	/**
	 * Looks up a resource id by name and type in the app's own package. It returns 0 when the
	 * lookup finds nothing or throws.
	 */
	public static int idForResource(String rName, String rType) {
	    try {
	        return Instance().GetActivity().getResources().getIdentifier(rName, rType,
	            Instance().GetActivity().getPackageName());
	    } catch (Exception e) {
	        Log.e(PRE_TAG + TAG, "Exception trying to getIdentifier: " + e);
	        return 0; // Not found
	    }
	}

	/**
	 * A zero id or any exception gives an empty array, so callers never receive null.
	 */
	public static int[] idArrayForResource(String rName, String rType) {
	    try {
	        int id = idForResource(rName, rType);
	        if (id == 0) {
	            Log.e(PRE_TAG + TAG, "Could not find an id for the resource [" + rName + "] with type [" + rType + "]");
	            return new int[0];
	        } else {
	            return Instance().GetActivity().getResources().getIntArray(id);
	        }
	    } catch (Exception e) {
	        Log.e(PRE_TAG + TAG, "Exception trying to get intArray: " + e);
	        return new int[0]; // Not array or int
	    }
	}
}
