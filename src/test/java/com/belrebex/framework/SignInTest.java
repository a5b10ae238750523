package com.belrebex.framework;

import static com.belrebex.framework.BillingHost.await;
import static com.belrebex.framework.BillingHost.dialogTexts;
import static com.belrebex.framework.BillingHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.belrebex.gridautosport_edition_android.MainActivity;
import com.belrebex.gridautosport_edition_android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Play Games sign-in through FeralGooglePlayServices as the hub makes it. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final EngineLog engine = new EngineLog();
    private final ActivityController<MainActivity> controller = BillingHost.start();
    private final MainActivity activity = controller.get();
    private final FeralGooglePlayServices googlePlay = activity.googlePlay;

    @After
    public void stop() {
        controller.close();
    }

    @Test
    public void billingSignsInFirstThenResumes() {
        activity.billing.refreshInAppPurchases();
        await(() -> engine.count("nativeProcessPurchaseItems(0, -1, 0)") == 1);
        await(() -> idle(activity.billing));
        assertTrue(googlePlay.isConnected());
        assertEquals(1, engine.count("nativeSetPlayerName(Player, 1)"));
        // The engine gets the MD5 of the account id, not the id.
        assertTrue(engine.lines().contains("nativeSetObfuscatedAccountID(89a2688544e39cde37c29740eedac45b)"));
        // A new player's first sign-in asks the Drive save question.
        assertTrue(dialogTexts(true).contains(activity.getGameString(R.string.drive_sync_question_message)));
    }

    @Test
    public void drivePermissionIsAskedAfterSigningInWithEmailThenSignOutDropsIt() {
        googlePlay.signInHelper.signIn(false);
        assertTrue(googlePlay.needsDrivePermission());
        // The games account carries no Account: the first request signs in again, asking for the email.
        googlePlay.requestDrivePermission();
        googlePlay.requestDrivePermission();
        assertEquals(1002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertFalse(googlePlay.needsDrivePermission());

        googlePlay.signOut();
        assertFalse(googlePlay.isConnected());
        assertTrue(googlePlay.needsDrivePermission());
    }

    @Test
    public void cancelledSignInLeavesBillingOffline() {
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertFalse(googlePlay.signInHelper.signingIn);

        // Without an account a purchase reports 2 and asks for no sign-in; details still come.
        activity.billing.requestPurchase("Edition.Touring");
        await(() -> engine.count("nativeRequestPurchaseCompleted(2, Edition.Touring)") == 1);
        await(() -> idle(activity.billing));
        assertEquals(1, engine.count("nativeProductDetails(18)"));
        assertFalse(googlePlay.isConnected());
        assertEquals(0, engine.count("nativeSetPlayerName(Player, 1)"));
    }
}
