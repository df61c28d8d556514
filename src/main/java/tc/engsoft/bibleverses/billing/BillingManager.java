/*
 * Connects to Google Play Billing, runs purchase, consume and SKU-detail requests, and records
 * which in-app items the user owns as encrypted strings in the PREF_SETTINGS shared preferences.
 * The constructor builds a BillingClient with this object as its purchases listener and starts a
 * connection; on an OK setup it notifies the BillingUpdatesListener and then queries existing
 * in-app purchases. Requests go through executeServiceRequest, which runs them at once when
 * connected or reconnects first. Purchase updates flow from onPurchasesUpdated into
 * handlePurchase, which checks each signature, stores per-SKU state and acknowledges new
 * purchases, while onQueryPurchasesFinished rebuilds the stored state from a full purchase list.
 * Stored values are AES-encrypted with a key derived by PBKDF2 from a fixed password string and a
 * per-value random salt.
 */
package tc.engsoft.bibleverses.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Handles all the interactions with Play Store (via Billing library), maintain connection to
 * it through BillingClient and cache temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Shared callback passed to every acknowledgePurchase call in handlePurchase and
     * onQueryPurchasesFinished; its body leaves the BillingResult unread, so acknowledgement
     * outcomes are not passed on to the BillingUpdatesListener.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    };
    /**
     * A reference to BillingClient
     **/
    private BillingClient mBillingClient;
    /**
     * True if billing service is connected now.
     */
    private boolean mIsServiceConnected;
    /**
     * Receives setup, consume and purchase-list callbacks; it is set once in the constructor and
     * used without a null check, so callers must pass a real listener.
     */
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Activity used to build the client and launch billing flows, and, through getContext, to open
     * the PREF_SETTINGS preferences.
     */
    private final Activity mActivity;
    /**
     * Purchases that passed the signature check in handlePurchase; it grows across
     * onPurchasesUpdated calls and is emptied only at the end of onQueryPurchasesFinished, so the
     * list sent to the listener can hold purchases from earlier updates too.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Tokens already handed to consumeAsync; created lazily on first use and never shrunk here, so
     * each token is sent for consumption at most once per manager instance.
     */
    private Set<String> mTokensToBeConsumed;
    /**
     * Holds the code from the latest setup callback; stays -1 until the first
     * onBillingSetupFinished, and is written after the success action runs, so that action still
     * sees the previous value.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    // SECURITY
    private static final SecureRandom random = new SecureRandom();
    // Default value of mBillingClientResponseCode until BillingManager was not yet initialized
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;
    private static final String TAG = "BillingManager";
    // A key containing "CONSTRUCT_YOUR" makes signature verification throw an error
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhtsyM0KW9e7tf3a31w77ufokvnrki+aEi1rbJ56/gVkQM8GaDvFNbqgVbFoy9rF+OUwvJYdGsHEGQXD+SJDmVljJZoLZ0OYp8/n0x2rMCHCQe0pE3pYtzfCazenE3Ka1ZgigvGpNmFBt9myPfvA3ac2sKCTDWCJDrTmPdjMRGfub2jmwaRRH+21jS4Gkfbp0m0VE6IaS16l2lSYcBtpoEkz5k9KD9TYUyxo6F1nzZ+GKZqpRXPWGJYWhNAYNtICYQgEcRjlP2XTzadqgTu7jQ0U8aj/V3GVB7CWzav3atyk1YE6qwOkXhCETapFXxdE5JreulSY+oq1qbWzd7O/4yQIDAQAB";
    /*****************
     * SECURITY
     ***********************/
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    /**
     * Key derivation uses PBKDF2 with HMAC-SHA1; encrypt and decrypt must share this algorithm,
     * the iteration count and the key length, or stored values can no longer be read back.
     */
    private static final String PBKDF2_DERIVATION_ALGORITHM =
            "PBKDF2WithHmacSHA1";
    /**
     * Salt length in bytes; 32 bytes encode to 44 Base64 characters, the first field of every
     * value encrypt produces.
     */
    private static final int PKCS5_SALT_LENGTH = 32;
    /**
     * PBKDF2 rounds per derived key; every encrypt and decrypt call pays this cost because the key
     * is derived afresh from a new or stored salt.
     */
    private static final int ITERATION_COUNT = 1000;
    /**
     * Derived key size in bits, giving a 32-byte key and therefore AES-256.
     */
    private static final int KEY_LENGTH = 256;
    /**
     * Separator between the Base64 fields; it is not in the Base64 alphabet, so it cannot occur
     * inside a field and splitting on it is unambiguous.
     */
    private static final String DELIMITER = "]";

    /**
     * Listener to the updates that happen when purchases list was updated.
     */
    public interface BillingUpdatesListener {
        /**
         * Called from the constructor's setup action once the connection is up, before existing
         * purchases are queried.
         */
        void onBillingClientSetupFinished();

        /**
         * Receives the purchase token and the raw BillingClient response code from consumeAsync's
         * callback, whether the consume succeeded or not.
         */
        void onConsumeFinished(String token, int result);

        /**
         * Receives the manager's own mPurchases list, not a copy, after each update whose response
         * code is OK.
         */
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    /**
     * Listener for the Billing client state to become connected.
     */
    public interface ServiceConnectedListener {
        void onServiceConnected(int resultCode);
    }

    /**
     * Creates the client and starts connecting immediately; the listener must be ready to receive
     * callbacks as soon as the connection succeeds, which may happen after this constructor
     * returns.
     */
    public BillingManager(Activity activity, BillingUpdatesListener billingUpdatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = billingUpdatesListener;

        // enablePendingPurchases lets the library deliver PENDING purchases, which handlePurchase
        // stores as pending markers; setListener(this) routes every purchase update to
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable() {
            // Runs only if setup returns OK; startServiceConnection sets mIsServiceConnected
            // before calling this, so queryPurchases below runs directly instead of opening a
            // second connection.
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                mBillingUpdatesListener.onBillingClientSetupFinished();
                // Querying existing purchases
                queryPurchases();
            }
        });
    }

    /**
     * Handles updated purchases and reports the list of valid purchases to the listener
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Any non-OK code, such as a cancelled purchase, leaves stored state and mPurchases
        // untouched and sends no callback.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Each purchase is verified and recorded in turn; one that fails its signature check
            // is skipped without affecting the others in the list.
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            // Passes the accumulated list, which may also hold purchases from earlier updates
            // because mPurchases is not cleared here.
            mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
        }
    }

    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(final SkuDetails details, final String payLoad) {
        // Delegates with null old SKUs, meaning a plain purchase that replaces nothing.
        initiatePurchaseFlow(details, null, payLoad);
    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void initiatePurchaseFlow(final SkuDetails skuDetails, final ArrayList<String> oldSkus, final String payload) {
        // If the service is disconnected this waits for a reconnect; the flow is launched only if
        // that setup returns OK, and is silently dropped otherwise.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // setOldSkus names SKUs being replaced, as in a subscription change; null leaves
                // the flow as a plain purchase.
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setOldSkus(oldSkus).build();
                // The outcome arrives later through onPurchasesUpdated rather than from this call.
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        });
    }

    public Context getContext() {
        // Returns the Activity as a Context; handlePurchase and onQueryPurchasesFinished use it to
        // open the PREF_SETTINGS preferences.
        return mActivity;
    }

    /**
     * Clear the resources
     */
    public void destroy() {
        // Ends the connection only when the client reports ready; a client that never connected is
        // left as is, and mBillingClient becomes null only in this branch.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            // With the client null, a query result that arrives afterwards makes
            // onQueryPurchasesFinished return before touching preferences.
            mBillingClient = null;
        }
    }

    /**
     * Queries SKU details and passes the result to the given listener
     */
    public void querySkuDetailsAsync(final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Builds the query from the caller's SKU ids and item type, such as
                // BillingClient.SkuType.INAPP.
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                // Runs through executeServiceRequest, so the query waits for a reconnect when
                // needed and is not sent if that setup fails.
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                // Forwards the result and the detail list unchanged to the
                                // caller's listener.
                                listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                            }
                        });
            }
        });
    }

    /**
     * Consumes the purchase with the given token, once per token
     */
    public void consumeAsync(final String purchaseToken) {
        // If this token is already scheduled to be consumed, nothing more to do
        if (mTokensToBeConsumed == null) {
            // The first call creates the set, so the duplicate check below only applies once
            // something has been queued.
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            // A token seen before is ignored, even if its earlier consume failed, because tokens
            // are never removed from the set.
            return;
        }
        // Recorded before the request is sent, so a second call for the same token that arrives
        // before the consume finishes is also dropped.
        mTokensToBeConsumed.add(purchaseToken);

        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                // Reports the token and raw response code; deciding between success and failure is
                // left to the listener.
                mBillingUpdatesListener.onConsumeFinished(token, billingResult.getResponseCode());
            }
        };

        // If reconnection fails the consume never runs, yet the token stays in the set, so later
        // calls for it return early.
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        });
    }

    /**
     * Returns the value Billing client response code or BILLING_MANAGER_NOT_INITIALIZED if the
     * client connection response was not received yet.
     */
    public int getBillingClientResponseCode() {
        // Compare the result against BILLING_MANAGER_NOT_INITIALIZED to tell whether any setup
        // result has arrived yet.
        return mBillingClientResponseCode;
    }

    /**
     * Handles the purchase
     * <p>Note: Notice that for each purchase, we check if signature is valid on the client.
     * See {@link #verifyValidSignature(String, String)}
     * </p>
     *
     * @param purchase Purchase to be handled
     */
    private void handlePurchase(Purchase purchase) {
        // Purchases failing the signature check are dropped before anything is stored or added to
        // mPurchases; verifyValidSignature throws instead if the embedded key contains the
        // placeholder marker.
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            return;
        }

        // Added even for SKUs not handled below, in which case no preference is written for it.
        mPurchases.add(purchase);
        // Each SKU owns a Purchased key and a PurchasedPending key, each holding either an empty
        // string or an encrypted marker string.
        final SharedPreferences prefs = getContext().getSharedPreferences("PREF_SETTINGS", Context.MODE_PRIVATE);
        // One editor is reused for the whole method; each commit writes everything staged so far
        // synchronously.
        SharedPreferences.Editor editor = prefs.edit();

        // First pass per SKU: if a pending marker exists, decrypt it and, when it reads pending!,
        // write a fresh pending marker to the Purchased key; with no pending marker, clear the
        // Purchased key. The state-based pass further down may overwrite this value.
        if (purchase.getSku().equals("ads")) {
            // An empty string means no marker; any non-empty value must be a three-field encrypted
            // string, otherwise decrypt throws and this update stops with an exception.
            if (!prefs.getString("isPremiumPurchasedPending", "").equals("")) {
                // Decryption is needed to compare because each encrypt call uses a new random salt
                // and IV, so two encryptions of the same text never match as stored strings.
                String isPremiumPurchasedPending = decrypt(prefs.getString("isPremiumPurchasedPending", ""), "thisispassword");
                if (isPremiumPurchasedPending.equals("pending!")) {
                    // Stores a new encryption of pending!, not a copy of the pending value; the
                    // two strings differ but decrypt to the same text.
                    editor.putString("isPremiumPurchased", encrypt("pending!", "thisispassword"));
                }
            } else {
                editor.putString("isPremiumPurchased", "");
            }
            editor.commit();
        }

        // Same two-step rule as ads, applied to the tab1 keys; the tab2 to tab11 and fronttab1 to
        // fronttab4 blocks repeat it with their own keys.
        if (purchase.getSku().equals("tab1")) {
            if (!prefs.getString("isTab1PurchasedPending", "").equals("")) {
                String isTab1PurchasedPending = decrypt(prefs.getString("isTab1PurchasedPending", ""), "thisispassword");
                if (isTab1PurchasedPending.equals("pending!")) {
                    editor.putString("isTab1Purchased", encrypt("pending!", "thisispassword"));
                }
            } else {
                editor.putString("isTab1Purchased", "");
            }
            editor.commit();
        }
        if (purchase.getSku().equals("tab2")) {
            if (!prefs.getString("isTab2PurchasedPending", "").equals("")) {
                String isTab2PurchasedPending = decrypt(prefs.getString("isTab2PurchasedPending", ""), "thisispassword");
                if (isTab2PurchasedPending.equals("pending!")) {
                    editor.putString("isTab2Purchased", encrypt("pending!", "thisispassword"));
                }
            } else {
                editor.putString("isTab2Purchased", "");
            }
            editor.commit();
        }
        if (purchase.getSku().equals("tab3")) {
            if (!prefs.getString("isTab3PurchasedPending", "").equals("")) {
                String isTab3PurchasedPending = decrypt(prefs.getString("isTab3PurchasedPending", ""), "thisispassword");
                if (isTab3PurchasedPending.equals("pending!")) {
                    editor.putString("isTab3Purchased", encrypt("pending!", "thisispassword"));
                }
            } else {
                editor.putString("isTab3Purchased", "");
            }
            editor.commit();
        }
        if (purchase.getSku().equals("tab4")) {
            if (!prefs.getString("isTab4PurchasedPending", "").equals("")) {
                String isTab4PurchasedPending = decrypt(prefs.getString("isTab4PurchasedPending", ""), "thisispassword");
                if (isTab4PurchasedPending.equals("pending!")) {
                    editor.putString("isTab4Purchased", encrypt("pending!", "thisispassword"));
                }
            } else {
                editor.putString("isTab4Purchased", "");
            }
            editor.commit();
        }
        if (purchase.getSku().equals("tab5")) {
            if (!prefs.getString("isTab5PurchasedPending", "").equals("")) {
                String isTab5PurchasedPending = decrypt(prefs.getString("isTab5PurchasedPending", ""), "thisispassword");
                if (isTab5PurchasedPending.equals("pending!")) {
                    editor.putString("isTab5Purchased", encrypt("pending!", "thisispassword"));
                }
            } else {
                editor.putString("isTab5Purchased", "");
            }
            editor.commit();
        }
        if (purchase.getSku().equals("tab6")) {
            if (!prefs.getString("isTab6PurchasedPending", "").equals("")) {
                String isTab6PurchasedPending = decrypt(prefs.getString("isTab6PurchasedPending", ""), "thisispassword");
                if (isTab6PurchasedPending.equals("pending!")) {
                    editor.putString("isTab6Purchased", encrypt("pending!", "thisispassword"));
                }
            } else {
                editor.putString("isTab6Purchased", "");
            }
            editor.commit();
        }
        if (purchase.getSku().equals("tab7")) {
            if (!prefs.getString("isTab7PurchasedPending", "").equals("")) {
                String isTab7PurchasedPending = decrypt(prefs.getString("isTab7PurchasedPending", ""), "thisispassword");
                if (isTab7PurchasedPending.equals("pending!")) {
                    editor.putString("isTab7Purchased", encrypt("pending!", "thisispassword"));
                }
            } else {
                editor.putString("isTab7Purchased", "");
            }
            editor.commit();
        }
        if (purchase.getSku().equals("tab8")) {
            if (!prefs.getString("isTab8PurchasedPending", "").equals("")) {
                String isTab8PurchasedPending = decrypt(prefs.getString("isTab8PurchasedPending", ""), "thisispassword");
                if (isTab8PurchasedPending.equals("pending!")) {
                    editor.putString("isTab8Purchased", encrypt("pending!", "thisispassword"));
                }
            } else {
                editor.putString("isTab8Purchased", "");
            }
            editor.commit();
        }

        if (purchase.getSku().equals("tab9")) {
            if (!prefs.getString("isTab9PurchasedPending", "").equals("")) {
                String isTab9PurchasedPending = decrypt(prefs.getString("isTab9PurchasedPending", ""), "thisispassword");
                if (isTab9PurchasedPending.equals("pending!")) {
                    editor.putString("isTab9Purchased", encrypt("pending!", "thisispassword"));
                }
            } else {
                editor.putString("isTab9Purchased", "");
            }
            editor.commit();
        }

        if (purchase.getSku().equals("tab10")) {
            if (!prefs.getString("isTab10PurchasedPending", "").equals("")) {
                String isTab10PurchasedPending = decrypt(prefs.getString("isTab10PurchasedPending", ""), "thisispassword");
                if (isTab10PurchasedPending.equals("pending!")) {
                    editor.putString("isTab10Purchased", encrypt("pending!", "thisispassword"));
                }
            } else {
                editor.putString("isTab10Purchased", "");
            }
            editor.commit();
        }

        // equals is exact and case-sensitive, so the SKU tab11 runs only this block and never the
        // tab1 block above.
        if (purchase.getSku().equals("tab11")) {
            if (!prefs.getString("isTab11PurchasedPending", "").equals("")) {
                String isTab11PurchasedPending = decrypt(prefs.getString("isTab11PurchasedPending", ""), "thisispassword");
                if (isTab11PurchasedPending.equals("pending!")) {
                    editor.putString("isTab11Purchased", encrypt("pending!", "thisispassword"));
                }
            } else {
                editor.putString("isTab11Purchased", "");
            }
            editor.commit();
        }

        // Front tab SKUs map to keys with a FrontTab prefix, for example fronttab1 to
        // isFrontTab1Purchased and isFrontTab1PurchasedPending.
        if (purchase.getSku().equals("fronttab1")) {
            if (!prefs.getString("isFrontTab1PurchasedPending", "").equals("")) {
                String isFrontTab1PurchasedPending = decrypt(prefs.getString("isFrontTab1PurchasedPending", ""), "thisispassword");
                if (isFrontTab1PurchasedPending.equals("pending!")) {
                    editor.putString("isFrontTab1Purchased", encrypt("pending!", "thisispassword"));
                }
            } else {
                editor.putString("isFrontTab1Purchased", "");
            }
            editor.commit();
        }
        if (purchase.getSku().equals("fronttab2")) {
            if (!prefs.getString("isFrontTab2PurchasedPending", "").equals("")) {
                String isFrontTab2PurchasedPending = decrypt(prefs.getString("isFrontTab2PurchasedPending", ""), "thisispassword");
                if (isFrontTab2PurchasedPending.equals("pending!")) {
                    editor.putString("isFrontTab2Purchased", encrypt("pending!", "thisispassword"));
                }
            } else {
                editor.putString("isFrontTab2Purchased", "");
            }
            editor.commit();
        }
        if (purchase.getSku().equals("fronttab3")) {
            if (!prefs.getString("isFrontTab3PurchasedPending", "").equals("")) {
                String isFrontTab3PurchasedPending = decrypt(prefs.getString("isFrontTab3PurchasedPending", ""), "thisispassword");
                if (isFrontTab3PurchasedPending.equals("pending!")) {
                    editor.putString("isFrontTab3Purchased", encrypt("pending!", "thisispassword"));
                }
            } else {
                editor.putString("isFrontTab3Purchased", "");
            }
            editor.commit();
        }
        if (purchase.getSku().equals("fronttab4")) {
            if (!prefs.getString("isFrontTab4PurchasedPending", "").equals("")) {
                String isFrontTab4PurchasedPending = decrypt(prefs.getString("isFrontTab4PurchasedPending", ""), "thisispassword");
                if (isFrontTab4PurchasedPending.equals("pending!")) {
                    editor.putString("isFrontTab4Purchased", encrypt("pending!", "thisispassword"));
                }
            } else {
                editor.putString("isFrontTab4Purchased", "");
            }
            editor.commit();
        }

        // Second pass by purchase state: PURCHASED stores the owned marker and clears the pending
        // key, PENDING stores pending markers in both keys, and any other state keeps only the
        // first-pass result.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (purchase.getSku().equals("ads")) {
                // Stores an encryption of You are Premium!; readers must decrypt and compare text,
                // since the stored ciphertext changes on every write.
                editor.putString("isPremiumPurchased", encrypt("You are Premium!", "thisispassword"));
                // Emptying the pending key means a later first pass for ads clears
                // isPremiumPurchased, after which this branch sets it again if the purchase is
                // still PURCHASED.
                editor.putString("isPremiumPurchasedPending", "");
                editor.commit();
                // Acknowledgement is sent only for PURCHASED items not yet acknowledged; it is
                // asynchronous and its result goes to acknowledgePurchaseResponseListener.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // Called on mBillingClient directly rather than through executeServiceRequest,
                    // so this path relies on the client still being set.
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }
            if (purchase.getSku().equals("tab1")) {
                editor.putString("isTab1Purchased", encrypt("You are Tab1!", "thisispassword"));
                editor.putString("isTab1PurchasedPending", "");
                editor.commit();
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }

            if (purchase.getSku().equals("tab2")) {
                editor.putString("isTab2Purchased", encrypt("You are Tab2!", "thisispassword"));
                editor.putString("isTab2PurchasedPending", "");
                editor.commit();
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }

            // Example for tab3: arriving PENDING, the first pass finds no pending key and clears
            // isTab3Purchased, then the PENDING branch writes pending markers to both keys.
            // Arriving later as PURCHASED, the first pass rewrites a pending marker, then this
            // block overwrites it with You are Tab3! and empties isTab3PurchasedPending.
            if (purchase.getSku().equals("tab3")) {
                editor.putString("isTab3Purchased", encrypt("You are Tab3!", "thisispassword"));
                editor.putString("isTab3PurchasedPending", "");
                editor.commit();
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }

            if (purchase.getSku().equals("tab4")) {
                editor.putString("isTab4Purchased", encrypt("You are Tab4!", "thisispassword"));
                editor.putString("isTab4PurchasedPending", "");
                editor.commit();
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }

            if (purchase.getSku().equals("tab5")) {
                editor.putString("isTab5Purchased", encrypt("You are Tab5!", "thisispassword"));
                editor.putString("isTab5PurchasedPending", "");
                editor.commit();
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }

            if (purchase.getSku().equals("tab6")) {
                editor.putString("isTab6Purchased", encrypt("You are Tab6!", "thisispassword"));
                editor.putString("isTab6PurchasedPending", "");
                editor.commit();
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }

            if (purchase.getSku().equals("tab7")) {
                editor.putString("isTab7Purchased", encrypt("You are Tab7!", "thisispassword"));
                editor.putString("isTab7PurchasedPending", "");
                editor.commit();
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }

            if (purchase.getSku().equals("tab8")) {
                editor.putString("isTab8Purchased", encrypt("You are Tab8!", "thisispassword"));
                editor.putString("isTab8PurchasedPending", "");
                editor.commit();
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }

            if (purchase.getSku().equals("tab9")) {
                editor.putString("isTab9Purchased", encrypt("You are Tab9!", "thisispassword"));
                editor.putString("isTab9PurchasedPending", "");
                editor.commit();
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }

            if (purchase.getSku().equals("tab10")) {
                editor.putString("isTab10Purchased", encrypt("You are Tab10!", "thisispassword"));
                editor.putString("isTab10PurchasedPending", "");
                editor.commit();
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }

            if (purchase.getSku().equals("tab11")) {
                editor.putString("isTab11Purchased", encrypt("You are Tab11!", "thisispassword"));
                editor.putString("isTab11PurchasedPending", "");
                editor.commit();
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }

            if (purchase.getSku().equals("fronttab1")) {
                editor.putString("isFrontTab1Purchased", encrypt("You are FrontTab1!", "thisispassword"));
                editor.putString("isFrontTab1PurchasedPending", "");
                editor.commit();
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }

            if (purchase.getSku().equals("fronttab2")) {
                editor.putString("isFrontTab2Purchased", encrypt("You are FrontTab2!", "thisispassword"));
                editor.putString("isFrontTab2PurchasedPending", "");
                editor.commit();
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }

            if (purchase.getSku().equals("fronttab3")) {
                editor.putString("isFrontTab3Purchased", encrypt("You are FrontTab3!", "thisispassword"));
                editor.putString("isFrontTab3PurchasedPending", "");
                editor.commit();
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }

            if (purchase.getSku().equals("fronttab4")) {
                editor.putString("isFrontTab4Purchased", encrypt("You are FrontTab4!", "thisispassword"));
                editor.putString("isFrontTab4PurchasedPending", "");
                editor.commit();
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // Pending purchases write the pending marker to both keys, so the next first pass for
            // this SKU finds the pending key set and keeps the Purchased key at pending.
            if (purchase.getSku().equals("ads")) {
                editor.putString("isPremiumPurchased", encrypt("pending!", "thisispassword"));
                editor.putString("isPremiumPurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
            }
            // Mirrors the ads rule for tab1; each following block does the same for its own SKU's
            // two keys.
            if (purchase.getSku().equals("tab1")) {
                editor.putString("isTab1Purchased", encrypt("pending!", "thisispassword"));
                editor.putString("isTab1PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
            }
            if (purchase.getSku().equals("tab2")) {
                editor.putString("isTab2Purchased", encrypt("pending!", "thisispassword"));
                editor.putString("isTab2PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
            }
            if (purchase.getSku().equals("tab3")) {
                editor.putString("isTab3Purchased", encrypt("pending!", "thisispassword"));
                editor.putString("isTab3PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
            }
            if (purchase.getSku().equals("tab4")) {
                editor.putString("isTab4Purchased", encrypt("pending!", "thisispassword"));
                editor.putString("isTab4PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
            }
            if (purchase.getSku().equals("tab5")) {
                editor.putString("isTab5Purchased", encrypt("pending!", "thisispassword"));
                editor.putString("isTab5PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
            }
            if (purchase.getSku().equals("tab6")) {
                editor.putString("isTab6Purchased", encrypt("pending!", "thisispassword"));
                editor.putString("isTab6PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
            }
            if (purchase.getSku().equals("tab7")) {
                editor.putString("isTab7Purchased", encrypt("pending!", "thisispassword"));
                editor.putString("isTab7PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
            }
            if (purchase.getSku().equals("tab8")) {
                editor.putString("isTab8Purchased", encrypt("pending!", "thisispassword"));
                editor.putString("isTab8PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
            }
            if (purchase.getSku().equals("tab9")) {
                editor.putString("isTab9Purchased", encrypt("pending!", "thisispassword"));
                editor.putString("isTab9PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
            }
            if (purchase.getSku().equals("tab10")) {
                editor.putString("isTab10Purchased", encrypt("pending!", "thisispassword"));
                editor.putString("isTab10PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
            }
            if (purchase.getSku().equals("tab11")) {
                editor.putString("isTab11Purchased", encrypt("pending!", "thisispassword"));
                editor.putString("isTab11PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
            }
            if (purchase.getSku().equals("fronttab1")) {
                editor.putString("isFrontTab1Purchased", encrypt("pending!", "thisispassword"));
                editor.putString("isFrontTab1PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
            }
            if (purchase.getSku().equals("fronttab2")) {
                editor.putString("isFrontTab2Purchased", encrypt("pending!", "thisispassword"));
                editor.putString("isFrontTab2PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
            }
            if (purchase.getSku().equals("fronttab3")) {
                editor.putString("isFrontTab3Purchased", encrypt("pending!", "thisispassword"));
                editor.putString("isFrontTab3PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
            }
            if (purchase.getSku().equals("fronttab4")) {
                editor.putString("isFrontTab4Purchased", encrypt("pending!", "thisispassword"));
                editor.putString("isFrontTab4PurchasedPending", encrypt("pending!", "thisispassword"));
                editor.commit();
            }
        }
    }

    /**
     * Rebuilds stored ownership from a full query result: clears every Purchased key, re-marks
     * each listed SKU by its state, acknowledges unacknowledged purchases, and finally empties
     * mPurchases.
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {

            return;
        }

        // Reset the stored purchase states, then restore them from the list of purchases
        List<Purchase> purchases = result.getPurchasesList();

        // Same preferences file and key names as handlePurchase, so both paths read and overwrite
        // each other's values.
        final SharedPreferences prefs = getContext().getSharedPreferences("PREF_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // All sixteen Purchased keys are emptied and committed first, so an item missing from the
        // result reads as not owned; the PurchasedPending keys are left as they were.
        editor.putString("isPremiumPurchased", "");
        editor.putString("isTab1Purchased", "");
        editor.putString("isTab2Purchased", "");
        editor.putString("isTab3Purchased", "");
        editor.putString("isTab4Purchased", "");
        editor.putString("isTab5Purchased", "");
        editor.putString("isTab6Purchased", "");
        editor.putString("isTab7Purchased", "");
        editor.putString("isTab8Purchased", "");
        editor.putString("isTab9Purchased", "");
        editor.putString("isTab10Purchased", "");
        editor.putString("isTab11Purchased", "");
        editor.putString("isFrontTab1Purchased", "");
        editor.putString("isFrontTab2Purchased", "");
        editor.putString("isFrontTab3Purchased", "");
        editor.putString("isFrontTab4Purchased", "");
        editor.commit();

        // Walks the list in order; when a SKU appears more than once, the last PURCHASED or
        // PENDING entry for it decides the stored value.
        for (Purchase purchase : purchases) {

            // SKUs matching no case are skipped, as the switch has no default branch.
            switch (purchase.getSku()) {
                case "ads":
                    // Unlike handlePurchase, this PURCHASED branch leaves
                    // isPremiumPurchasedPending unchanged, so a pending marker written earlier
                    // stays in place.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        // Overwrites the empty value from the reset with an encrypted owned marker
                        // and commits it at once.
                        editor.putString("isPremiumPurchased", encrypt("You are Premium!", "thisispassword"));
                        editor.commit();
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            // Acknowledges only purchases still unacknowledged, using the same
                            // shared callback as handlePurchase.
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    } else {
                        // PENDING writes the pending marker into both keys; any other state leaves
                        // the Purchased key empty from the reset.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                            editor.putString("isPremiumPurchased", encrypt("pending!", "thisispassword"));
                            editor.putString("isPremiumPurchasedPending", encrypt("pending!", "thisispassword"));
                            editor.commit();
                        }
                    }
                    break;
                // Same rule as the ads case for the tab1 keys; the following cases repeat it for
                // their own SKUs.
                case "tab1":
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        editor.putString("isTab1Purchased", encrypt("You are Tab1!", "thisispassword"));
                        editor.commit();
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    } else {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                            editor.putString("isTab1Purchased", encrypt("pending!", "thisispassword"));
                            editor.putString("isTab1PurchasedPending", encrypt("pending!", "thisispassword"));
                            editor.commit();
                        }
                    }
                    break;
                case "tab2":
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        editor.putString("isTab2Purchased", encrypt("You are Tab2!", "thisispassword"));
                        editor.commit();
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    } else {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                            editor.putString("isTab2Purchased", encrypt("pending!", "thisispassword"));
                            editor.putString("isTab2PurchasedPending", encrypt("pending!", "thisispassword"));
                            editor.commit();
                        }
                    }
                    break;
                case "tab3":
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        editor.putString("isTab3Purchased", encrypt("You are Tab3!", "thisispassword"));
                        editor.commit();
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    } else {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                            editor.putString("isTab3Purchased", encrypt("pending!", "thisispassword"));
                            editor.putString("isTab3PurchasedPending", encrypt("pending!", "thisispassword"));
                            editor.commit();
                        }
                    }
                    break;
                case "tab4":
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        editor.putString("isTab4Purchased", encrypt("You are Tab4!", "thisispassword"));
                        editor.commit();
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    } else {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                            editor.putString("isTab4Purchased", encrypt("pending!", "thisispassword"));
                            editor.putString("isTab4PurchasedPending", encrypt("pending!", "thisispassword"));
                            editor.commit();
                        }
                    }
                    break;
                case "tab5":
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        editor.putString("isTab5Purchased", encrypt("You are Tab5!", "thisispassword"));
                        editor.commit();
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    } else {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                            editor.putString("isTab5Purchased", encrypt("pending!", "thisispassword"));
                            editor.putString("isTab5PurchasedPending", encrypt("pending!", "thisispassword"));
                            editor.commit();
                        }
                    }
                    break;
                case "tab6":
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        editor.putString("isTab6Purchased", encrypt("You are Tab6!", "thisispassword"));
                        editor.commit();
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    } else {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                            editor.putString("isTab6Purchased", encrypt("pending!", "thisispassword"));
                            editor.putString("isTab6PurchasedPending", encrypt("pending!", "thisispassword"));
                            editor.commit();
                        }
                    }
                    break;
                case "tab7":
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        editor.putString("isTab7Purchased", encrypt("You are Tab7!", "thisispassword"));
                        editor.commit();
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    } else {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                            editor.putString("isTab7Purchased", encrypt("pending!", "thisispassword"));
                            editor.putString("isTab7PurchasedPending", encrypt("pending!", "thisispassword"));
                            editor.commit();
                        }
                    }
                    break;
                case "tab8":
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        editor.putString("isTab8Purchased", encrypt("You are Tab8!", "thisispassword"));
                        editor.commit();
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    } else {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                            editor.putString("isTab8Purchased", encrypt("pending!", "thisispassword"));
                            editor.putString("isTab8PurchasedPending", encrypt("pending!", "thisispassword"));
                            editor.commit();
                        }
                    }
                    break;

                case "tab9":
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        editor.putString("isTab9Purchased", encrypt("You are Tab9!", "thisispassword"));
                        editor.commit();
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    } else {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                            editor.putString("isTab9Purchased", encrypt("pending!", "thisispassword"));
                            editor.putString("isTab9PurchasedPending", encrypt("pending!", "thisispassword"));
                            editor.commit();
                        }
                    }
                    break;

                case "tab10":
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        editor.putString("isTab10Purchased", encrypt("You are Tab10!", "thisispassword"));
                        editor.commit();
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    } else {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                            editor.putString("isTab10Purchased", encrypt("pending!", "thisispassword"));
                            editor.putString("isTab10PurchasedPending", encrypt("pending!", "thisispassword"));
                            editor.commit();
                        }
                    }
                    break;

                case "tab11":
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        editor.putString("isTab11Purchased", encrypt("You are Tab11!", "thisispassword"));
                        editor.commit();
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    } else {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                            editor.putString("isTab11Purchased", encrypt("pending!", "thisispassword"));
                            editor.putString("isTab11PurchasedPending", encrypt("pending!", "thisispassword"));
                            editor.commit();
                        }
                    }
                    break;

                // Front tab SKUs follow the same rule with their FrontTab-prefixed keys.
                case "fronttab1":
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        editor.putString("isFrontTab1Purchased", encrypt("You are FrontTab1!", "thisispassword"));
                        editor.commit();
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    } else {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                            editor.putString("isFrontTab1Purchased", encrypt("pending!", "thisispassword"));
                            editor.putString("isFrontTab1PurchasedPending", encrypt("pending!", "thisispassword"));
                            editor.commit();
                        }
                    }
                    break;

                case "fronttab2":
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        editor.putString("isFrontTab2Purchased", encrypt("You are FrontTab2!", "thisispassword"));
                        editor.commit();
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    } else {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                            editor.putString("isFrontTab2Purchased", encrypt("pending!", "thisispassword"));
                            editor.putString("isFrontTab2PurchasedPending", encrypt("pending!", "thisispassword"));
                            editor.commit();
                        }
                    }
                    break;

                case "fronttab3":
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        editor.putString("isFrontTab3Purchased", encrypt("You are FrontTab3!", "thisispassword"));
                        editor.commit();
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    } else {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                            editor.putString("isFrontTab3Purchased", encrypt("pending!", "thisispassword"));
                            editor.putString("isFrontTab3PurchasedPending", encrypt("pending!", "thisispassword"));
                            editor.commit();
                        }
                    }
                    break;

                case "fronttab4":
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        editor.putString("isFrontTab4Purchased", encrypt("You are FrontTab4!", "thisispassword"));
                        editor.commit();
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        }
                    } else {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                            editor.putString("isFrontTab4Purchased", encrypt("pending!", "thisispassword"));
                            editor.putString("isFrontTab4PurchasedPending", encrypt("pending!", "thisispassword"));
                            editor.commit();
                        }
                    }
                    break;
            }
        }
        // Empties the accumulated list without notifying the listener, so the next
        // onPurchasesUpdated reports a fresh list.
        mPurchases.clear();
    }

    /**
     * Queries in-app items only, not subscriptions, through executeServiceRequest so it reconnects
     * first when needed.
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // BillingClient.queryPurchases returns its result directly from this call rather
                // than through a callback.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                // Handled in the same runnable, so the reset and restore of preferences follows
                // the query immediately.
                onQueryPurchasesFinished(purchasesResult);
            }
        });
    }


    /**
     * Start a startServiceConnection and do a specific action when it connected.
     *
     * @param executeOnSuccess action to run once the connection is set up.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        // Each call registers a new state listener; the setup result decides whether
        // executeOnSuccess runs.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only OK marks the service connected and runs the action; with any other code the
                // action is dropped and not retried here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Set before running the action so that requests the action makes through
                    // executeServiceRequest run directly instead of starting another connection.
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // Recorded for every setup result, OK or not, but only after the action has
                // finished.
                mBillingClientResponseCode = billingResult.getResponseCode();

            }

            @Override
            public void onBillingServiceDisconnected() {

                // Clears the flag so the next executeServiceRequest reconnects before running;
                // nothing here reconnects on its own.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Gate for requests: run now when the last setup succeeded and no disconnect has been reported
     * since; otherwise start a connection and run the request only on an OK setup.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect first.
            startServiceConnection(runnable);
        }
    }


    /**
     * Returns true only when Security.verifyPurchase accepts the signature for the signed JSON
     * under the embedded public key; an IOException from it counts as invalid.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Sanity check that the public key placeholder has been replaced
        if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
            // Checked on every call; throwing here escapes through handlePurchase and ends the
            // whole onPurchasesUpdated loop rather than rejecting one purchase.
            throw new RuntimeException("Please update your app's public key at: "
                    + "BASE_64_ENCODED_PUBLIC_KEY");
        }

        try {
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @param plaintext is the text you need to encrypt
     * @param password  is the key to encrypt and decrypt your data
     * @return salt, IV and ciphertext in Base64, separated by DELIMITER.
     */
    public static String encrypt(String plaintext, String password) {
        // A fresh 32-byte salt per call means a fresh key per call; the salt is stored in the
        // output so decrypt can derive the same key.
        byte[] salt = generateSalt();
        SecretKey key = deriveKey(password, salt);

        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // IV length follows the cipher's block size, 16 bytes for AES, and is random per call,
            // so equal plaintexts give different outputs.
            byte[] iv = generateIv(cipher.getBlockSize());
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
            // Worked size: pending! is 8 UTF-8 bytes and pads to one 16-byte block; You are
            // Premium! is exactly 16 bytes, so PKCS5 adds a full block and the ciphertext is 32
            // bytes.
            byte[] ciphertext = cipher.doFinal(plaintext.getBytes("UTF-8"));
            if (salt != null) {
                // Layout is salt]iv]ciphertext in NO_WRAP Base64. For pending! that is 44 + 1 + 24
                // + 1 + 24 = 94 characters. generateSalt returns a new array, so output takes this
                // three-field form, the only form decrypt accepts.
                return String.format("%s%s%s%s%s", toBase64(salt), DELIMITER,
                        toBase64(iv), DELIMITER, toBase64(ciphertext));
            }
            return String.format("%s%s%s", toBase64(iv), DELIMITER,
                    toBase64(ciphertext));
        } catch (GeneralSecurityException e) {
            // Crypto and encoding failures propagate as unchecked exceptions, so a caller
            // mid-update stops with edits staged since its last commit left unwritten.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }


    }


    /*
     * @param encryptedText is the text you need to decrypt.
     * @param password is the key to encrypt and decrypt your data
     */
    public static String decrypt(String encryptedText, String password) {
        // split takes a regular expression, and a lone ] matches itself literally. An empty input
        // yields a single field and is rejected below.
        String[] fields = encryptedText.split(DELIMITER);
        // Exactly three fields are required, matching the salt]iv]ciphertext layout from encrypt;
        // a two-field string is rejected.
        if (fields.length != 3) {
            throw new IllegalArgumentException("Invalid encypted text format");
        }
        byte[] salt = fromBase64(fields[0]);
        byte[] iv = fromBase64(fields[1]);
        byte[] cipherBytes = fromBase64(fields[2]);
        // Deriving from the stored salt with the same password, iteration count and length
        // recreates the key encrypt used.
        SecretKey key = deriveKey(password, salt);

        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, key, ivParams);
            // A wrong password or altered bytes typically fail the padding check here and surface
            // as a RuntimeException.
            byte[] plaintext = cipher.doFinal(cipherBytes);
            // Decoded as UTF-8 to match encrypt, so callers can compare the result against
            // literals such as pending!.
            String plainrStrText = new String(plaintext, "UTF-8");
            return plainrStrText;
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

    }


    /**
     * Each call fills a new 32-byte array from the shared SecureRandom.
     */
    private static byte[] generateSalt() {
        byte[] b = new byte[PKCS5_SALT_LENGTH];
        random.nextBytes(b);
        return b;
    }

    /**
     * Called with the cipher block size and filled from the same shared generator as the salt.
     */
    private static byte[] generateIv(int length) {
        byte[] b = new byte[length];
        random.nextBytes(b);
        return b;
    }

    private static String toBase64(byte[] bytes) {
        // NO_WRAP keeps the output on one line with no embedded newlines; fromBase64 decodes with
        // the same flag.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] fromBase64(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }

    /**
     * Runs PBKDF2-HMAC-SHA1 for 1000 rounds to produce 256 bits, then wraps the raw bytes as an
     * AES key; the same password and salt always give the same key.
     */
    private static SecretKey deriveKey(String password, byte[] salt) {
        try {
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt,
                    ITERATION_COUNT, KEY_LENGTH);
            final byte[] keyBytes = SecretKeyFactory.getInstance(
                    PBKDF2_DERIVATION_ALGORITHM).generateSecret(keySpec).getEncoded();
            return new SecretKeySpec(keyBytes, "AES");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }

    }
}
