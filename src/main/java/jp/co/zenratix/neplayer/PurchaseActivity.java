/*
 * Drives an in-app purchase screen for five items: onCreate shows a loading state, builds the
 * purchase helper through BillingManager and starts its setup. The setup callback queries
 * inventory for BillingManager's SKU list, and the inventory callback fills titles, prices and
 * button states before switching to the list or an error view. A buy button calls launchPurchase,
 * and the activity result is handed back to the helper in onActivityResult, with outcomes arriving
 * on mOnPurchaseEventListener. mInAppPurchasable is shared by all of these and set to null in
 * onDestroy, so methods that check it drop work arriving after teardown.
 */
package jp.co.zenratix.neplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.zenratix.neplayer.billing.BillingManager;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.fragment.base.SystemMessageDialogFragment;
import jp.co.zenratix.neplayer.media.NeMediaStore;
import jp.co.zenratix.neplayer.purchase.IInAppPurchasable;
import jp.co.zenratix.neplayer.purchase.IInventory;
import jp.co.zenratix.neplayer.purchase.IPurchase;
import jp.co.zenratix.neplayer.purchase.IPurchaseResult;
import jp.co.zenratix.neplayer.purchase.ISkuDetails;
import jp.co.zenratix.neplayer.purchase.OnPurchaseEventListener;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer_ver2.R;

/**
*	課金ページクラスです。
*/
public class PurchaseActivity extends AppBaseActivity {

	// (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    /**
     * Modes for showErrorLabel: INVISIBLE shows the loading panel, NOERROR shows the item list,
     * and each of the three positive values shows the error text with its own message.
     */
    public static final int ERROR_TYPE_INVISIBLE = -1;
    public static final int ERROR_TYPE_NOERROR = 0;
    public static final int ERROR_TYPE_NOTCONNECTED = 1;
    public static final int ERROR_TYPE_NOITEM = 2; // 商品なし
	public static final int ERROR_TYPE_UNAVAILABLE = 3;
    
    // UI
    private TextView textViewTitle24bit48kHz;
    private TextView textViewPrice24bit48kHz;
    private Button buttonPurchase24bit48kHz;
    private TextView textViewTitle24bit192kHz;
    private TextView textViewPrice24bit192kHz;
    private Button buttonPurchase24bit192kHz;
    private TextView textViewTitle32bit384kHz;
    private TextView textViewPrice32bit384kHz;
    private Button buttonPurchase32bit384kHz;
    private TextView textViewTitleDSD;
    private TextView textViewPriceDSD;
    private Button buttonPurchaseDSD;
    private TextView textViewTitleUSBDriver;
    private TextView textViewPriceUSBDriver;
    private Button buttonPurchaseUSBDriver;
    private TextView textViewError;
    /**
     * layoutListLoading, layoutMain and textViewError are switched as a set by showErrorLabel, so
     * that exactly one of the three is visible in every mode.
     */
    private ViewGroup layoutListLoading;
    private ViewGroup layoutMain;
	private TextView textViewPayment;
    
    /**
     * Built in onCreate and cleared in onDestroy; doPurchase, onActivityResult and most listener
     * callbacks test it for null to ignore anything that arrives after the activity is destroyed.
     */
    private IInAppPurchasable mInAppPurchasable = null;
    
	/**
	 * Asks the BillingManager singleton for a helper bound to this activity, passing RC_REQUEST as
	 * the request code the helper is given for the purchase flow.
	 */
	public IInAppPurchasable createInAppPurchase() {
		BillingManager manager = BillingManager.getInstance();
		return manager.createInAppPurchase(this, RC_REQUEST);
	}
    
	/**
	 * Starts the purchase flow for one SKU with an empty payload; does nothing while the helper is
	 * null, as it is after onDestroy.
	 */
	public void doPurchase(String itemName) {
		if (mInAppPurchasable == null)
			return;
		String developerPayLoad = "";
        mInAppPurchasable.launchPurchase(itemName, developerPayLoad, false);
	}
	
	@Override
	protected boolean isShowStorageButton() {
		return false;
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogExt.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mInAppPurchasable == null) {
            // 次のonDestroy()がすでに処理されている
            return;
        }

