package jp.co.zenratix.neplayer.purchase.playstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.purchase.IInAppPurchasable;
import jp.co.zenratix.neplayer.purchase.IPurchase;
import jp.co.zenratix.neplayer.purchase.OnPurchaseEventListener;

/**
 * Adapts IabHelper to IInAppPurchasable and forwards its callbacks to one listener. After dispose,
 * mHelper is null: most calls throw IllegalStateException, queryInventoryAsync returns silently,
 * and late callbacks drop their results.
 */
public class PlayInAppPurchase implements IInAppPurchasable {
    static final String TAG = "PlayInAppPurchase";
    
	/** Listener for in-app purchase events */
	private OnPurchaseEventListener mOnPurchaseEventListener;
	private boolean mIsLogging = false;
	/**
	 * Weak reference, so this object does not keep the activity alive. Once the activity is
	 * collected, launchPurchase does nothing.
	 */
	private WeakReference<Activity> mActivity = null;
	private int mRequestCode = 0;
	
	private IabHelper mHelper;

    /**
	 * Constructor
	 * @param activity The activity that owns this object.
	 * @param base64PublicKey Base64-encoded public key.
	 * @param requestCode The request code used for the purchase flow.
	 */
	public PlayInAppPurchase(Activity activity, String base64PublicKey, int requestCode) {
		mActivity = new WeakReference<Activity>(activity);
		// The helper gets the application context, so it does not hold the activity either.
		mHelper = new IabHelper(activity.getApplicationContext(), base64PublicKey);
		mRequestCode = requestCode;
	}
	
	/**
	 * Constructor
	 * @param context Context associated with this object
	 * @param base64PublicKey Base64-encoded public key.
	 */
	public PlayInAppPurchase(Context context, String base64PublicKey) {
		// With no activity, launchPurchase is always a no-op for objects built this way.
		mActivity = null;
		mHelper = new IabHelper(context, base64PublicKey);
		mRequestCode = 0;
	}
	
	/**
	 * Set the callback listener for in-app purchasing.
	 * @param l An OnPurchaseEventListener that receives various callbacks.
	 */
	public void setOnPurchaseEventListener(OnPurchaseEventListener l) {
		mOnPurchaseEventListener = l;
	}
	
	/**
	 * Enables or disables debug logging.
	 * @param enabled Set to true to enable debug logging. Set to false to
	 * disable.
	 */
	public void enableDebugLogging(boolean enabled) {
		mHelper.enableDebugLogging(enabled);
		mIsLogging = enabled;
	}
	

	/**
	 * Prepare to use IInAppBilling service.
	 * The listener is notified when the setup process is finished.
	 */
	public void startSetup() {
		if (mIsLogging) Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (mIsLogging) Log.d(TAG, "Setup finished.");
				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;
				
				Log.d(TAG, "Setup successful. Querying inventory.");
				// The result is forwarded unchecked, so the listener must test it for failure
				// itself.
				if (mOnPurchaseEventListener != null)
					mOnPurchaseEventListener.onPurchaseSetupFinished(result);
			}
		});
	}

	/**
	 * Dispose of any resources.
	 * When done with the purchase object, you can call this method
	 * to dispose of the object.
	 */
	public void dispose() {
		if (mIsLogging) Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
			// Callbacks test mHelper for null to drop late results. A second dispose call skips
			// this block.
			mHelper = null;
		}
	}

	/**
	 * Launch the purchasing flow.
	 * @param sku A SKU element
	 * @param payload some tokens for verification
	 */
	public void launchPurchase(String sku, String payload) {
		Activity activity = mActivity != null ? mActivity.get() : null;
		if (activity == null)
			return;
		// There is no disposed check here, so call this only before dispose.
		mHelper.launchPurchaseFlow(activity, sku,
				mRequestCode, mPurchaseFinishedListener, payload);
	}

	/**
	 * Consumes the given purchases asynchronously.
	 * @param purchases The list of Purchase elements
	 */
	@Override
	public void consumeAsync(List<IPurchase> purchases) {
		if (mHelper == null) throw new IllegalStateException();
		List<Purchase> purchase = new ArrayList<Purchase>();
		// Every element must be a Purchase, or the cast throws ClassCastException. An empty list
		// is passed on as is.
		for (IPurchase p : purchases) {
			purchase.add((Purchase)p);
		}
		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	}
	
	/** Returns true if subscriptions are supported.
	 * @return Returns true if subscriptions are supported.
	 */
	@Override
	public boolean subscriptionsSupported() {
		if (mHelper == null) throw new IllegalStateException();
		return mHelper.subscriptionsSupported();
	}
		
	/**
	 * Handle results of the purchase.
	 * @param requestCode The requst code
	 * @param resultCode The result code
	 * @param data An Intent object
	 */
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper == null) throw new IllegalStateException();
    	return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	/**
	  * Listener that's called when we finish querying the items and subscriptions we own 
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	        if (mIsLogging) Log.d(TAG, "Query inventory finished.");
	        if (mHelper == null) return;

	        if (mIsLogging) Log.d(TAG, "Query inventory was successful.");
	        if (mOnPurchaseEventListener != null)
	        	mOnPurchaseEventListener.onQueryInventoryFinished(result, inventory);
	    }
	};

	/**
	 * Query inventory
	 * Firstly, check if already purchase or not with this method.
	 * @param skus The list of SKUs
	 */
	@Override
	public void queryInventoryAsync(List<String> skus) {
		// Unlike the other calls, this returns silently after dispose instead of throwing.
		if (mHelper == null) return;
		if (mIsLogging) Log.d(TAG, "Setup successful. Querying inventory.");
		mHelper.queryInventoryAsync(true, skus, mGotInventoryListener);
	}
		
	/** Check the purchase support state.
	 * @return Returns true if purchase is supported.
	 */
	@Override
	public boolean purchaseSupported() {
		if (mHelper == null) throw new IllegalStateException();
		// Always true while not disposed.
		return true;
	}

	/* Callback that notifies when a multi-item consumption operation finishes. */
	IabHelper.OnConsumeMultiFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
	    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
	        if (mIsLogging) Log.d(TAG, "Consumption finished. Purchase: " + purchases + ", result: " + results);
	        // One callback per purchase, paired with the result at the same index. If the list
	        // sizes differ, no callback fires at all.
	        if (purchases.size() == results.size()) {
	        	for (int i=0; i<purchases.size(); i++) {
	        		if (mOnPurchaseEventListener != null)
	        			mOnPurchaseEventListener.onConsumeFinished(results.get(i), purchases.get(i));
	        	}
	        }
	        if (mIsLogging) Log.d(TAG, "End consumption flow.");
	    }
	};

	/**
	 * Called when the purchase flow finishes.
	 * The result is passed on to the purchase event listener.
	 */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        	Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // Results arriving after dispose are logged but not forwarded.
            if (mHelper == null) return;

            if (mOnPurchaseEventListener != null)
            	mOnPurchaseEventListener.onPurchaseFinished(result, purchase);
        }
    };
}
