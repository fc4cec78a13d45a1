/*
 * Simulates in-app billing without a store: startSetup creates a Handler, and setup, query,
 * consume and purchase-result work is posted to it with a one-second delay before the listener is
 * told. Purchases are kept through MockPurchaseDatabaseManager. launchPurchase opens
 * MockPurchaseActivity for a result, and the host must pass that result to handleActivityResult,
 * which stores the bought item. startSetup has to run before consumeAsync, handleActivityResult or
 * queryInventoryAsync, because those post to mHandler; dispose clears it again. The SKU catalogue
 * is the list given to the constructor.
 */
package jp.co.zenratix.neplayer.purchase.mock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.purchase.IInAppPurchasable;
import jp.co.zenratix.neplayer.purchase.IInventory;
import jp.co.zenratix.neplayer.purchase.IPurchase;
import jp.co.zenratix.neplayer.purchase.IPurchaseResult;
import jp.co.zenratix.neplayer.purchase.ISkuDetails;
import jp.co.zenratix.neplayer.purchase.OnPurchaseEventListener;

/**
 *　Purchaseのモッククラス
 */

public class MockInAppPurchase implements IInAppPurchasable {
	
	
	/**
	 * Delay in milliseconds before each posted task runs, so results arrive asynchronously, as
	 * they would from a real billing service.
	 */
	private final static int mDelayTime = 1000;
	
	/**
	 * Single listener for every outcome; each path checks it for null, so with none set the
	 * results are dropped.
	 */
	private OnPurchaseEventListener mOnPurchaseEventListener;
	
	/**
	 * Catalogue searched by launchPurchase and copied into every queried inventory; both
	 * constructors replace this empty list with the caller's list.
	 */
	private List<MockSkuDetails> mMockSkuDetails = new ArrayList<MockSkuDetails>();
	
	/**
	 * Created in startSetup on the calling thread's Looper; every delayed task runs on that
	 * thread.
	 */
	private Handler mHandler = null;
	/**
	 * Held weakly so the mock does not keep a finished Activity alive; it is null when the mock is
	 * built from a plain Context, and then launchPurchase does nothing.
	 */
	private WeakReference<Activity> mActivity;
	
	/**
	 * Passed to startActivityForResult; handleActivityResult does not compare it.
	 */
	private int mRequestCode = 0;
	private MockPurchaseDatabaseManager mMockPurchaseDatabaseManager;
	
	/**
	 * Context-only form: with no Activity no purchase screen can open, but setup, query and
	 * consume still work against the stored purchases.
	 */
	public MockInAppPurchase(Context context, List<MockSkuDetails> mockSkuDetailsList) {
		
		mActivity = null;
		mMockSkuDetails = mockSkuDetailsList;
		mRequestCode = 0;
		mMockPurchaseDatabaseManager = new MockPurchaseDatabaseManager(context);
	}
	
	public MockInAppPurchase(Activity activity, List<MockSkuDetails> mockSkuDetailsList, int requestCode) {
		
		mActivity = new WeakReference<Activity>(activity);
		mMockSkuDetails = mockSkuDetailsList;
		mRequestCode = requestCode;
		mMockPurchaseDatabaseManager = new MockPurchaseDatabaseManager(activity);
		
	}
	
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * 
	 * 購入済み情報をすべて削除する
	 * 
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	public void clearPurchase(){
		mMockPurchaseDatabaseManager.deleteAllPurchase();
	}
	
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * 
	 * Purchaseのインターフェイスの実装
	 * 
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
	