        // Pass on the activity result to the helper for handling
        if (!mInAppPurchasable.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            LogExt.d("onActivityResult handled by IABUtil.");
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_purchase);
        ViewGroup viewGroupPaidVersion = (ViewGroup)findViewById(R.id.frameLayoutPaidVersion);
        textViewTitle24bit48kHz = (TextView)findViewById(R.id.textViewTitle24bit48kHz);
        textViewPrice24bit48kHz = (TextView)findViewById(R.id.textViewPrice24bit48kHz);
        buttonPurchase24bit48kHz = (Button)findViewById(R.id.buttonPurchase24bit48kHz);
        textViewTitle24bit192kHz = (TextView)findViewById(R.id.textViewTitle24bit192kHz);
        textViewPrice24bit192kHz = (TextView)findViewById(R.id.textViewPrice24bit192kHz);
        buttonPurchase24bit192kHz = (Button)findViewById(R.id.buttonPurchase24bit192kHz);
        textViewTitle32bit384kHz = (TextView)findViewById(R.id.textViewTitle32bit384kHz);
        textViewPrice32bit384kHz = (TextView)findViewById(R.id.textViewPrice32bit384kHz);
        buttonPurchase32bit384kHz = (Button)findViewById(R.id.buttonPurchase32bit384kHz);
        textViewTitleDSD = (TextView)findViewById(R.id.textViewTitleDSD);
        textViewPriceDSD = (TextView)findViewById(R.id.textViewPriceDSD);
        buttonPurchaseDSD = (Button)findViewById(R.id.buttonPurchaseDSD);
        textViewTitleUSBDriver = (TextView)findViewById(R.id.textViewTitleUSBDriver);
        textViewPriceUSBDriver = (TextView)findViewById(R.id.textViewPriceUSBDriver);
        buttonPurchaseUSBDriver = (Button)findViewById(R.id.buttonPurchaseUSBDriver);
        textViewError = (TextView)findViewById(R.id.textViewError);
        layoutListLoading = (ViewGroup)findViewById(R.id.layoutListLoading);
        layoutMain = (ViewGroup)findViewById(R.id.layoutMain);
		textViewPayment = (TextView)findViewById(R.id.textViewPayment);

        // The paid-version frame and all five buy buttons share one listener that branches on the
        // clicked view's id.
        viewGroupPaidVersion.setOnClickListener(listenerClicked);
        buttonPurchase24bit48kHz.setOnClickListener(listenerClicked);
        buttonPurchase24bit192kHz.setOnClickListener(listenerClicked);
        buttonPurchase32bit384kHz.setOnClickListener(listenerClicked);
        buttonPurchaseDSD.setOnClickListener(listenerClicked);
        buttonPurchaseUSBDriver.setOnClickListener(listenerClicked);
        
        // Start in the loading state; the views change only when setup or the inventory query
        // reports back through the listener.
        showErrorLabel(ERROR_TYPE_INVISIBLE);
        
        String appName = NePlayerUtil.getAppName(this);
        // IDS_LBL_PAYMENT_ROW_INTRO is used as a format string that takes the app name as its one
        // argument.
        textViewPayment.setText(String.format(Locale.getDefault(), getString(R.string.IDS_LBL_PAYMENT_ROW_INTRO), appName));
        
