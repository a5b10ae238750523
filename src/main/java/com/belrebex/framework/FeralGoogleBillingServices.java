/*
 * Connects the game's native code to a Play billing client: purchase, consume, acknowledge and
 * refresh calls become requests filed by integer type in a sorted map. They are queued on a
 * single-thread task runner, and executePendingRequest then submits one reused BillingRequestPump.
 * Billing callbacks come back through this object. Product details fill a cache and go to native
 * code. Purchases are either forwarded as owned or held for acknowledgement. A purchase flow ends
 * in onPendingPurchasesClose. mPendingRequests is guarded by a read-write lock, and the current
 * purchase fields by mPurchaseUpdateMutex. Progress dialogs are posted to the main thread.
 */
package com.belrebex.framework;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.belrebex.framework.fragments.DialogActionListener;
import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.gridautosport_edition_android.R;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import unnamed.TypedHandler;

/**
 * Implements the three listener interfaces so the same instance can be passed as the target for
 * connection setup, product details and purchase updates.
 */
public class FeralGoogleBillingServices implements BillingClientStateListener, SkuDetailsListener, PurchasesUpdatedListener {

	private static final String LOG_TAG = "[BILLING_SERVICES] ";

	// Settings
	public static final int NOTIFICATION_ID_BASE = 10000;
	/**
	 * Used as both the initial delay and the period of the background pending-purchase poller, so
	 * the first poll comes 5 seconds after tracking starts.
	 */
	public static final int PENDING_BG_TIMER_REPEAT_SECOND = 5;
	public static final int PENDING_TIMER_REPEAT_MILLISECOND = 1000;
	/**
	 * After this many retries, a failed details response is reported to native code as null
	 * instead of being retried.
	 */
	private static final int PRODUCTS_LIST_MAX_RETRIES = 3;
	private static final int PRODUCTS_LIST_RETRY_DELAY_SEC = 5;

	//------------------------------------------
	// Task Queue
	//------------------------------------------
	final FeralGooglePlayServices mGooglePlayServices;
	final FeralGameActivity mActivity;

	/**
	 * Stops a second connection attempt from starting while one is in progress; setup-finished and
	 * disconnect callbacks clear it.
	 */
	private boolean mIsConnecting;
	boolean mIsWaitingPlayServices;
	boolean mIsPlayServicesOffline;
	boolean mIsExecutingRequests;
	private boolean mSignInPrompted;

	/**
	 * Keyed by the SKU string that each details object reports; while it is empty, purchase and
	 * restore calls queue a details refresh first.
	 */
	final Map<String, FeralBillingClientAPI.SkuDetails> mProductDetails;
	/**
	 * Acknowledged purchases seen by processPurchaseItems; getPurchaseTime searches it in
	 * insertion order.
	 */
	final List<FeralBillingClientAPI.Purchase> mPurchasedList;
	final List<FeralBillingClientAPI.Purchase> mBgPendingPurchasesList;
	/**
	 * Keyed by purchase token; an entry is added before acknowledgement is requested, so repeated
	 * updates for the same token do not request it again.
	 */
	final Map<String, FeralBillingClientAPI.Purchase> mPendingAcknowledgedList;

	final BackgroundRunner mTaskRunner;
	/**
	 * Request type to FIFO list; the TreeMap keeps types ascending (100 details, 200 refresh, 300
	 * consume, 400 purchase, 500 acknowledge). A key is removed once its list empties, so
	 * containsKey means work is queued.
	 */
	final SortedMap<Integer, LinkedList<RetryableTask>> mPendingRequests;
	/**
	 * Guards mPendingRequests and connection setup and teardown; the reentrant lock lets isBusy
	 * hold the read lock while hasPendingRequest takes it again.
	 */
	final ReadWriteLock mTasksMutex;
	BillingConnectionController mBillingClient;
	/**
	 * Built lazily once and resubmitted on every executePendingRequest call.
	 */
	private BillingRequestPump mExecuteRequestTask;
	ScheduledFuture<?> mBgPendingPurchasesTask;
	/**
	 * Consecutive failed details responses; reset to zero on the first success.
	 */
	private int mProductsListRetryCount;

