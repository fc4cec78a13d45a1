/*
 * Holds the data of one simulated purchase, set once through the constructor and read through the
 * IPurchase getters, with no setters. It is Serializable so MockPurchaseActivity can put it into a
 * result Intent and MockInAppPurchase can read it back in handleActivityResult and store it.
 */
package jp.co.zenratix.neplayer.purchase.mock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.zenratix.neplayer.purchase.IPurchase;

public class MockPurchase implements IPurchase, Serializable {
	/**
	 * Fixed so that instances written into an Intent are read back as the same class version.
	 */
	private static final long serialVersionUID = -2547620751989144045L;
	
	String mOrderId;
	String mPackageName;
	String mSku;
	long mPurchaseTime;
	int mPurchaseState;
	String mDeveloperPayload;
	String mToken;

	String mOriginalJson;
	String mSignature;
	String mItemType;

	/**
	 * The argument order starts with itemType, unlike the field order; MockPurchaseActivity passes
	 * the SKU details' getType() here.
	 */
	public MockPurchase( final String itemType , 
			 			 final String orderId , 
			 			 final String packageName , 
			 			 final String sku , 
			 			 final long purchaseTime , 
			 			 final int purchaseState , 
			 			 final String developerPayload , 
			 			 final String token , 
			 			 final String originalJson , 
			 			 final String signature ) {
		
		mItemType = itemType;
		mOrderId = orderId;
		mPackageName = packageName;
		mSku = sku;
		mPurchaseTime = purchaseTime;
		mPurchaseState = purchaseState;
		mDeveloperPayload = developerPayload;
		mToken = token;
		mOriginalJson = originalJson;
		mSignature = signature;
	}
	
	@Override
	public String getDeveloperPayload() {

		return mDeveloperPayload;
	}

	@Override
	public String getItemType() {

		return mItemType;
	}

	@Override
	public String getOrderId() {

		return mOrderId;
	}

	@Override
	public String getOriginalJson() {

		return mOriginalJson;
	}

	@Override
	public String getPackageName() {

		return mPackageName;
	}

	@Override
	public int getPurchaseState() {

		return mPurchaseState;
	}

	@Override
	public long getPurchaseTime() {

		return mPurchaseTime;
	}

	
	
	@Override
	public String getSignature() {
		
		return mSignature;
	}

	@Override
	public String getSku() {

		return mSku;
	}

	@Override
	public List<String> getSkuList() {
		// Returns a new mutable list holding only the one SKU, so callers may change it without
		// affecting this purchase.
		final String[] sArray = { getSku() };
		List<String> skuList = new ArrayList<String>( Arrays.asList( sArray ) );
		return skuList;
	}

	@Override
	public String getToken() {

		return mToken;
	}
	
	

}
