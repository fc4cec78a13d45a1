/*
 * Wraps a billing library BillingResult as the app's IPurchaseResult, reading the code and debug
 * message directly from it. Success means exactly the OK code, so codes such as USER_CANCELED
 * count as failure.
 */
package jp.co.zenratix.neplayer.purchase.playstore;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import jp.co.zenratix.neplayer.purchase.IPurchaseResult;

public class PlayPurchaseResultV2 implements IPurchaseResult {
    private final BillingResult mResult;

    /**
     * Package-private, so only this package creates instances, from library callback results.
     */
    PlayPurchaseResultV2(BillingResult result) {
        mResult = result;
    }

    @Override
    public String getMessage() {
        return mResult.getDebugMessage();
    }

    @Override
    public int getResponse() {
        return mResult.getResponseCode();
    }

    @Override
    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public boolean isSuccess() {
        return mResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    @Override
    public String toString() {
        return "PlayPurchaseResult: " + getMessage();
    }
}