	/**
	 * These three fields describe the purchase flow in progress and are read and cleared under
	 * mPurchaseUpdateMutex in onPendingPurchasesClose.
	 */
	String mCurrentPurchaseSKU;

	Timer mCurrentPurchaseTimer;
	RetryableTask mCurrentPurchaseRequest;
	final Object mPurchaseUpdateMutex;

	// Products ID
	final List<String> mProductIDs;

	private FeralCommonDialog mProgressDialog;

	String mObfuscatedAccountID;

	// Constructor
	public FeralGoogleBillingServices(FeralGameActivity activity, FeralGooglePlayServices googlePlayServices){
		// Initialise members to safe values at this point.
		mActivity = activity;
		mGooglePlayServices = googlePlayServices;

		mProductDetails = new HashMap<>();
		mPurchasedList = new ArrayList<>();
		mBgPendingPurchasesList = new ArrayList<>();
		mPendingAcknowledgedList = new HashMap<>();
		mPendingRequests = new TreeMap<>();

		mIsWaitingPlayServices = false;
		mIsConnecting = false;
		mCurrentPurchaseSKU = null;
		mCurrentPurchaseRequest = null;
		mCurrentPurchaseTimer = null;
		mProgressDialog = null;
		mExecuteRequestTask = null;

		// A single thread runs every queued task in submission order, which is why queue edits and
		// the sync task never run concurrently.
		mTaskRunner = new BackgroundRunner(Executors.newSingleThreadScheduledExecutor());
		mTasksMutex = new ReentrantReadWriteLock();
		mPurchaseUpdateMutex = new Object();

		String[] productsList = mActivity.getInAppProductsList();

		mProductIDs = new ArrayList<>();
		if(productsList != null) {
			// Add IDs
			for (String productSKU : productsList) {
				// IDs are stored lowercased, as the store lists them; isProductIDKnown and the
				// lookups by ID ignore case, so "Pack_A" and "pack_a" name the same product.
				mProductIDs.add(productSKU.toLowerCase());
			}
		}
	}

	//------------------------------------------
	// Google API Callbacks
	//------------------------------------------
	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		mIsConnecting = false;

