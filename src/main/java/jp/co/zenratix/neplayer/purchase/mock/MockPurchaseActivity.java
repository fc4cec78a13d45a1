/*
 * Stands in for the store's purchase screen. It reads MockSkuDetails and a payload from the
 * launching Intent, shows the item title and price, and finishes with a result Intent carrying a
 * MockPurchaseResult and a MockPurchase. Buy returns RESULT_OK with a purchase stamped with the
 * current time and a new order id; Cancel and the back key return RESULT_CANCELED with
 * USER_CANCELED. Order numbers come from a counter in SharedPreferences, so they keep increasing
 * across launches.
 */
package jp.co.zenratix.neplayer.purchase.mock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import jp.co.zenratix.neplayer.purchase.IPurchaseResult;
import jp.co.zenratix.neplayer_ver2.R;

public class MockPurchaseActivity extends Activity {
	/**
	 * Extra keys of the launching Intent, written by MockInAppPurchase.launchPurchase.
	 */
	public static final String PARAM_SKU_DETAIL = "PARAM_SKU_DETAIL";
	public static final String PARAM_PAYLOAD = "PARAM_PAYLOAD";
	
	/**
	 * Extra keys of the result Intent, read back in MockInAppPurchase.handleActivityResult.
	 */
	public static final String RESULT_PURCHASERESULT = "RESULT_PURCHASERESULT";
	public static final String RESULT_PURCHASE = "RESULT_PURCHASE";
	
	private TextView textViewMockItem;
	private TextView textViewMockPrice;
	
	private Button buttonMockItem;
	private Button buttonMockBuy;
	
	private MockSkuDetails mMockSkuDetails;
	private String mPayload = "";
	
	// 注文番号の保存先
	private static final String PREF_NAME = "MockPurchase";
	private static final String PREF_KEY_ORDER = "PREF_KEY_ORDER";
	
	/**
	 * One handler serves both buttons and dispatches on the view id.
	 */
	private View.OnClickListener listenerClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch( v.getId() ) {
				
			case R.id.buttonMockCancel:
				onButtonMockCancel();
				break;
				
			case R.id.buttonMockBuy:
				onButtonMockBuy();
				break;
				
			default:
				break;
			}
		}
	};
	
	private void onButtonMockCancel(){
		MockPurchaseResult result = new MockPurchaseResult(IPurchaseResult.BILLING_RESPONSE_RESULT_USER_CANCELED, "Cancel");
		// A purchase is returned even on cancel, with an empty order id, time 0 and state
		// USER_CANCELED; handleActivityResult skips it because the result code is not RESULT_OK.
		MockPurchase purchase = new MockPurchase(mMockSkuDetails.getType(),
				"",	getApplication().getPackageName(), mMockSkuDetails.getSku(), 0, IPurchaseResult.BILLING_RESPONSE_RESULT_USER_CANCELED, mPayload, "1", "", "");
		Intent intent = new Intent();
		intent.putExtra(RESULT_PURCHASERESULT,result);
		intent.putExtra(RESULT_PURCHASE,purchase);
		this.setResult(RESULT_CANCELED, intent);
		this.finish();
	}
	
	private void onButtonMockBuy(){
		int orderIdNumber = getOrderId();
		
		// The counter is zero-padded to 16 digits after the fixed prefix; a stored 5 gives the
		// prefix followed by ".0000000000000005".
		String orderId = String.format(Locale.getDefault(), "12345678901234567890.%016d", orderIdNumber);
		
		// The counter is advanced before returning, so in that example the next Buy gets 6.
		setLastOrderId(orderIdNumber + 1);
		MockPurchaseResult result = new MockPurchaseResult(IPurchaseResult.BILLING_RESPONSE_RESULT_OK, "Buy");
		MockPurchase purchase = new MockPurchase(mMockSkuDetails.getType(),
				orderId,
				getApplication().getPackageName(), mMockSkuDetails.getSku(),
				Calendar.getInstance().getTimeInMillis(), 
				IPurchaseResult.BILLING_RESPONSE_RESULT_OK, mPayload, "1", "{}", "");
		Intent intent = new Intent();
		intent.putExtra(RESULT_PURCHASERESULT,result);
		intent.putExtra(RESULT_PURCHASE,purchase);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
	
	public int getOrderId(){
		SharedPreferences pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		// Starts at 0 when no value has been stored yet.
		return pref.getInt(PREF_KEY_ORDER, 0);
	}
	
	/**
	 * Back is handled exactly like Cancel, so the caller always receives a result Intent.
	 */
	@Override
	public void onBackPressed() {
		onButtonMockCancel();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mock_purchase);
		
		// Intentパラメータを取得
		mMockSkuDetails = (MockSkuDetails) getIntent().getSerializableExtra(PARAM_SKU_DETAIL);
		mPayload = getIntent().getStringExtra(PARAM_PAYLOAD);
		
		textViewMockItem = (TextView) findViewById(R.id.textViewMockItem);
		textViewMockPrice = (TextView) findViewById(R.id.textViewMockPrice);
		
		// This field holds the Cancel button.
		buttonMockItem = (Button) findViewById(R.id.buttonMockCancel);
		buttonMockBuy = (Button) findViewById(R.id.buttonMockBuy);
		
		buttonMockItem.setOnClickListener(listenerClicked);
		buttonMockBuy.setOnClickListener(listenerClicked);
		
		textViewMockItem.setText(mMockSkuDetails.getTitle());
		textViewMockPrice.setText(mMockSkuDetails.getPrice());
		
	}
	
	public void setLastOrderId(int orderId){
		SharedPreferences pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PREF_KEY_ORDER, orderId);
		// commit writes synchronously, so the new counter is stored before the Activity finishes.
		editor.commit();
	}
}
