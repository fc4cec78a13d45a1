/*
 * Tracks ownership of five fixed in-app products through one shared manager. init stores a context
 * and builds the SKU list. updatePurchaseInfo then runs a billing setup and an inventory query,
 * and passes the result to updateQueryInventory. That step writes or removes per-SKU receipt keys
 * in the default SharedPreferences and rebuilds the in-memory detail map through setDetailItem.
 * Ownership checks read the persisted ACTIVE flag, while name and price lookups read the map, so
 * those return fallbacks until a query has completed.
 */
package jp.co.zenratix.neplayer.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zenratix.neplayer.ProductDefine;
import jp.co.zenratix.neplayer.purchase.IInAppPurchasable;
import jp.co.zenratix.neplayer.purchase.IInventory;
import jp.co.zenratix.neplayer.purchase.IPurchase;
import jp.co.zenratix.neplayer.purchase.IPurchaseResult;
import jp.co.zenratix.neplayer.purchase.ISkuDetails;
import jp.co.zenratix.neplayer.purchase.OnPurchaseEventListener;
import jp.co.zenratix.neplayer.purchase.mock.MockSkuDetails;
import jp.co.zenratix.neplayer.purchase.playstore.PlayInAppPurchaseV2;

/**
 * 管理用
 */
public class BillingManager {
    static public final boolean IS_MOCK = false;
    static public final boolean PAID = true;		//有料か無料か
    
    /**
     * Each ID is the package prefix plus a three-digit zero-padded suffix; getPurchaseItemId
     * compares IDs as strings and depends on that padding to order them.
     */
    static public final String SKU_ITEM1					= ProductDefine.getPackagePrefix() + "_item001";
    static public final String SKU_ITEM2					= ProductDefine.getPackagePrefix() + "_item002";
    static public final String SKU_ITEM3					= ProductDefine.getPackagePrefix() + "_item003";
    static public final String SKU_ITEM4					= ProductDefine.getPackagePrefix() + "_item004";
    static public final String SKU_ITEM5					= ProductDefine.getPackagePrefix() + "_item005";
    
    /**
     * Mock details, one per SKU in the same order, each of type "inapp" with a price, title and
     * description.
     */
    static final public List<MockSkuDetails> smMockInAppPurchase = Arrays.asList(
            new MockSkuDetails("test", SKU_ITEM1, "inapp", "￥100", "ハイレゾ音源の再生(24bit/48kHzまで)", "ハイレゾ音源再生24bit/48kHzを再生できるようになります。"),
            new MockSkuDetails("test", SKU_ITEM2, "inapp", "￥200", "ハイレゾ音源の再生(24bit/96kHzまで)", "ハイレゾ音源再生24bit/96kHzを再生できるようになります。"),
            new MockSkuDetails("test", SKU_ITEM3, "inapp", "￥300", "ハイレゾ音源の再生(24bit/192kHzまで)", "ハイレゾ音源再生24bit/192kHzを再生できるようになります。"),
            new MockSkuDetails("test", SKU_ITEM4, "inapp", "￥200", "DSD音源の再生(1bit/11.2MHzまで)", "1bit/11.2MHzまでの下記音楽フォーマットの再生が可能になります。"),
            new MockSkuDetails("test", SKU_ITEM5, "inapp", "￥300", "Ne USB Driver", "USB DAC接続時にUSB経由で音源をダウンコンバートせずに出力することができます。")
            );

    public static interface OnUpdateSKUListListener {
    	/**
    	 * SKU一覧のデータを更新したことを通知されるインターフェース
    	 * @param isSuccess true=成功
    	 * @param skuList	取得したSKUリスト
    	 */
    	public void updateSKUList(boolean isSuccess, List<String> skuList);
    }

    /**
     * Gets the outcome of updatePurchaseInfo: true only when the inventory query succeeded and its
     * response code was 0.
     */
    public static interface OnUpdatePurchaseInfoListener {
        public void updateFinished(boolean isSuccess);
    }
    
    /**
     * Display data for one product, copied from ISkuDetails by setDetailItem.
     */
    static public class BillingItem {
        public String name;
        public String price;
        public String description;
    }
    
