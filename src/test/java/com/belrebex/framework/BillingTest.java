/*
 * Drives purchases through the billing hub of a started MainActivity, calling its methods the way
 * the engine does and checking three things: the native calls EngineLog records, the notifications
 * and dialogs BillingHost reads back, and the hub's own state. Each test gets a fresh activity
 * from BillingHost.start and uses its billing field. BillingStandIn.pay or settle decides what the
 * store answers, and the After method clears that again. Tests usually wait for a native call seen
 * exactly once, then for idle(billing), before asserting state the hub changes after that call.
 */
package com.belrebex.framework;

import static com.belrebex.framework.BillingHost.await;
import static com.belrebex.framework.BillingHost.dialogTexts;
import static com.belrebex.framework.BillingHost.idle;
import static com.belrebex.framework.BillingHost.pushTexts;
import static com.belrebex.framework.BillingHost.pushTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.belrebex.gridautosport_edition_android.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** Purchases through FeralGoogleBillingServices as the hub makes it, as the engine calls it. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Field initialisers run in order, so this log exists before BillingHost.start builds the
     * activity on the next line.
     */
    private final EngineLog engine = new EngineLog();
    private final ActivityController<MainActivity> controller = BillingHost.start();
    private final MainActivity activity = controller.get();
    private final FeralGoogleBillingServices billing = activity.billing;

    /**
     * Closing the activity ends this test's hub. Reset then clears whatever pay and settle set, so
     * no test sees another test's store answers.
     */
    @After
    public void unpaid() {
        controller.close();
        BillingStandIn.reset();
    }

    /**
     * The count must be exactly one, so a call sent twice never satisfies the wait.
     */
    private void awaitEngine(String line) {
        await(() -> engine.count(line) == 1);
    }

    @Test
    public void catalogueRequestQueriesTheIdsItIsGiven() {
        // Ids go in with mixed case, as the game spells them.
        billing.refreshInAppProductsList(Arrays.asList("Edition.Sprint", "Edition.Touring"));
        // Details of the ids passed, not of all the game lists, kept under the ids the lookups use.
        awaitEngine("nativeProductDetails(2)");
        await(() -> idle(billing));
        // The key set must equal exactly the two ids, lower-cased: "Edition.Sprint" is stored as
        // "edition.sprint".
        assertEquals(new HashSet<>(Arrays.asList("edition.sprint", "edition.touring")), billing.mProductDetails.keySet());
        // A purchase in the game's spelling finds them and reaches the store's flow.
        billing.requestPurchase("Edition.Touring");
        // With nothing paid, the flow ends with code 8 sent back under the game's spelling, and a
        // single notification that names the lower-cased id.
        awaitEngine("nativeRequestPurchaseCompleted(8, Edition.Touring)");
        assertEquals(Collections.singletonList("edition.touring could not be bought."), pushTexts(activity));
    }

    @Test
    public void restoreWithNothingOwnedTellsTheEngine() {
        // With nothing owned, the engine is told of 0 items. The same restore also passes 18 to
        // nativeProductDetails exactly once.
        billing.refreshInAppPurchases();
        awaitEngine("nativeProcessPurchaseItems(0, -1, 0)");
        await(() -> idle(billing));
        assertEquals(1, engine.count("nativeProductDetails(18)"));
    }

    @Test
    public void unpaidPurchaseFailsWithNotification() {
        // No pay call is made first, so the store hands back no purchase and the flow ends as a
        // failure.
        billing.requestPurchase("Edition.Touring");
        awaitEngine("nativeRequestPurchaseCompleted(8, Edition.Touring)");
        await(() -> idle(billing));
        assertEquals(Collections.singletonList("Purchase failed"), pushTitles(activity));
        // The progress dialog shown for the flow is gone.
        assertFalse(dialogTexts(true).contains("Processing purchase"));
        assertFalse(billing.isBusy());
    }

    @Test
    public void paidPurchaseIsAcknowledgedThenConsumed() {
        // PURCHASED makes the store return a bought item, which the hub passes to the engine to
        // verify before it completes anything.
        BillingStandIn.pay(Purchase.PurchaseState.PURCHASED);
        billing.requestPurchase("Edition.Touring");
        awaitEngine("nativeAcknowledgePurchase(purchase)");
        // The token is read now because the consume result reports it later on.
        String token = BillingStandIn.lastToken();
        // Until the engine answers, the purchase is processing.
        await(() -> idle(billing));
        assertTrue(dialogTexts(true).contains("Processing purchase"));

        // The engine approves using the lower-case id. The completion is then reported under that
        // spelling with code 0, along with one processed item.
        billing.acknowledgePurchase("edition.touring", token);
        awaitEngine("nativeRequestPurchaseCompleted(0, edition.touring)");
        assertEquals(1, engine.count("nativeProcessPurchaseItems(1, 1, 0)"));
        assertEquals(Collections.singletonList("Purchase complete"), pushTitles(activity));
        assertFalse(dialogTexts(true).contains("Processing purchase"));
        // Lookup uses the game's spelling and gives a positive time while owned. After the consume
        // at 96 it gives -1.
        assertTrue(billing.getPurchaseTime("Edition.Touring") > 0);

        // With null passed, the hub finds the token itself: the completion line carries the same
        // token and result 1.
        billing.consumePurchase("Edition.Touring", null);
        awaitEngine("nativeConsumePurchaseCompleted(Edition.Touring, " + token + ", 1)");
        await(() -> idle(billing));
        assertEquals(-1, billing.getPurchaseTime("Edition.Touring"));
        // Consumed: a second consume finds nothing.
        billing.consumePurchase("Edition.Touring", null);
        awaitEngine("nativeConsumePurchaseCompleted(Edition.Touring, null, 0)");
    }

    @Test
    public void refusedAcknowledgementFails() {
        // A paid purchase that the engine refuses after verification.
        BillingStandIn.pay(Purchase.PurchaseState.PURCHASED);
        billing.requestPurchase("Edition.Tuner");
        awaitEngine("nativeAcknowledgePurchase(purchase)");
        billing.acknowledgePurchaseFailed("Edition.Tuner", BillingStandIn.lastToken());
        // The refusal reaches the engine as code 9, under the id as it was requested, and only a
        // failure notification is shown.
        awaitEngine("nativeRequestPurchaseCompleted(9, Edition.Tuner)");
        assertEquals(Collections.singletonList("Purchase failed"), pushTitles(activity));
    }

    @Test
    public void pendingPurchaseClosesThenSettlesInTheBackground() {
        // PENDING leaves the purchase waiting, so the progress dialog gains a Close button while
        // the hub stays busy.
        BillingStandIn.pay(Purchase.PurchaseState.PENDING);
        billing.requestPurchase("Edition.Touring");
        await(() -> dialogTexts(true).contains("[Close]"));
        assertTrue(billing.isBusy());

        // Closing reports code 6 under the lower-cased id, ends the busy state and shows no
        // notification at all.
        BillingHost.button("Close").performClick();
        awaitEngine("nativeRequestPurchaseCompleted(6, edition.touring)");
        await(() -> idle(billing));
        assertFalse(billing.isBusy());
        assertFalse(dialogTexts(true).contains("Processing purchase"));
        assertEquals(Collections.emptyList(), pushTitles(activity));

        // The store settles it: the background poll hands it to the engine to verify, then stops.
        BillingStandIn.settle(BillingStandIn.lastToken());
        // Once settled, the background poll passes the purchase to the engine and clears its task
        // field, which the next wait checks.
        awaitEngine("nativeAcknowledgePurchase(purchase)");
        await(() -> billing.mBgPendingPurchasesTask == null);
    }

    @Test
    public void destroyDisconnects() {
        // A restore is what creates the store connection this test then tears down.
        billing.refreshInAppPurchases();
        await(() -> billing.mBillingClient != null && idle(billing));
        // The inner client is kept now, because destroy sets the hub's field to null.
        BillingClient client = billing.mBillingClient.billingClient;
        assertTrue(client.isReady());
        controller.pause().stop().destroy();
        await(() -> billing.mBillingClient == null);
        assertFalse(client.isReady());
    }
}
