/*
 * Drains the billing services' pending requests, a sorted map of task lists, once an account id
 * and a ready billing client exist. The whole pass holds the read lock of mTasksMutex and sets
 * mIsExecutingRequests, so an overlapping run finds the flag set and does nothing. Without an
 * account id it starts a silent sign-in and stops, unless Play services are marked offline.
 * Without a ready client it asks for a connection instead of running tasks.
 */
package com.belrebex.framework;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.LinkedList;

public final class BillingRequestPump implements Runnable {
    public final FeralGoogleBillingServices billingServices;

    public BillingRequestPump(FeralGoogleBillingServices billingServices) {
        this.billingServices = billingServices;
    }

    @Override
    public final void run() {
        billingServices.mTasksMutex.readLock().lock();
        try {
            if (!billingServices.mIsExecutingRequests && !billingServices.mPendingRequests.isEmpty()) {
                billingServices.mIsExecutingRequests = true;
                FeralGooglePlayServices feralGooglePlayServices = billingServices.mGooglePlayServices;
                boolean isConnected = feralGooglePlayServices.isConnected();
                String accountId = null;
                if (isConnected) {
                    GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(feralGooglePlayServices.signInHelper.services.activity);
                    if (lastSignedInAccount != null) {
                        accountId = lastSignedInAccount.getId();
                    }
                }
                billingServices.mIsWaitingPlayServices = accountId == null;
                if (accountId != null) {
                    // Only the hash of the account id is kept and passed to native code; the plain
                    // id is not stored.
                    billingServices.mObfuscatedAccountID = billingServices.mActivity.getCipher().hashMD5(accountId.getBytes());
                    FeralGoogleBillingServices.nativeSetObfuscatedAccountID(billingServices.mObfuscatedAccountID);
                }
                if (billingServices.mIsWaitingPlayServices && !billingServices.mIsPlayServicesOffline) {
                    billingServices.mGooglePlayServices.signInHelper.signIn(false);
                    // Clearing the flag before returning lets a later run start a new pass, with
                    // the queue left as it was.
                    billingServices.mIsExecutingRequests = false;
                    return;
                }
                if (billingServices.mBillingClient != null && billingServices.mBillingClient.billingClient.isReady()) {
                    // Stops at the first task that still has to be retried later
                    boolean blocked = false;
                    Object requestKey = null;
                    // Keys are taken with firstKey on each pass of the loop, so lists drain in
                    // ascending key order. A key is dropped only once its list is empty or null.
                    while (!billingServices.mPendingRequests.isEmpty() && !blocked) {
                        requestKey = billingServices.mPendingRequests.firstKey();
                        LinkedList requests = (LinkedList) billingServices.mPendingRequests.get(requestKey);
                        if (requests != null) {
                            while (!requests.isEmpty() && !blocked) {
                                RetryableTask retryableTask = (RetryableTask) requests.getFirst();
                                // A task already marked done at the head counts as blocked, so it
                                // holds back its list and every later key until its done flag is
                                // reset.
                                if (retryableTask.done) {
                                    blocked = true;
                                } else {
                                    try {
                                        // attempt returning false marks the task done and leaves
                                        // it at the head; returning true removes it and moves on
                                        // to the next task.
                                        blocked = !retryableTask.attempt();
                                        retryableTask.done = blocked;
                                        if (!retryableTask.done) {
                                            requests.removeFirst();
                                        }
                                    } catch (Exception e) {
                                        // A task that throws is dropped rather than retried, and
                                        // the loop carries on with the next task.
                                        requests.removeFirst();
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        if (!blocked) {
                            // The read lock is released before the write lock is taken and retaken
                            // before the write lock is released, so the finally block still has a
                            // read hold to release.
                            billingServices.mTasksMutex.readLock().unlock();
                            billingServices.mTasksMutex.writeLock().lock();
                            billingServices.mPendingRequests.remove(requestKey);
                            billingServices.mTasksMutex.readLock().lock();
                            billingServices.mTasksMutex.writeLock().unlock();
                        }
                    }
                    billingServices.mIsExecutingRequests = false;
                    return;
                }
                // Reached when the billing client is missing or not ready; no task runs on this
                // pass.
                billingServices.connectBillingClient();
                billingServices.mIsExecutingRequests = false;
            }
        } finally {
            billingServices.mTasksMutex.readLock().unlock();
        }
    }
}