    private Context      				mApplicationContext;
    /**
     * Keyed by SKU; empty until setDetailItem runs and rebuilt whole on each call, so a SKU
     * missing from the last inventory drops out.
     */
    private HashMap<String, BillingItem>	mMapBillingList = new HashMap<String, BillingItem>();
    /**
     * Null until init and again after resetCache; updateQueryInventory loops over it and
     * updatePurchaseInfo passes it to the query, so init must come first.
     */
    private List<String>				mSKUList;
    private boolean						mIsInitItem = false;
    private boolean                     mHasSubscription = false;
    private int							mLastCategoryID = -1;

    /**
     * Creates the shared instance on first use; updateQueryInventory writes receipts through this
     * instance and so uses its context.
     */
    public static BillingManager getInstance(){
    	if( mInstance == null){
    		mInstance = new BillingManager();
    	}
    	return mInstance;
    }
    
    static private BillingManager mInstance = null;
    
    public BillingManager(){
    	mSKUList = null;
    }
    /**
     * 動作環境の初期化を行う
     */
    public void init(Context context){
    	// Backs every SharedPreferences read and write below, so it must be set before any receipt
    	// method is called.
    	mApplicationContext = context;
    	
        // A fresh list on each call, in order item001 to item005.
        mSKUList = new ArrayList<String>();
        mSKUList.add(SKU_ITEM1);
        mSKUList.add(SKU_ITEM2);
        mSKUList.add(SKU_ITEM3);
        mSKUList.add(SKU_ITEM4);
        mSKUList.add(SKU_ITEM5);
    }
    
    public void resetCache(){
    	mSKUList = null;
    }    
    
    /***
     * 定義されている商品コード一覧を取得する
     * @return 商品コード一覧を参照する
     */
    public List<String> getSKUList()
    {
    	return mSKUList;    
    }
    
    /***
     * 定義されている商品情報が更新されているかを返す
     * @return 商品情報が更新されている場合はtrue
     */
    public boolean isInitItem(){
    	return mIsInitItem;
    }
    
    /**
     * 定義されている商品情報を、検索済みのInventoryの内容にあわせて更新する
     * @param inventory
     * @return　更新後のItemDetailを返す
     */
    public List<ISkuDetails> updateQueryInventory(IInventory inventory){
    	List<ISkuDetails> detail = new ArrayList<ISkuDetails>();
        // A SKU counts as bought only if the payload check passes and its purchase state is 1; in
        // every other case its saved receipt is deleted, so the item then reads as not purchased.
        for(String curSku : mSKUList){
            //購入済み商品かを確認
            IPurchase curPurchase = inventory.getPurchase(curSku);
            boolean isUnlock = false;
            if( curPurchase != null){
            	if(verifyDeveloperPayload(curPurchase)){
            		if( curPurchase.getPurchaseState() == 1){
                        getInstance().setReceiptInfo(curPurchase);
                        isUnlock = true;
            		}
            	}
            }
            
            if(isUnlock == false){
                //購入されていない項目の古い情報を削除する
                getInstance().clearReceiptInfo(curSku);            
            }
            
            // Details are gathered whether or not the SKU is owned, so unowned products still
            // appear in the result; a SKU the inventory has no details for is skipped.
            ISkuDetails curInfo = inventory.getSkuDetails(curSku);
            
            if(curInfo != null){
            	detail.add(curInfo);
            }            
        }
        //表示の変更
        setDetailItem(detail);
        return detail;
    }
    
    /**
     * 購入時にディベロッパー IDを検証します。
     * @param p　購入したペイロード
     * @return 正しい場合TRUE
     */
    public boolean verifyDeveloperPayload(IPurchase p) {
    	boolean ret = true;
        return ret;
    }    

    /**
     * 購入した商品情報を保存します
     */
    public void setReceiptInfo(IPurchase info)
    {
        // Three keys per SKU share one prefix; commit writes synchronously, so isPurchaseItem sees
        // the new flag at once.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        SharedPreferences.Editor editor = pref.edit();
        String keyBase = getPurchaseKeyPrefix(info.getSku());

        editor.putString(keyBase + "ORDER", info.getOrderId());
        editor.putLong  (keyBase + "DATE", info.getPurchaseTime());
        editor.putBoolean(keyBase + "ACTIVE", true);
        editor.commit();
    }

