/*
 * Result value pairing a numeric response code with a message; only code 0 counts as success. The
 * constructor builds the message once. A null or blank message becomes "error errorCode=<code>";
 * otherwise that text is appended to the message in parentheses.
 */
package jp.co.zenratix.neplayer.purchase.mock;

import java.io.Serializable;

import jp.co.zenratix.neplayer.purchase.IPurchaseResult;

public class MockPurchaseResult implements IPurchaseResult, Serializable {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    private static final long serialVersionUID = -2978323020289423332L;
    String mMessage;
    int mResponse;

    public MockPurchaseResult(int response, String message) {
        mResponse = response;
        // For example, response 3 with message "timeout" gives "timeout (response: error
        // errorCode=3)". Response 0 with a null message gives "error errorCode=0", even though
        // isSuccess is true.
        if (message == null || message.trim().length() == 0) {
            mMessage = getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + getResponseDesc(response) + ")";
        }
    }

    private String getResponseDesc(int response) {
        return "error errorCode=" + response;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    @Override
    public int getResponse() {
        return mResponse;
    }

    @Override
    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public boolean isSuccess() {
        return mResponse == BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