	@Override
	public void consumeAsync( final List<IPurchase> purchaseList ) {
				
		// An empty list is answered at once, without the delay, with IABHELPER_UNKNOWN_ERROR and a
		// null SKU.
		if(purchaseList.size() == 0){
			if (mOnPurchaseEventListener != null) {
				MockPurchaseResult result = new MockPurchaseResult(IPurchaseResult.IABHELPER_UNKNOWN_ERROR, "error");
				mOnPurchaseEventListener.onConsumeFinished(result,  null);
			}
			return;
		}
		
		// All purchases are consumed in one posted task, each with its own callback; for two
		// purchases the listener gets two OK onConsumeFinished calls about one second after this
		// call.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				for( final IPurchase purchase : purchaseList ){
					
					// Consuming means deleting the stored purchase by SKU, so a later
					// launchPurchase for it opens the purchase screen again.
					mMockPurchaseDatabaseManager.deletePurchase(purchase.getSku());
					
					if (mOnPurchaseEventListener != null) {
						MockPurchaseResult result = new MockPurchaseResult(IPurchaseResult.BILLING_RESPONSE_RESULT_OK, "success");
						mOnPurchaseEventListener.onConsumeFinished(result,  purchase.getSku());
					}
					
				}
			}
		}, mDelayTime);
		
	}
	
	@Override
	public void dispose() {
		// After this, startSetup must be called again before any method that posts to the Handler.
		mHandler = null;
	}
	
	@Override
	public boolean handleActivityResult( final int requestCode , final int resultCode , final Intent data ) {
		
		// requestCode is not checked and true is always returned; the result itself is processed
		// after the delay.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// A null Intent is reported as a user cancel; otherwise the MockPurchaseResult
				// built by MockPurchaseActivity is passed on unchanged.
				if(data != null){			
					MockPurchaseResult result = (MockPurchaseResult)data.getSerializableExtra(MockPurchaseActivity.RESULT_PURCHASERESULT);
					if(resultCode == Activity.RESULT_OK){
					
						MockPurchase mockPurchase = (MockPurchase) data.getSerializableExtra(MockPurchaseActivity.RESULT_PURCHASE);
						// Any stored purchase for the same SKU is removed before the new one is
						// added.
						mMockPurchaseDatabaseManager.deletePurchase(mockPurchase.getSku());
						mMockPurchaseDatabaseManager.addPurchase(mockPurchase);
						
						if( mOnPurchaseEventListener != null ) {
							mOnPurchaseEventListener.onPurchaseFinished( result , mockPurchase );
						}
					}else{
						if( mOnPurchaseEventListener != null ) {
							mOnPurchaseEventListener.onPurchaseFinished( result , null );
						}
					}
				}else{
					
					MockPurchaseResult result = new MockPurchaseResult(IPurchaseResult.BILLING_RESPONSE_RESULT_USER_CANCELED, "cancel");
					if( mOnPurchaseEventListener != null ) {
						mOnPurchaseEventListener.onPurchaseFinished( result , null );
					}
				}
			}
		}, mDelayTime);

		return true;
		
	}
	
	public boolean isPurchase(String sku){
		return mMockPurchaseDatabaseManager.isPurchase(sku);
	}
	
	@Override
	public void launchPurchase( final String sku , final String payload , boolean isSubscribe ) {
		
		// The Activity may already be collected; without one no screen opens and no callback is
		// made.
		Activity activity = (mActivity != null) ? mActivity.get() : null;
		if (activity != null) {
		
			MockSkuDetails details = null;
			// The loop has no break, so if two catalogue entries share a SKU the last one is used.
			for( MockSkuDetails cur : mMockSkuDetails ) {
				final String skutype = cur.getSku();
				if( skutype.equals( sku ) ) {
					details = cur;
				}
			}
			
			// 既に購入済みの場合はイベントで返す
			if( mMockPurchaseDatabaseManager.isPurchase(sku) && 
				mMockPurchaseDatabaseManager.getPurchaseState(sku) == 1){
				
				// An item counts as owned only when it is stored and its state is 1; its stored
				// purchase is returned with ITEM_ALREADY_OWNED, and if none matches, the listener
				// is not called.
				if (mOnPurchaseEventListener != null) {
					IPurchase mockPurchase = null;
					for (IPurchase purchase : mMockPurchaseDatabaseManager.getMockPurchase()) {
						if (purchase.getSku().equals(sku)) {
							mockPurchase = purchase;
							break;
						}
					}
					if (mockPurchase != null) {
						MockPurchaseResult result = new MockPurchaseResult(IPurchaseResult.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "already");
						mOnPurchaseEventListener.onPurchaseFinished(result, mockPurchase);
					}
				}
								
			}else{
				
				// An SKU missing from the catalogue fails at once with ITEM_UNAVAILABLE instead of
				// opening the screen.
				if(details != null){
					
					// Sku Detailが見つかれば起動する
					Intent intent = new Intent(activity, MockPurchaseActivity.class);
					intent.putExtra(MockPurchaseActivity.PARAM_SKU_DETAIL, details);
					intent.putExtra(MockPurchaseActivity.PARAM_PAYLOAD, payload);
					// The outcome returns through the Activity's onActivityResult, which must call
					// handleActivityResult for the purchase to be stored.
					activity.startActivityForResult(intent, mRequestCode);
				}else{
					
					// Sku Detailが無いのでエラー
					if( mOnPurchaseEventListener != null ) {
						MockPurchaseResult result = new MockPurchaseResult(IPurchaseResult.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "error");
						mOnPurchaseEventListener.onPurchaseFinished( result , null );
					}
				}
				
			}
		}
	}
	
	@Override
	public boolean purchaseSupported() {
		// Both support checks report true, so callers offer subscriptions and in-app items alike.
		return true;
	}
	
	@Override
	public void queryInventoryAsync(final List<String> allSkus) {
		
		mHandler.postDelayed(new Runnable() {
			public void run() {
				
				//期限切れを外す
				mMockPurchaseDatabaseManager.checkExpireDate(); 
				
				// The expiry check runs first, so the purchases read below are the ones left after
				// it.
				MockPurchaseResult result = new MockPurchaseResult(IPurchaseResult.BILLING_RESPONSE_RESULT_OK, "");
				
				// A new inventory is built on each query, filled with every stored purchase and
				// every catalogue entry.
				IInventory inventory = new MockInventory();
				for (IPurchase purchase : mMockPurchaseDatabaseManager.getMockPurchase()) {
					inventory.addPurchase(purchase);
				}

				for (ISkuDetails details : mMockSkuDetails) {
					inventory.addSkuDetails(details);
				}
				if (mOnPurchaseEventListener != null) {
					mOnPurchaseEventListener.onQueryInventoryFinished(result, inventory);
				}
			}
		}, mDelayTime);
	}
	
	@Override
	public void setOnPurchaseEventListener( OnPurchaseEventListener onPurchaseEventListener ) {
		mOnPurchaseEventListener = onPurchaseEventListener;
	}
	
	@Override
	public void startSetup() {
		// Each call makes a new Handler bound to the current thread's Looper, so this must run on
		// a thread that has one, such as the main thread.
		mHandler = new Handler();
		
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (mOnPurchaseEventListener != null) {
					MockPurchaseResult result = new MockPurchaseResult(IPurchaseResult.BILLING_RESPONSE_RESULT_OK, "success");
					mOnPurchaseEventListener.onPurchaseSetupFinished(result);
				}
			}
		}, mDelayTime);

	}
	
	@Override
	public boolean subscriptionsSupported() {
		return true;
	}

}
