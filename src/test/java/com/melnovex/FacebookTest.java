/*
 * Checks the Facebook plugin as JNILib drives it: calls made before onFacebookResume start
 * nothing. Login goes through ASE_FacebookProxyActivity, which the game starts and which starts
 * the sign-in screen for a result. signIn builds that proxy from the game's started intent and
 * answers its screen with a result code. Publishing signs in first and then shows a WebDialog,
 * which press either clicks or cancels. Outcomes are read from Session state, the proxy's intent
 * extras and "ASE" log events.
 */
package com.melnovex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.melnovex.HdOv3.HdOChaperonRouge.VirtualDelegate;
import com.valtalor.ase.ASE_FacebookProxyActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FacebookTest extends GameTestBase
{
	/** launches the proxy that the plugin started and answers its sign-in screen */
	private static ASE_FacebookProxyActivity signIn(Activity game, int result)
	{
		idle();
		// Builds the proxy from the intent the game started, so its extras (permissions, reauth
		// flag) are the ones the plugin call set.
		ASE_FacebookProxyActivity proxy = Robolectric.buildActivity(ASE_FacebookProxyActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// Answers the proxy's own request for a result with the given code and an empty intent.
		shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivityForResult().intent, result, new Intent());
		// A second idle delivers whatever the answer posts, such as the publish dialog.
		idle();
		return proxy;
	}

	private static void press(Dialog dialog, boolean share)
	{
		// The first child of the dialog's content is taken as the share control.
		if (share)
			((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
		else
			dialog.cancel();
		// Lets the dialog's completion reach the "ASE" log.
		idle();
	}

	@Test
	public void resumeSetsThePluginUpAndCallsBeforeItDoNothing()
	{
		VirtualDelegate game = launch();

		// Before resume, login, logout and publish start no activity.
		JNILib.onFacebookLogin(0);
		JNILib.onFacebookLogout(0);
		JNILib.onFacebookPublish("name", "caption", "image", "link", "description");
		idle();
		assertNull(shadowOf(game).getNextStartedActivity());
		JNILib.onFacebookResume("4242");
		assertTrue(JNILib.pFacebook.isConnected());
	}

	@Test
	public void signInOpensTheSessionAndACancelledOneLeavesItClosed()
	{
		VirtualDelegate game = launch();
		JNILib.onFacebookResume("4242");

		JNILib.onFacebookLogin(0);
		idle();
		// A plain login asks for no permissions: the extra is an empty array, not missing.
		assertArrayEquals(new String[0], shadowOf(game).peekNextStartedActivity().getStringArrayExtra(ASE_FacebookProxyActivity.PERMISSIONS_KEY));
		// The proxy finishes whether the sign-in succeeds or is cancelled.
		assertTrue(signIn(game, Activity.RESULT_OK).isFinishing());
		assertTrue(Session.getActiveSession().isOpened());

		JNILib.onFacebookLogin(0);
		assertTrue(signIn(game, Activity.RESULT_CANCELED).isFinishing());
		// A cancelled sign-in leaves the session CLOSED_LOGIN_FAILED.
		assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
	}

	@Test
	public void publishSignsInFirstThenSharesOrCancels()
	{
		VirtualDelegate game = launch();
		JNILib.onFacebookResume("4242");

		JNILib.onFacebookPublish("Hidden", "Level 3", "http://example.com/i.png", "http://example.com/", "Found all");
		// The dialog appears only after the sign-in that publish started is answered.
		signIn(game, Activity.RESULT_OK);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebDialog);
		assertTrue(dialog.isShowing());
		press(dialog, true);
		assertFalse(dialog.isShowing());
		// signing in again does not post the shared feed a second time
		JNILib.onFacebookLogin(0);
		signIn(game, Activity.RESULT_OK);
		// The same dialog is still the latest one, so the second login opened no new dialog.
		assertSame(dialog, ShadowDialog.getLatestDialog());

		JNILib.onFacebookPublish("Hidden", "Level 4", "", "", "");
		signIn(game, Activity.RESULT_OK);
		// This publish's dialog is cancelled, which gives the second event.
		press(ShadowDialog.getLatestDialog(), false);

		List<String> events = log("ASE");
		assertEquals(2, events.size());
		assertTrue(events.get(0), events.get(0).startsWith("FBEVENT_PUBLICATION_DID_SHARED "));
		assertTrue(events.get(0), events.get(0).contains("link=http%3A%2F%2Fexample.com%2F"));
		assertTrue(events.get(0), events.get(0).contains("caption=Level+3"));
		assertTrue(events.get(0), events.get(0).contains("post_id="));
		assertEquals("FBEVENT_PUBLICATION_DID_CANCELED User canceled the dialog", events.get(1));
	}

	@Test
	public void permissionsAreGrantedBySignInAndDroppedByLogout()
	{
		VirtualDelegate game = launch();
		JNILib.onFacebookResume("4242");
		// Permissions come back as a JSON array string, "[]" when there are none.
		assertEquals("[]", JNILib.pFacebook.getSessionPermissions());

		JNILib.pFacebook.loginWithReadPermissions(new String[] { "email", "user_likes" });
		signIn(game, Activity.RESULT_OK);
		assertEquals("[\"email\",\"user_likes\"]", JNILib.pFacebook.getSessionPermissions());

		Session session = Session.getActiveSession();
		// Logout closes the session, clears its token and removes the active session.
		JNILib.onFacebookLogout(0);
		assertNull(Session.getActiveSession());
		assertEquals(SessionState.CLOSED, session.getState());
		assertNull(session.getAccessToken());
		assertEquals("[]", JNILib.pFacebook.getSessionPermissions());
	}

	@Test
	public void reauthorizationTakesOnlyAJsonList()
	{
		VirtualDelegate game = launch();
		JNILib.onFacebookResume("4242");

		// A bare name that is not a JSON list starts nothing. The JSON list starts the proxy with
		// REAUTH_KEY set.
		JNILib.pFacebook.reauthorizeWithReadPermissions("user_photos");
		idle();
		assertNull(shadowOf(game).getNextStartedActivity());
		JNILib.pFacebook.reauthorizeWithReadPermissions("[\"user_photos\"]");
		idle();
		Intent proxy = shadowOf(game).getNextStartedActivity();
		assertTrue(proxy.getBooleanExtra(ASE_FacebookProxyActivity.REAUTH_KEY, false));
		assertArrayEquals(new String[] { "user_photos" }, proxy.getStringArrayExtra(ASE_FacebookProxyActivity.PERMISSIONS_KEY));
	}
}