        // The listener is attached before startSetup so that it is in place when setup reports
        // back; a successful setup then chains into the inventory query.
        mInAppPurchasable = createInAppPurchase();
		mInAppPurchasable.setOnPurchaseEventListener(mOnPurchaseEventListener);
		mInAppPurchasable.startSetup();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Disposing and nulling the helper makes later callbacks and onActivityResult return early
        // instead of touching a disposed helper.
        if (mInAppPurchasable != null) {
            mInAppPurchasable.dispose();
        }
        mInAppPurchasable = null;
    }
    
	@Override
	protected void onResume() {
        super.onResume();
    }
    

    private final View.OnClickListener listenerClicked = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	switch(v.getId()){
	        	case R.id.frameLayoutPaidVersion:
	        		// Opens the store page of the paid app; any exception from startActivity, such
	        		// as no activity handling the URI, is only printed, so the click then has no
	        		// visible effect.
	        		Uri uri = Uri.parse("market://details?id=jp.co.zenratix.neplayer_ver2");
	        		try {
	        	        Intent it = new Intent(Intent.ACTION_VIEW, uri);
	        	        startActivity(it);
	        		}
	        		catch(Exception e) {
	        			e.printStackTrace();
	        		}
	        		break;
	            // Each buy button maps to one SKU constant; the button's label and enabled state
	            // are set by updatePurchaseUI from BillingManager's purchase state.
	            case R.id.buttonPurchase24bit48kHz:
	            	doPurchase(BillingManager.SKU_ITEM1);
	                break;
	            case R.id.buttonPurchase24bit192kHz:
	            	doPurchase(BillingManager.SKU_ITEM2);
	                break;
	            case R.id.buttonPurchase32bit384kHz:
	            	doPurchase(BillingManager.SKU_ITEM3);
	                break;
	            case R.id.buttonPurchaseDSD:
	            	doPurchase(BillingManager.SKU_ITEM4);
	                break;
	            case R.id.buttonPurchaseUSBDriver:
	            	doPurchase(BillingManager.SKU_ITEM5);
	                break;
        	}
        }
    };
    
    
    private OnPurchaseEventListener mOnPurchaseEventListener = new OnPurchaseEventListener() {
		@Override
		public void onConsumeFinished(IPurchaseResult resultObject, String purchaseData) {
        	// Shows the item list once a consume finishes, whatever the result; unlike the other
        	// callbacks it does not check whether the helper is already gone.
        	LogExt.d( "onConsumeFinished result:" + resultObject );
        	showErrorLabel(ERROR_TYPE_NOERROR);
		}

		@Override
		public void onError(IPurchaseResult resultObject, String purchaseData) {
        	LogExt.d( "onError result:" + resultObject );
			if (mInAppPurchasable == null) // 処理中にダイアログがクローズされている
				return;
			// Only a failed result produces a message; a successful result passed here is ignored.
			if (!resultObject.isSuccess()) {
				showBillingMessage(resultObject);
			}
		}

		@Override
		public void onPurchaseFinished(IPurchaseResult resultObject, IPurchase purchase) {
        	LogExt.d( "onPurchaseFinished result:" + resultObject );
			if (mInAppPurchasable == null) // 処理中にダイアログがクローズされている
				return;
			if (!resultObject.isSuccess()) {
				// 7: 購入済み
				if (7 == resultObject.getResponse()) {
					// An item the store reports as already owned is treated as bought: a short
					// toast, its receipt stored in BillingManager, and the rows redrawn, rather
					// than an error dialog.
					Toast.makeText(PurchaseActivity.this, getString(R.string.IDS_BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED), Toast.LENGTH_SHORT).show();
					BillingManager.getInstance().setReceiptInfo(purchase);
					showPurchaseCompleted();
					// 商品ごとに購入が完了した
					showPurchaseCompleted();
				} else {
					// Any other failure goes to showBillingMessage, which shows nothing for the
					// codes it ignores.
					showBillingMessage(resultObject);
				}
				return;
			}
			
			// 1: 購入済み, 2: 保留中
			if (purchase.getPurchaseState() == 1) {
				// Only state 1 stores the receipt and redraws the rows; a pending purchase (2) or
				// any other state is just logged and leaves the buttons as they were.
				BillingManager.getInstance().setReceiptInfo(purchase);
				 // 商品ごとに購入が完了した
				showPurchaseCompleted();
			} else if(purchase.getPurchaseState() == 2) {
				LogExt.d( "Purchase pended" );
			} else {
				LogExt.d( "Purchase became unspecified state" );
			}
		}

		@Override
		public void onPurchaseSetupFinished(IPurchaseResult result) {
			if (mInAppPurchasable == null) // 処理中にダイアログがクローズされている
				return;
        	
            // Response 3 gets the billing-unavailable message; every other setup failure is shown
            // as a connection failure, and no inventory query is made.
            if (!result.isSuccess()) {
				// 3: 課金サービス利用不可
				boolean bError = (result.getResponse() == 3);
				if (bError) {
					showErrorLabel(ERROR_TYPE_UNAVAILABLE);
				} else {
					showErrorLabel(ERROR_TYPE_NOTCONNECTED);
				}
                return;
            }
            
            // Have we been disposed of in the meantime? If so, quit.
            if (mInAppPurchasable == null)
                return;
            
            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            mInAppPurchasable.queryInventoryAsync(BillingManager.getInstance().getSKUList());
		}

		@Override
		public void onQueryInventoryFinished(IPurchaseResult result, IInventory inv) {
        	LogExt.d( "onQueryInventoryFinished result:" + result );

			if (mInAppPurchasable == null) // 処理中にダイアログがクローズされている
				return;
			
			// A failed query still goes through queryInventoryFinished, with an empty list, so the
			// rows are redrawn and the non-zero response selects the connection error.
			if (!result.isSuccess()) {
				queryInventoryFinished( result.getResponse(), new ArrayList<ISkuDetails>() );
				return;
			}
			
			// BillingManager takes in the inventory and returns the SKU details it now holds; an
			// empty list with response 0 becomes the no-items error.
			List<ISkuDetails> itemInfoList = BillingManager.getInstance().updateQueryInventory(inv);
			queryInventoryFinished( result.getResponse(), itemInfoList );
		}
    };
    
	/**
	 * Redraws the rows first, then picks the view: response 0 with at least one item shows the
	 * list, response 0 with none shows the no-items message, and any other response shows the
	 * connection error, e.g. response 6 with three items still shows the error.
	 */
	public void queryInventoryFinished(int response, List<ISkuDetails> result) {
        updatePurchaseUI();

        if (0 == response) {
        	if (result.size() > 0) {
                showErrorLabel(ERROR_TYPE_NOERROR);
        	} else {
        		showErrorLabel(ERROR_TYPE_NOITEM);
        	}
        } else {
			showErrorLabel(ERROR_TYPE_NOTCONNECTED);
        }
    }
    
    
	/**
	 * Maps a response code to a message and shows it in a dialog; codes 0, 1 and -1005 map to an
	 * empty message and produce nothing, the listed negative codes show a generic text with the
	 * code appended (e.g. -1002 gives that text followed by -1002), and any unlisted code gets
	 * IDS_BILLING_ERROR.
	 */
	public void showBillingMessage(IPurchaseResult result) {
        String message = "";
    	switch (result.getResponse()) {
        case 0:
			message = ""; // 無視
			break;
		case 1:
			message = ""; // 無視
			break;
		case -1005:
			message = ""; // 無視
			break;
		case -1000:
		case -1001:
		case -1002:
		case -1003:
		case -1004:
		case -1006:
		case -1007:
		case -1008:
		case -1009:
			message = getString(R.string.IDS_BILLING_ERROR_WITH_ERROR_CODE) + result.getResponse();
			break;
		case 3:
			message = getString(R.string.IDS_BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
			break;
		case 4:
			message = getString(R.string.IDS_BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
			break;
		case 5:
			message = getString(R.string.IDS_BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
			break;
		case 6:
			message = getString(R.string.IDS_BILLING_RESPONSE_RESULT_ERROR);
			break;
		case 7:
			message = getString(R.string.IDS_BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
			break;
		case 8:
			message = getString(R.string.IDS_BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED);
			break;
		default:
			message = getString(R.string.IDS_BILLING_ERROR);
			break;
		}
    	// 空の場合は何もしない。
    	if (message.length() == 0) {
    		return;
    	}
    	// Code 7 gets a message but never a dialog here; onPurchaseFinished reports the
    	// already-owned case with a toast instead.
    	if (7 != result.getResponse()) {
	        SystemMessageDialogFragment.newInstance(message).showDialogIfNeeds(getSupportFragmentManager());
    	}
    }
    
    // 商品エラーなど
    public void showErrorLabel(int showErrMode) {
        if (ERROR_TYPE_INVISIBLE == showErrMode) {
            // ロード中を表示
        	textViewError.setVisibility(View.GONE);
        	layoutMain.setVisibility(View.GONE);
        	layoutListLoading.setVisibility(View.VISIBLE);
        } else if (ERROR_TYPE_NOERROR == showErrMode) {
        	// メイン表示
        	textViewError.setVisibility(View.GONE);
        	layoutMain.setVisibility(View.VISIBLE);
        	layoutListLoading.setVisibility(View.GONE);
        } else {
        	// エラー
        	layoutListLoading.setVisibility(View.GONE);
        	textViewError.setVisibility(View.VISIBLE);
        	layoutMain.setVisibility(View.GONE);
        	layoutListLoading.setVisibility(View.GONE);

        	// Any other error value keeps whatever error text was set before.
        	if(ERROR_TYPE_NOITEM == showErrMode ) {
        		textViewError.setText(R.string.IDS_BILLING_RESPONSE_RESULT_QUERY_ERROR);
        	}
        	else if(ERROR_TYPE_NOTCONNECTED == showErrMode ) {
        		textViewError.setText(R.string.IDS_LBL_PAYMENT_FAILEDREQPRODUCTS);
        	}
        	else if(ERROR_TYPE_UNAVAILABLE == showErrMode ) {
        		textViewError.setText(R.string.IDS_BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        	}
        }
    }
    
    /**
     * Redraws the rows from BillingManager's state, then notifies observers of the NeMediaStore
     * authority URI so that content listening there can reload after a purchase.
     */
    public void showPurchaseCompleted() {
        updatePurchaseUI();
        
        // 拡張テーブルに対して更新を掛ける
        getContentResolver().notifyChange(NeMediaStore.CONTENT_AUTHORITY_SLASH, null);
    }
    
	/**
	 * Fills each of the five rows the same way: a fixed title string, the price BillingManager
	 * holds for that SKU, and a button that reads purchased and is disabled when BillingManager
	 * reports the SKU bought, or shows the payment label and is enabled otherwise.
	 */
	public void updatePurchaseUI() {
        textViewTitle24bit48kHz.setText(getString(R.string.IDS_PURCHASE_001_NAME));
        textViewPrice24bit48kHz.setText(BillingManager.getInstance().getPrice(BillingManager.SKU_ITEM1));
        if (BillingManager.getInstance().isPurchaseItem(BillingManager.SKU_ITEM1)) {
	        buttonPurchase24bit48kHz.setText(getString(R.string.IDS_BTN_PURCHASED));
	        buttonPurchase24bit48kHz.setEnabled(false);
        } else {
	        buttonPurchase24bit48kHz.setText(getString(R.string.IDS_BTN_PAYMENT));
	        buttonPurchase24bit48kHz.setEnabled(true);
        }

        textViewTitle24bit192kHz.setText(getString(R.string.IDS_PURCHASE_003_NAME));
        textViewPrice24bit192kHz.setText(BillingManager.getInstance().getPrice(BillingManager.SKU_ITEM2));
        if (BillingManager.getInstance().isPurchaseItem(BillingManager.SKU_ITEM2)) {
        	buttonPurchase24bit192kHz.setText(getString(R.string.IDS_BTN_PURCHASED));
        	buttonPurchase24bit192kHz.setEnabled(false);
        } else {
        	buttonPurchase24bit192kHz.setText(getString(R.string.IDS_BTN_PAYMENT));
        	buttonPurchase24bit192kHz.setEnabled(true);
        }

        textViewTitle32bit384kHz.setText(getString(R.string.IDS_PURCHASE_004_NAME));
        textViewPrice32bit384kHz.setText(BillingManager.getInstance().getPrice(BillingManager.SKU_ITEM3));
        if (BillingManager.getInstance().isPurchaseItem(BillingManager.SKU_ITEM3)) {
        	buttonPurchase32bit384kHz.setText(getString(R.string.IDS_BTN_PURCHASED));
        	buttonPurchase32bit384kHz.setEnabled(false);
        } else {
        	buttonPurchase32bit384kHz.setText(getString(R.string.IDS_BTN_PAYMENT));
        	buttonPurchase32bit384kHz.setEnabled(true);
        }

        textViewTitleDSD.setText(getString(R.string.IDS_PURCHASE_005_NAME));
        textViewPriceDSD.setText(BillingManager.getInstance().getPrice(BillingManager.SKU_ITEM4));
        if (BillingManager.getInstance().isPurchaseItem(BillingManager.SKU_ITEM4)) {
        	buttonPurchaseDSD.setText(getString(R.string.IDS_BTN_PURCHASED));
        	buttonPurchaseDSD.setEnabled(false);
        } else {
        	buttonPurchaseDSD.setText(getString(R.string.IDS_BTN_PAYMENT));
        	buttonPurchaseDSD.setEnabled(true);
        }

        textViewTitleUSBDriver.setText(getString(R.string.IDS_PURCHASE_006_NAME));
        textViewPriceUSBDriver.setText(BillingManager.getInstance().getPrice(BillingManager.SKU_ITEM5));
        if (BillingManager.getInstance().isPurchaseItem(BillingManager.SKU_ITEM5)) {
        	buttonPurchaseUSBDriver.setText(getString(R.string.IDS_BTN_PURCHASED));
        	buttonPurchaseUSBDriver.setEnabled(false);
        } else {
        	buttonPurchaseUSBDriver.setText(getString(R.string.IDS_BTN_PAYMENT));
        	buttonPurchaseUSBDriver.setEnabled(true);
        }
    }

	/**
	 * Returns true for any purchase without examining it.
	 */
	public boolean verifyDeveloperPayload(IPurchase purchase) {
        return true;
    }
    
}