		// Code 0 is the billing OK result; any other setup result is handled as a disconnect so a
		// later connect can rebuild the client.
		if (billingResult.responseCode == 0) {
			executePendingRequest();
		} else {
			onBillingServiceDisconnected();
		}
	}

	@Override
	public void onBillingServiceDisconnected() {
		mBillingClient = null;
		mIsConnecting = false;
	}

	@Override
	public void onSkuDetailsResponse(BillingResult billingResult, List<FeralBillingClientAPI.SkuDetails> skuDetailsList) {
		boolean detailsReceived = billingResult.responseCode == 0 && skuDetailsList != null;

		if(detailsReceived) {
			for(FeralBillingClientAPI.SkuDetails details : skuDetailsList) {
				mProductDetails.put(details.getSku(), details);
			}
		}

		if(detailsReceived) {
			// Success drops every queued details request (null removes the whole type) and resumes
			// the queue; both go on the runner, removal first.
			mProductsListRetryCount = 0;
			nativeProductDetails(skuDetailsList.toArray(new FeralBillingClientAPI.SkuDetails[0]));
			removePendingRequest(100, null);
			executePendingRequest();
		} else {

			// The failed details request is dropped so the delayed refresh is not refused by the
			// no-duplicates rule for type 100. For example, failures 1 to 3 each retry after 5
			// seconds, and a 4th failure sends null to native code.
			if(mProductsListRetryCount < PRODUCTS_LIST_MAX_RETRIES) {
				++mProductsListRetryCount;
				removePendingRequest(100, null);
				executePendingRequest();
				mTaskRunner.schedule( this::invokeOnSkuDetailsResponse, PRODUCTS_LIST_RETRY_DELAY_SEC, 0, TimeUnit.SECONDS);
			} else {
				nativeProductDetails(null);
				removePendingRequest(100, null);
				executePendingRequest();
			}
		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {

		// Processing is moved onto the runner thread so it is serialized with queue changes.
		mTaskRunner.execute( new PurchasesUpdateTask(this, billingResult, purchaseList) );
	}

	//------------------------------------------
	// Task Queue
	//------------------------------------------
	public void consumePurchase(String productID, String purchaseToken) {
		// Reports a failed consume to native code; it runs directly when the ID is unknown.
		Runnable productNotExistResponse = () -> invokeConsumePurchase(productID, purchaseToken);

		if(isProductIDKnown(productID)) {
			sendRequest(300, true, new FindAndConsumeTask(this, productID, purchaseToken), productNotExistResponse);
		} else {
			mTaskRunner.execute(productNotExistResponse);
		}
	}

	public void requestPurchase(String productID) {
		Runnable productNotExistResponse = () -> invokeRequestPurchase(productID);

		if(isProductIDKnown(productID)) {
			// Type 100 sorts before 400, so the details refresh queued here is ahead of the
			// purchase flow.
			if(mProductDetails.isEmpty()) {
				refreshInAppProductsList(mProductIDs); // Get details first
			}
			// Multiple purchase requests may queue, each behind the last.
			sendRequest(400, true, new PurchaseFlowTask(this, productID), productNotExistResponse);
		} else {
			mTaskRunner.execute(productNotExistResponse);
		}
	}

	public void refreshInAppProductsList(List<String> sourceProductIDs) {
		// Duplicates are refused, so while a type 100 request is queued a second refresh is
		// dropped without any report.
		sendRequest(100, false, new ProductDetailsTask(this, 0, sourceProductIDs) , null);
	}

	public void refreshInAppPurchases() {
		if(mProductDetails.isEmpty()) {
			refreshInAppProductsList(mProductIDs); // Get details first
		}

		sendRequest(200, false, new ProductDetailsTask(this, 1, null), null);
	}

	public void acknowledgePurchase(String productID, String originalPurchaseToken)
	{
		FeralBillingClientAPI.Purchase cachedPurchase = mPendingAcknowledgedList.get(originalPurchaseToken);

		// Acknowledges only a purchase cached under this token whose first SKU matches and which
		// is still unacknowledged.
		if(isProductIDKnown(productID) && cachedPurchase != null && getPurchaseSkuID(cachedPurchase).equalsIgnoreCase(productID) && !cachedPurchase.isAcknowledged()) {
			sendRequest(500, true, new ConsumeTask(this, cachedPurchase, productID, originalPurchaseToken), null);
		}
	}

	/**
	 * After the same checks as acknowledgePurchase, drops the cached entry and reports result 9
	 * with a failure notification.
	 */
	public void acknowledgePurchaseFailed(String sku, String original) {
		FeralBillingClientAPI.Purchase cachedPurchase = mPendingAcknowledgedList.get(original);

		// Sanity check
		if(isProductIDKnown(sku) && cachedPurchase != null && getPurchaseSkuID(cachedPurchase).equalsIgnoreCase(sku) && !cachedPurchase.isAcknowledged()) {
			mPendingAcknowledgedList.remove(original);

			triggerPurchaseCompletedCallback(9, sku);
		}
	}

	//------------------------------------------
	// Helpers methods
	//------------------------------------------
	private void showPurchaseNotification(String productID, boolean success) {
		String title;
		String body;
		String displayableProductName;
		int notificationId;
		FeralBillingClientAPI.SkuDetails cachedDetails;

		cachedDetails = mProductDetails.get(productID.toLowerCase());
		// Falls back to the raw product ID when no details are cached.
		displayableProductName = cachedDetails == null ? productID : cachedDetails.getTitle();

		// Define a new ID for the new notification
		notificationId = NOTIFICATION_ID_BASE + Utilities.nextId();
		title = "";
		body = "";

		if(success) {
			title = mActivity.getResources().getString(R.string.RemoteResources_IAPNotificationCompletedTitle);
			// "{name}" in the localized text is replaced with the product title or ID.
			body = mActivity.getResources().getString(R.string.RemoteResources_IAPNotificationCompletedBody).replace("{name}", displayableProductName) ;
		} else {
			title = mActivity.getResources().getString(R.string.RemoteResources_IAPNotificationFailedTitle);
			body = mActivity.getResources().getString(R.string.RemoteResources_IAPNotificationFailedBody).replace("{name}", displayableProductName) ;
		}

		// Populate and push the notification
		mActivity.sendNotification(title, body, notificationId);
	}

	public String getBillingResultDebugMsg(BillingResult billingResult) {
		// A result with code 3 and message "x" gives "(3) x".
		return "(" + billingResult.responseCode + ") " + billingResult.debugMessage;
	}

	void connectBillingClient() {
		mTaskRunner.execute( this::invokeConnectBillingClient );
	}

	private void invokeConnectBillingClient() {
		mTasksMutex.writeLock().lock();

		try {
			// Queues a details refresh before the client exists; it waits in mPendingRequests
			// until setup succeeds and executePendingRequest runs.
			if(!mIsConnecting) {
				mIsConnecting = true;

				refreshInAppProductsList(mProductIDs);

				TypedHandler listener = new TypedHandler(15, false);

				// Building Google Billing Client and connection
				BillingClient.Builder builder = new BillingClient.Builder(mActivity);
				builder.listener = this;
				builder.handler = listener;
				BillingClient billingClientConfig = builder.build();

				mBillingClient = new BillingConnectionController(billingClientConfig);
				mBillingClient.startConnection(this);
			}
		} finally {
			mTasksMutex.writeLock().unlock();
		}
	}

	private void invokeDisconnect() {
		mTasksMutex.writeLock().lock();

		try {
			// Leaves a connection that is still being set up alone; afterwards mBillingClient is
			// null, as after a failed setup.
			if(!mIsConnecting && mBillingClient != null) {
				mBillingClient.endConnection();
				mBillingClient = null;
			}
		} finally {
			mTasksMutex.writeLock().unlock();
		}
	}

	/**
	 * Target of the delayed retry scheduled in onSkuDetailsResponse.
	 */
	private void invokeOnSkuDetailsResponse() {
		refreshInAppProductsList(mProductIDs);
	}

	private static void invokeConsumePurchase(String originalPurchase, String purchaseToken) {
		nativeConsumePurchaseCompleted(originalPurchase, purchaseToken, false);
	}

	private void invokeRequestPurchase(String productID) {
		// Result 1 is also what getResultFromBillingResponse gives for billing code 4, so an
		// unknown product is reported like an unavailable item.
		triggerPurchaseCompletedCallback(1, productID);
	}

	private void invokeShowProgressBar(int messageKey, DialogActionListener cancelRunnable) {
		// A key of 0 selects the generic please-wait message.
		int message = (messageKey != 0) ? messageKey : R.string.RemoteResources_PleaseWait;

		if (this.mProgressDialog == null) {
			// A close button is offered only when a cancel callback is given.
			String cancelLabel = (cancelRunnable != null) ? mActivity.getResources().getString(R.string.GenericUI_CloseWindow) : null;

			this.mProgressDialog = FeralCommonDialog.showProgress(0, mActivity, cancelRunnable, -1, null, mActivity.getResources().getString(R.string.RemoteResources_IAPProcessingTitle), mActivity.getGameString(message), cancelLabel, 1);
		} else {
			// Dialog already existing, set the new message
			this.mProgressDialog.updateText( mActivity.getGameString(message), null, -1, 0);
		}
	}

	private void invokeHideProgressBar() {
		if (this.mProgressDialog != null) {
			this.mProgressDialog.dismiss();
			this.mProgressDialog = null;
		}
	}

	private void invokeRemovePendingRequest(int requestType, RetryableTask requestToRemove) {
		mTasksMutex.writeLock().lock();

		try {
			if(mPendingRequests.containsKey(requestType)) {
				// Removing one request leaves the others of that type queued; the key goes only
				// when its list is empty.
				if(requestToRemove != null) {
					List<RetryableTask> listRequests = mPendingRequests.get(requestType);

					if (listRequests != null) {
						listRequests.remove(requestToRemove);
					}

					// Remove key when no more task is in this list
					if(listRequests == null || listRequests.isEmpty()) {
						mPendingRequests.remove(requestType);
					}
				} else {
					// No specific task to remove, remove everything for this request type
					mPendingRequests.remove(requestType);
				}
			}
		} finally {
			mTasksMutex.writeLock().unlock();
		}
	}

	private boolean hasPendingRequest(int requestType) {
		boolean bHasPendingRequest = false;
		// Holds the read lock only while checking the map, so several readers can check at once.
		mTasksMutex.readLock().lock();
		try {
			if(mPendingRequests.containsKey(requestType)) {
				List<RetryableTask> listPendingTask = mPendingRequests.get(requestType);
				if((listPendingTask != null && !listPendingTask.isEmpty())) {
					bHasPendingRequest = true;
				}
			}
		} finally {
			mTasksMutex.readLock().unlock();
		}

		return bHasPendingRequest;
	}

	void processPurchaseItems(BillingResult billingResult, List<FeralBillingClientAPI.Purchase> purchaseList, boolean saveBackground) {
		int response = billingResult.responseCode;

		boolean billingOk;
		String obfuscatedAccountId;

		if(purchaseList != null) {
			final List<FeralBillingClientAPI.Purchase> validPurchases = new ArrayList<>(purchaseList.size());

			// Codes 0 (OK) and 7 (already owned) both count as a successful delivery of owned
			// items.
			billingOk = (response == 0) || (response == 7);

			for (FeralBillingClientAPI.Purchase purchase : purchaseList) {
				String purchaseToken = purchase.getPurchaseToken();
				String productID = getPurchaseSkuID(purchase);

				obfuscatedAccountId = (purchase.getAccountIdentifiers() != null) ? purchase.getAccountIdentifiers().obfuscatedAccountId : null;

				// Purchases in any other state are skipped here, neither forwarded nor
				// acknowledged.
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

					if (purchase.isAcknowledged()) {
						// Purchase received or restored
						mPurchasedList.add(purchase);
						validPurchases.add(purchase);
					} else {
						// Purchase needs to be acknowledged first

						if(!mPendingAcknowledgedList.containsKey(purchaseToken)) {
							mPendingAcknowledgedList.put(purchaseToken, purchase);
							nativeAcknowledgePurchase(purchase);
						}
					}
				}
			}

			// Only acknowledged purchases reach native code as a success. For example, a list of
			// two unacknowledged purchases caches both for acknowledgement and then reports
			// (false, null, false).
			if (!validPurchases.isEmpty()) {
				nativeProcessPurchaseItems(billingOk, validPurchases.toArray(new FeralBillingClientAPI.Purchase[0]), saveBackground);
				return;
			}
		}

		nativeProcessPurchaseItems(false, null, false);
	}

	FeralBillingClientAPI.Purchase queryPurchaseItem(String purchaseToken) {
		// Expects a connected client; returns null when the query fails, returns nothing, or no
		// purchase matches the token.
		PurchaseResult queryResult = mBillingClient.queryPurchases();
		List<?> purchases = queryResult.purchases;

		if (queryResult.result.responseCode == 0 && purchases != null && !purchases.isEmpty()) {
			for (Object item : purchases) {
				FeralBillingClientAPI.Purchase purchase = (FeralBillingClientAPI.Purchase) item;
				if (purchase.getPurchaseToken().equals(purchaseToken)) {
					return purchase;
				}
			}
		}

		return null;
	}

	/**
	 * Maps billing response codes to game result codes. For example, 7 (already owned) gives 4,
	 * -1, 2 and 12 (connection problems) give 2, and any unlisted code gives 10.
	 */
	int getResultFromBillingResponse(int billingResult) {
		int gameResult;

		switch(billingResult) {
			case 0:
				gameResult = 0;
				break;
			case -2:
			case 5:
				gameResult = 7;
				break;
			case 3:
				gameResult = 8;
				break;
			case 1:
				gameResult = 3;
				break;
			case 4:
				gameResult = 1;
				break;
			case 7:
				gameResult = 4;
				break;
			case 8:
				gameResult = 5;
				break;
			case -1:
			case 12:
			case 2:
				gameResult = 2;
				break;
			default:
				gameResult = 10;
				break;
		}

		return gameResult;
	}

	void hideProgressBar() {
		// Posted even when no dialog is set yet: a show posted before it runs first, and
		// invokeHideProgressBar does nothing without a dialog.
		mActivity.queueOnUiThread(true, this::invokeHideProgressBar);
	}

	void showProgressBar(int messageKey, DialogActionListener cancelRunnable) {
		mActivity.queueOnUiThread(true, () -> invokeShowProgressBar(messageKey, cancelRunnable));
	}

	/**
	 * Runs on the runner thread under the write lock. With allowMultiple false, an existing key
	 * refuses the new request and productNotExistResponse runs if one is given; otherwise the
	 * request is appended and the queue is resumed.
	 */
	private void sendRequest(int requestType, boolean allowMultiple, RetryableTask requestTask, Runnable productNotExistResponse) {
		mTaskRunner.execute( () -> {
			boolean shouldAdd = true;

			mTasksMutex.writeLock().lock();
			try {
				if(!allowMultiple && mPendingRequests.containsKey(requestType)) {
					shouldAdd = false;
				} else {

					if(!mPendingRequests.containsKey(requestType)) {
						mPendingRequests.put(requestType, new LinkedList<>());
					}

					mPendingRequests.get(requestType).add(requestTask);
				}
			} finally {
				mTasksMutex.writeLock().unlock();
			}

			if(shouldAdd) {
				executePendingRequest();
			} else if(productNotExistResponse != null) {
				productNotExistResponse.run();
			}
		});
	}

	public void executePendingRequest() {

		// The same task object is created once and submitted again each time.
		if(mExecuteRequestTask == null) {
			mExecuteRequestTask = new BillingRequestPump(this);
		}

		mTaskRunner.execute(mExecuteRequestTask);
	}

	void triggerPurchaseCompletedCallback(int responseCode, String productID) {
		// Hide progress bar if no purchase is pending acknowledgement
		if (mPendingAcknowledgedList.isEmpty()) {
			hideProgressBar();
		}

		// Show notification if necessary
		if(responseCode != 6 && responseCode != 4 && responseCode != 3) {
			showPurchaseNotification(productID, responseCode == 0);
		}

		// Trigger callback
		nativeRequestPurchaseCompleted(responseCode, productID);
	}

	/**
	 * Asynchronous: the removal happens later, on the runner thread.
	 */
	public void removePendingRequest(int requestType, RetryableTask requestToRemove) {
		mTaskRunner.execute( () -> invokeRemovePendingRequest(requestType, requestToRemove) );
	}

	private boolean isProductIDKnown(String productID) {
		boolean known;
		synchronized (mProductIDs) {
			known = (mProductIDs.contains(productID.toLowerCase()));
		}

		return known;
	}

	String getPurchaseSkuID(FeralBillingClientAPI.Purchase purchase) {
		List<String> skuList;
		String skuID;

		skuList = purchase.getSkus();
		// Uses the first SKU, or "" when the purchase lists none.
		skuID = (!skuList.isEmpty()) ? skuList.get(0) : "";

		return skuID;
	}

	//---------------------------
	// Public API
	//---------------------------
	public void disconnect() {
		mTaskRunner.execute( this::invokeDisconnect );
	}

	/**
	 * Busy means a consume, purchase or acknowledge request is queued; refresh types do not count.
	 */
	public boolean isBusy() {
		mTasksMutex.readLock().lock();
		try {
			return hasPendingRequest(300) || hasPendingRequest(400) || hasPendingRequest(500);
		} finally {
			mTasksMutex.readLock().unlock();
		}
	}

	/**
	 * The queue is resumed only when going offline while a request waits on Play Services.
	 */
	public void setPlayServicesOffline(boolean isOffline) {
		mIsPlayServicesOffline = isOffline;

		if(mIsPlayServicesOffline) {
			if(mIsWaitingPlayServices) {
				executePendingRequest();
			}
		}
	}

	/**
	 * Returns the time of the first recorded purchase that lists the ID, or -1 if there is none.
	 */
	public long getPurchaseTime(String productID)
	{
		for(FeralBillingClientAPI.Purchase purchase: mPurchasedList) {
			if(purchase.getSkus().contains(productID.toLowerCase())) {
				return purchase.getPurchaseTime();
			}
		}
		return -1;
	}

	public void onPlayServicesConnected() {
		if(mIsWaitingPlayServices) {

			final FeralGooglePlayServices activePlayServices = mGooglePlayServices;

			Player currentPlayer;
			String currentPlayerID;

			// Reads the player into currentPlayer as part of the condition, so a connection with
			// no player counts as no ID.
			if (activePlayServices.isConnected() && (currentPlayer = activePlayServices.playerInfo.currentPlayer) != null) {
				currentPlayerID = currentPlayer.getPlayerId();
			} else {
				currentPlayerID = null;
			}

			if(currentPlayerID != null) {
				// Resuming happens only once a player ID is known.
				mSignInPrompted = false; // Always reset at connect
				executePendingRequest();
			}
		}
	}

	//---------------------------
	// Events
	//---------------------------
	public void onPendingPurchasesClose(String purchaseToken) {
		// Stops two close events from reporting and clearing the same purchase.
		synchronized (mPurchaseUpdateMutex) {

			if (mCurrentPurchaseTimer != null) {
				mCurrentPurchaseTimer.cancel();
				mCurrentPurchaseTimer = null;
			}

			if (mCurrentPurchaseRequest != null) {

				final FeralBillingClientAPI.Purchase resultingPurchase = queryPurchaseItem(purchaseToken);
				int responseCode = 10; // Error by default

				// A purchase found in any defined state is reported as 6 and polled in the
				// background; one not found ends as error 10.
				if (resultingPurchase != null && resultingPurchase.getPurchaseState() != Purchase.PurchaseState.UNSPECIFIED_STATE) {
					// Purchase still to be confirmed, keep tracking it in background.
					responseCode = 6;
					startBackgroundPurchasesUpdate(resultingPurchase);
				}

				triggerPurchaseCompletedCallback(responseCode, mCurrentPurchaseSKU);
				// Removes only this flow's request and then resumes the queue, so the next
				// purchase can start.
				removePendingRequest(400, mCurrentPurchaseRequest);

				mCurrentPurchaseRequest = null;
				mCurrentPurchaseSKU = null;

				executePendingRequest();
			}
		}
	}

	//----------------------------------------
	// Callbacks
	//----------------------------------------
	private void startBackgroundPurchasesUpdate(FeralBillingClientAPI.Purchase purchaseToTrack) {
		mTaskRunner.execute( () -> invokeStartBackgroundPurchasesUpdate(purchaseToTrack) );
	}

	private void invokeStartBackgroundPurchasesUpdate(FeralBillingClientAPI.Purchase purchaseToTrack) {
		// The poller is created only once; later purchases join the list it was started with.
		mBgPendingPurchasesList.add(purchaseToTrack);

		if(mBgPendingPurchasesTask == null) {
			mBgPendingPurchasesTask = mTaskRunner.schedule(new PendingPurchasesPoller(this, 4), PENDING_BG_TIMER_REPEAT_SECOND, PENDING_BG_TIMER_REPEAT_SECOND, TimeUnit.SECONDS);
		}
	}

	//----------------------------------------
	// Native methods
	//----------------------------------------
	private static native void nativeProductDetails(FeralBillingClientAPI.SkuDetails[] details);
	/**
	 * Implemented in native game code; results leave this class through these calls.
	 */
	private static native void nativeAcknowledgePurchase(FeralBillingClientAPI.Purchase originalPurchase);
	public static native void nativeConsumePurchaseCompleted(String originalPurchase, String purchaseToken, boolean success);
	/**
	 * isRestore receives the saveBackground flag from processPurchaseItems.
	 */
	private static native void nativeProcessPurchaseItems(boolean success, FeralBillingClientAPI.Purchase[] purchaseList, boolean isRestore);
	private static native void nativeRequestPurchaseCompleted(int error, String productID);
	static native void nativeSetObfuscatedAccountID(String obfuscatedAccountID);
}
