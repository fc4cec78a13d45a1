/*
 * Reply to a redownload request: a result code, the entries, a download URL ID, a purchase request
 * ID and a waitTime value.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoraRedownloadRequestResult {
    public String resultCode;
    public List<MoraReDownload> resultList;
    public long downloadUrlId;
    public long purchaseRequestId;
    public long waitTime;
}