    /**
     * 購入していない商品の情報を削除します
     */
    public void clearReceiptInfo(String itemCode){
    	 
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        SharedPreferences.Editor editor = pref.edit();
        String keyBase = getPurchaseKeyPrefix(itemCode);

        editor.remove(keyBase + "ORDER");
        editor.remove(keyBase + "DATE");
        editor.remove(keyBase + "ACTIVE");
        editor.commit();        
    }

    /**
     * 購入情報の項目ごとのキー名の先頭文字列を返す
     */
    public String getPurchaseKeyPrefix(String itemCode){
    	// Example: for code P_item002 the keys are PURCHASE_P_item002_ORDER,
    	// PURCHASE_P_item002_DATE and PURCHASE_P_item002_ACTIVE.
    	return "PURCHASE_" + itemCode + "_";
    }
    
    
    /**
     * 購入した項目の情報を文字列として取得する
     */
    public String getReceiptInfoString(String itemCode){
        // Only the persisted flag gates the output; name and price come from the detail map, so
        // before a query they show "-" and an empty price.
        if(isPurchaseItem(itemCode) == false){
            return "";
        }
        
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        String keyBase = getPurchaseKeyPrefix(itemCode);

        String order = pref.getString(keyBase + "ORDER", "");
        // A missing DATE key defaults to 0 before formatting.
        long   date = pref.getLong  (keyBase + "DATE", 0);
        String time = DateFormat.format("yyyy/MM/dd kk:mm", date).toString();
        
        String ret = "商品名：" + getPurchaseItemName(itemCode) + "\n";
        ret += "注文番号：" + order + "\n";
        ret += "価格：" + getPrice(itemCode) + "\n";
        ret += "購入日：" + time;
        
        return ret;
    }

    
    /**
     *  該当するIDの商品を購入済みか
     */
    public boolean isPurchaseItem(String itemCode){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        String keyBase = getPurchaseKeyPrefix(itemCode);
        // Reads the stored flag, so the answer does not need a completed inventory query in this
        // process.
        return pref.getBoolean(keyBase + "ACTIVE", false);
    }
    

    /**
     *  該当するIDの商品情報を保持しているかを返す
     */
    public boolean hasPurchaseItem(String itemCode){
    	// Unlike isPurchaseItem, this checks only that details were loaded for the code, not that
    	// it is owned.
    	return mMapBillingList.containsKey(itemCode);
    }
    
    /**
     * PlayStore で Subscriptionを解放しているかを返す
     */
    public boolean hasSubscriptionPlayStore(){
        return mHasSubscription;
    }
    
    
    /**
     * 現在購入している商品の一覧で、IDがもっとも大きい商品の名称を取得する
     */
    public String getCurrentPurchaseItemName(){
        String itemID = getPurchaseItemId();
        
        // A non-empty ID is always one of the map's own keys, so this lookup finds an item.
        if(itemID.length() > 0){
            return mMapBillingList.get(itemID).name;
        }
                
        return "";
    }

    /**
     * 最後に更新したDETAILに格納されている購入済みのIDのうち、もっとも大きいIDを取得
     */
    public String getPurchaseItemId(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
        String itemID = "";
        
        // Scans only loaded SKUs. Starting from the empty string, the first active key always
        // wins, and later ones replace it only if larger. Example: with item002 and item004
        // active, the ID ending in item004 is returned. The result is empty if nothing is active
        // or no details are loaded.
        for (Map.Entry<String, BillingItem> entry : mMapBillingList.entrySet())
        {
            String curID = entry.getKey();
            String keyBase = getPurchaseKeyPrefix(curID);
            if(pref.getBoolean(keyBase + "ACTIVE", false)){
                if(curID.compareTo(itemID) > 0){
                    itemID = curID;
                }
            }
        }
        
        return itemID;
    }
    
