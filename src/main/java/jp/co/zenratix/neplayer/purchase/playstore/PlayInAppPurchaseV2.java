/*
 * Adapts the billing client library to the app's IInAppPurchasable interface. startSetup connects
 * the client. queryInventoryAsync then chains four asynchronous steps and caches product details
 * in two maps, which launchPurchase needs before it can start a purchase flow. Purchase updates
 * arrive in onPurchasesUpdated and consume results in onConsumeResponse; purchased items not yet
 * acknowledged are acknowledged, and their outcome is reported as a purchase-finished event. Every
 * event reaches the single OnPurchaseEventListener through the send methods, which post to the
 * main thread. After dispose, the methods that check the client throw IllegalStateException.
 */
package jp.co.zenratix.neplayer.purchase.playstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zenratix.neplayer.purchase.IInAppPurchasable;
import jp.co.zenratix.neplayer.purchase.IInventory;
import jp.co.zenratix.neplayer.purchase.IPurchase;
import jp.co.zenratix.neplayer.purchase.IPurchaseResult;
import jp.co.zenratix.neplayer.purchase.OnPurchaseEventListener;

/**
 * Registers itself as both the purchases-updated and the consume listener, so both kinds of
 * billing callback come back to this object.
 */
public class PlayInAppPurchaseV2 implements IInAppPurchasable,
PurchasesUpdatedListener,
ConsumeResponseListener {

    static final String TAG = "PlayInAppPurchaseV2";

    /**
     * Used by querySkuDetailsAsync; details is null whenever the result code is not OK.
     */
    private interface QueryDetailListener {
        public void onQueryFinished(BillingResult billingResult, List<SkuDetails> details);
    }

    /**
     * Used by queryPurchasesAsync; purchases is null whenever the result code is not OK.
     */
    private interface QueryPurchasesListener {
        public void onQueryFinished(BillingResult billingResult, List<Purchase> purchases);
    }

    /**
     * Held weakly so this object does not keep the Activity alive. The Context constructor leaves
     * it null, and launchPurchase then does nothing.
     */
    private final WeakReference<Activity> mActivity;

    private OnPurchaseEventListener mOnPurchaseEventListener;

    // Enables debug logging
    private boolean mIsLogging = false;

    // The billing client
    private BillingClient mBillingClient;

    // Delivers listener callbacks on the main thread
    private final Handler mMainHandler;
    /**
     * Product details from the latest queryInventoryAsync, keyed by sku, one map per type.
     * launchPurchase looks items up here, and itemTypeOf uses the in-app map to tag purchases.
     */
    private final Map<String, SkuDetails> mInAppSkuMap = new HashMap<>();
    private final Map<String, SkuDetails> mSubSkuMap = new HashMap<>();
    /**
     * Static, so shared by all instances: the order ids whose acknowledge request is still in
     * flight. This lets a purchase reported by both onPurchasesUpdated and a purchase query be
     * acknowledged only once.
     */
    private static final ArrayList<String> mAcknowledgingOrderIdList = new ArrayList<>();

    public PlayInAppPurchaseV2(Activity activity) {
        mActivity = new WeakReference<>(activity);

        // The client is built on the application context rather than the Activity. Pending
        // purchases are enabled, so purchases can arrive in a pending state;
        // acknowledgeNonConsumablePurchase skips those.
        mBillingClient = BillingClient.newBuilder(activity.getApplicationContext())
            .setListener(this)
            .enablePendingPurchases()
            .build();

        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public PlayInAppPurchaseV2(Context context) {
        // Without an Activity, launchPurchase is a no-op; all other operations behave the same.
        mActivity = null;

        mBillingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build();

        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 非消耗品の処理は購入時に acknowledge する
     * @param purchase
     */
    private void acknowledgeNonConsumablePurchase(Purchase purchase) {
        if (mBillingClient == null) {
            throw new IllegalStateException();
        }
        // Only PURCHASED purchases are handled; pending ones wait until a later update or query
        // reports them as purchased. The item type is not checked, so any purchased,
        // unacknowledged purchase is acknowledged here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged() &&
                    !mAcknowledgingOrderIdList.contains(purchase.getOrderId())) {
                // Added before the request, so a second report of the same order that arrives
                // before the callback is skipped.
                mAcknowledgingOrderIdList.add(purchase.getOrderId());
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The callback frees the order id and reports the acknowledge result, success or
                // failure, as a purchase-finished event. A new purchase therefore reaches
                // onPurchaseFinished only along this path; purchases that are already acknowledged
                // produce no event here.
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, (billingResult) -> {
                    mAcknowledgingOrderIdList.remove(purchase.getOrderId());
                    sendPurchaseFinished(new PlayPurchaseResultV2(billingResult),
                            new PurchaseV2(itemTypeOf(purchase), purchase));
                });
            }
        }
    }

    private boolean isIsInAppItem(Purchase purchase) {
        for (String sku : purchase.getSkus()) {
            if (mInAppSkuMap.containsKey(sku))
                return true;
        }
        return false;
    }

    /**
     * Falls back to SUBS for any sku missing from the in-app map, so a purchase seen before an
     * inventory query has filled the map is tagged SUBS.
     */
    private String itemTypeOf(Purchase purchase) {
        for (String sku : purchase.getSkus()) {
            if (mInAppSkuMap.containsKey(sku))
                return BillingClient.SkuType.INAPP;
        }
        return BillingClient.SkuType.SUBS;
    }

    private void queryPurchasesAsync(String itemType,
            QueryPurchasesListener listener) {
        // On success, acknowledgements are started for the returned purchases before the list is
        // handed to the listener.
        mBillingClient.queryPurchasesAsync(itemType, (billingResult, result) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onQueryFinished(billingResult, null);
                return;
            }

            for (Purchase purchase : result) {
                acknowledgeNonConsumablePurchase(purchase);
            }
            listener.onQueryFinished(billingResult, result);
        });
    }

    private void querySkuDetailsAsync(List<String> skuList,
            String skuType, QueryDetailListener listener) {
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType(skuType);
        // Turns a non-OK result into a null list, so callers only need to check the result code.
        mBillingClient.querySkuDetailsAsync(builder.build(), (billingResult, details) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onQueryFinished(billingResult, null);
                return;
            }

            listener.onQueryFinished(billingResult, details);
        });
    }

    private void sendConsumeFinished(IPurchaseResult result, String purchaseData) {
        // The listener is read when the posted task runs, not when it is posted, so a listener set
        // or cleared in between decides who receives the event. With a null listener the event is
        // dropped. The other send methods follow the same pattern.
        mMainHandler.post(() -> {
            OnPurchaseEventListener listener = mOnPurchaseEventListener;
            if (listener != null) {
                listener.onConsumeFinished(result, purchaseData);
            }
        });
    }

    /**
     * The purchase argument is null for cancelled or failed purchase flows.
     */
    private void sendPurchaseFinished(IPurchaseResult result, IPurchase IPurchase) {
        mMainHandler.post(() -> {
            OnPurchaseEventListener listener = mOnPurchaseEventListener;
            if (listener != null) {
                listener.onPurchaseFinished(result, IPurchase);
            }
        });
    }

    private void sendPurchaseSetupFinished(IPurchaseResult result) {
        mMainHandler.post(() -> {
            OnPurchaseEventListener listener = mOnPurchaseEventListener;
            if (listener != null) {
                listener.onPurchaseSetupFinished(result);
            }
        });
    }

    private void sendQueryInventoryFinished(IPurchaseResult result, IInventory inventory) {
        mMainHandler.post(() -> {
            OnPurchaseEventListener listener = mOnPurchaseEventListener;
            if (listener != null) {
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    @Override
    public void consumeAsync(List<IPurchase> IPurchases) {
        if (mBillingClient == null) {
            throw new IllegalStateException();
        }

        // Sends one consume request per purchase, and each reports separately through
        // onConsumeResponse. An empty list sends nothing and produces no callback.
        for (IPurchase purchase : IPurchases) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getToken())
                            .build();
            mBillingClient.consumeAsync(consumeParams, this);
        }
    }

    @Override
    public void dispose() {
        if (mIsLogging)
            Log.d(TAG, "Destroying helper.");
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            // Once the client is null, consumeAsync, purchaseSupported and subscriptionsSupported
            // throw IllegalStateException, and onConsumeResponse stops forwarding results.
            mBillingClient = null;
        }
    }

    public void enableDebugLogging(boolean enable) {
        mIsLogging = enable;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always reports the result as handled; purchase results come through onPurchasesUpdated
        // instead.
        return true;
    }

    @Override
    public void launchPurchase(String sku, String developerPayload, boolean isSubscription) {
        // Does nothing if this object was built without an Activity or the Activity has been
        // garbage-collected.
        Activity activity = mActivity != null ? mActivity.get() : null;
        if (activity != null) {
            SkuDetails details =
                    (isSubscription) ? mSubSkuMap.get(sku) : mInAppSkuMap.get(sku);
            // Throws unless an earlier queryInventoryAsync returned details for this sku under the
            // chosen type. The purchase outcome arrives later in onPurchasesUpdated.
            if (details == null) {
                throw new IllegalArgumentException();
            }

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(details)
                    .build();
            mBillingClient.launchBillingFlow(activity, flowParams);
        }
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String outToken) {
        if (mIsLogging) {
            Log.d(TAG, "Purchase finished: "
                    + billingResult.getDebugMessage()
                    + ", message: " + outToken);
        }

        // The result reaches the listener after two main-thread posts: this one drops it if
        // dispose has run, then sendConsumeFinished posts again. The token is passed as the
        // listener's purchaseData argument.
        mMainHandler.post(() -> {
            if (mBillingClient == null) {
                return;
            }

            sendConsumeFinished(new PlayPurchaseResultV2(billingResult), outToken);
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with purchases only starts acknowledgement; the listener hears about those
        // purchases from the acknowledge callback. Every other case, including OK with a null
        // list, sends the result with a null purchase.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                acknowledgeNonConsumablePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            sendPurchaseFinished(new PlayPurchaseResultV2(billingResult), null);
        } else {
            // Handle any other error codes.
            sendPurchaseFinished(new PlayPurchaseResultV2(billingResult), null);
        }
    }

    @Override
    public boolean purchaseSupported() {
        if (mBillingClient == null) {
            throw new IllegalStateException();
        }

        // True only while the client is connected, so false before startSetup completes and after
        // a disconnect.
        return mBillingClient.isReady();
    }

    @Override
    public void queryInventoryAsync(List<String> skuList) {
        final Inventory inventory = new Inventory();
        // The maps are cleared at once, so launchPurchase throws until the first step refills
        // them.
        mInAppSkuMap.clear();
        mSubSkuMap.clear();

        // The steps run strictly in sequence, each started from the previous callback, and the
        // same skuList is queried as both INAPP and SUBS. The first non-OK result ends the chain
        // and sends that result with a null inventory, so each call yields exactly one inventory
        // event. For example, if the subscription details step fails, the in-app map stays filled
        // but the subscription map is empty.
        querySkuDetailsAsync(skuList, BillingClient.SkuType.INAPP, (result1, details1) -> {
            if (result1.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                sendQueryInventoryFinished(new PlayPurchaseResultV2(result1), null);
                return;
            }

            if (details1 != null) {
                for (SkuDetails details : details1) {
                    inventory.addSkuDetails(new SkuDetailsV2(BillingClient.SkuType.INAPP, details));
                    mInAppSkuMap.put(details.getSku(), details);
                }
            }

            querySkuDetailsAsync(skuList, BillingClient.SkuType.SUBS, (result2, details2) -> {
                if (result2.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    sendQueryInventoryFinished(new PlayPurchaseResultV2(result2), null);
                    return;
                }

                if (details2 != null) {
                    for (SkuDetails details : details2) {
                        inventory.addSkuDetails(new SkuDetailsV2(BillingClient.SkuType.SUBS, details));
                        mSubSkuMap.put(details.getSku(), details);
                    }
                }

                // The purchase queries also start acknowledgement of unacknowledged purchases
                // through queryPurchasesAsync, so they can produce purchase-finished events as
                // well.
                queryPurchasesAsync(BillingClient.SkuType.INAPP,
                        (result3, purchases3) -> {
                    if (result3.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        sendQueryInventoryFinished(new PlayPurchaseResultV2(result3), null);
                        return;
                    }

                    if (purchases3 != null) {
                        for (Purchase purchase3 : purchases3) {
                            inventory.addPurchase(new PurchaseV2(BillingClient.SkuType.INAPP,
                                    purchase3));
                        }
                    }

                    queryPurchasesAsync(BillingClient.SkuType.SUBS, (result4, purchases4) -> {
                        if (result4.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            sendQueryInventoryFinished(new PlayPurchaseResultV2(result4), null);
                            return;
                        }

                        if (purchases4 != null) {
                            for (Purchase purchase4 : purchases4) {
                                inventory.addPurchase(new PurchaseV2(BillingClient.SkuType.SUBS,
                                        purchase4));
                            }
                        }

                        // Success is reported with the last step's OK result and the filled
                        // inventory.
                        sendQueryInventoryFinished(new PlayPurchaseResultV2(result4), inventory);
                    });
                });
            });
        });
    }

    @Override
    public void setOnPurchaseEventListener(OnPurchaseEventListener listener) {
        mOnPurchaseEventListener = listener;
    }

    @Override
    public void startSetup() {
        if (mIsLogging)
            Log.d(TAG, "Starting setup.");

        // The setup result goes to the listener through onPurchaseSetupFinished. A disconnect is
        // ignored: nothing here reconnects, so purchaseSupported then returns false.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                sendPurchaseSetupFinished(new PlayPurchaseResultV2(billingResult));
            }
        });
    }

    @Override
    public boolean subscriptionsSupported() {
        if (mBillingClient == null) {
            throw new IllegalStateException();
        }

        // Asks the client synchronously whether subscriptions are supported; any response code
        // other than OK gives false.
        int responseCode = mBillingClient
                .isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                .getResponseCode();

        return responseCode == BillingClient.BillingResponseCode.OK;
    }
}
