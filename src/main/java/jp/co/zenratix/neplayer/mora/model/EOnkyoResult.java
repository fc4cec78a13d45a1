/*
 * Base class for the EOnkyo reply classes; isSuccessful holds only when resCode equals OK exactly,
 * and a null code fails.
 */
package jp.co.zenratix.neplayer.mora.model;

public class EOnkyoResult {
    public String resCode;
    public String resMessage;

    public boolean isSuccessful() {
        return EOnkyoResCodeTypes.OK.equals(resCode);
    }
}