    /**
     * 設定された商品情報をマネージャー内に保持する
     * @param list
     */
    public void setDetailItem(List<ISkuDetails> list){
        // Clearing first makes the map match exactly the given list; mIsInitItem becomes true even
        // when the list is empty.
        mMapBillingList.clear();
        for(ISkuDetails curDetail : list){
            BillingItem item = new BillingItem();
            item.name = curDetail.getTitle();
            item.price = curDetail.getPrice();
            item.description = curDetail.getDescription();
            mMapBillingList.put(curDetail.getSku(), item);
        }
        
        mIsInitItem = true;
        
    }
    
    public void setHasSubscriptionPlayStore(boolean hasSubscription){
    	mHasSubscription = hasSubscription;
    }
    
    /**
     * 商品の名前を取得する
     */
    public String getPurchaseItemName(String itemCode){
        BillingItem currentItem = mMapBillingList.get(itemCode);
        
        // "-" marks a code with no loaded details.
        if(currentItem == null){
            return "-";
        }
        
        return currentItem.name;
    }
    
    /**
     * 商品の価格を取得する
     */
    public String getPrice(String itemCode){
        BillingItem currentItem = mMapBillingList.get(itemCode);  
        if(currentItem == null){
            return "";   
        }
        
        return currentItem.price;
    }

    /**
     * 保存されている購入情報の不許可チェックは行わずに更新する
     * @param listener　更新完了リスナー
     */
    public void updatePurchaseInfo(final OnUpdatePurchaseInfoListener listener){
        // Built from a Context, not an Activity. startSetup leads to onPurchaseSetupFinished,
        // which queries inventory for mSKUList, and onQueryInventoryFinished then stores the
        // results and reports to the listener.
        final IInAppPurchasable inAppPurchase = createInAppPurchaseNoUI(mApplicationContext);
        inAppPurchase.setOnPurchaseEventListener(new OnPurchaseEventListener(){

            @Override
            public void onConsumeFinished(IPurchaseResult result, String item) {
            }

            @Override
            public void onPurchaseFinished(IPurchaseResult result, IPurchase purchase) {
            }

            @Override
            public void onPurchaseSetupFinished(IPurchaseResult result) {
                // On setup failure the listener hears false and no query is made.
                if (result.isSuccess() == true) {
                    inAppPurchase.queryInventoryAsync(mSKUList); //購入済み情報を取得する
                } else if (listener != null) {
                	listener.updateFinished(false);
                }
            }

            @Override
            public void onError(IPurchaseResult result, String error) {               
                if( listener != null){
                	listener.updateFinished(false);
                }
                inAppPurchase.dispose();
            }

            @Override
            public void onQueryInventoryFinished(IPurchaseResult result, IInventory inventory) {
                //商品の在庫問い合わせ結果
                if (result.isSuccess() == false) {
                	if( listener != null){
                		listener.updateFinished(false);
                	}
                    return;
                }

                //商品の一覧を保持
                updateQueryInventory(inventory);

                if( listener != null){
                    listener.updateFinished(result.getResponse() == 0);
                }
                inAppPurchase.dispose();
            }
        });
        
        //初期設定を開始
        inAppPurchase.startSetup();
    }  
    
    /**
     * 引数のActivityをもとにInAppPurchaseインターフェースを生成する
     * @param activity
     * @return
     */
    public IInAppPurchasable createInAppPurchase(Activity activity, int requestDelegate){
        // Debug logging is turned off; as in updatePurchaseInfo, the caller attaches a listener
        // and calls startSetup before use.
        PlayInAppPurchaseV2 result = new PlayInAppPurchaseV2(activity);
        
        //In App Purchaseのデバッグログを無効にする
        result.enableDebugLogging(false);
        return result;
    }
    
    /**
     * 引数のContextをもとにInAppPurchaseインターフェースを生成する
     * Runnableなど、アクティビティ以外のクラスから呼ぶ場合にはこのメソッドを使用する
     * @param context
     * @return
     */
    public IInAppPurchasable createInAppPurchaseNoUI(Context context){
    	
        PlayInAppPurchaseV2 result = new PlayInAppPurchaseV2(context);

        //In App Purchaseのデバッグログを無効にする
        result.enableDebugLogging(false);
        return result;
    }
}
