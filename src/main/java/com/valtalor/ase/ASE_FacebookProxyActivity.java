/*
 * A short-lived activity that starts Facebook SDK login and permission requests from its own
 * context, so that the SDK's activity result comes back to it. onCreate reads the intent extras
 * and chooses between opening a session and a read or publish reauthorization. onActivityResult
 * hands the result to the active session and then finishes the activity.
 */
package com.valtalor.ase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;

import java.util.Arrays;
import java.util.List;

public class ASE_FacebookProxyActivity extends Activity	{

    /**
     * Extra keys shared with ASE_Facebook, which sets them when it starts this activity.
     */
    public final static String PERMISSIONS_KEY = "permissions";
    public final static String REAUTH_KEY = "isReauthorization";
    public final static String DEFAULT_AUDIENCE_KEY = "audience";
    public final static String IS_PUBLISH_PERMISSIONS_KEY = "isRequestingPublishPermissions";
    static final String TAG = "ASE_Facebook-Proxy";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);    
    	 
       // Using a proxy to capture the SSO activityResult without leaking abstractions

	   Log.i(TAG, "launching proxy Activity to intercept SSO login");
       // getExtras must not be null. A missing reauthorization flag reads as false, which opens a
       // new session.
       boolean	isReauth	= getIntent().getExtras().getBoolean(REAUTH_KEY); 	
       
       if (isReauth) {
       	boolean isPublishPermissions = getIntent().getExtras().getBoolean(IS_PUBLISH_PERMISSIONS_KEY);
       	
       	if ( isPublishPermissions) {
            reauthorizeWithNewPublishPermissions( getIntent().getExtras() );
       	} else {
            reauthorizeWithNewReadPermissions( getIntent().getExtras() );
       	}
       } else{
    	   openSession( getIntent().getExtras() );
       }
    }
    
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {    
    	Log.i(TAG, "proxy onActivityResult intercepted. resultCode: " + resultCode);    
	   
		// The active session must exist here. Forwarding the result lets the SDK finish the
		// request and fire its callbacks, and the activity then closes whatever the result was.
		Session.getActiveSession().onActivityResult( this, requestCode, resultCode, data );
		
		finish();
	}
    
    /**
     * When logout has cleared the active session, a new one is built before opening. The shared
     * plugin is the callback, so its call method sees each state change.
     */
    private void openSession( Bundle bundle )    {
		
        Session.OpenRequest openRequest = new Session.OpenRequest( this );
        
        openRequest.setPermissions( Arrays.asList((String[]) getIntent().getExtras().get(PERMISSIONS_KEY) ));
        
        openRequest.setCallback( ASE_Facebook.Instance() );
        
        if( Session.getActiveSession() == null ){
        	Session session = new Session.Builder(this).build();
        	Session.setActiveSession(session);
        }
        
        // A missing extra reads as false, so the read path is used.
        if( bundle.getBoolean(IS_PUBLISH_PERMISSIONS_KEY) == true )
		{
	        Session.getActiveSession().openForPublish( openRequest );
		}
		else
		{
			Session.getActiveSession().openForRead( openRequest );
		}
    }
    
    private void reauthorizeWithNewReadPermissions( Bundle bundle )  {

        String[] permissions = (String[])getIntent().getExtras().get(PERMISSIONS_KEY);
        List<String> permissionsList = Arrays.asList(permissions);

        Session.NewPermissionsRequest req = new Session.NewPermissionsRequest(this, permissionsList);

        Session.getActiveSession().requestNewReadPermissions(req);
    }
    
    private void reauthorizeWithNewPublishPermissions( Bundle bundle ) {

	    String defaultAudience = bundle.getString(DEFAULT_AUDIENCE_KEY);

        String[] permissions = (String[])getIntent().getExtras().get(PERMISSIONS_KEY);
        List<String> permissionsList = Arrays.asList(permissions);

        Session.NewPermissionsRequest req = new Session.NewPermissionsRequest(this, permissionsList);

        // valueOf throws when the audience is null or does not match a constant name.
        req.setDefaultAudience( SessionDefaultAudience.valueOf(defaultAudience) );
        
        Session.getActiveSession().requestNewPublishPermissions(req);
    }
}
