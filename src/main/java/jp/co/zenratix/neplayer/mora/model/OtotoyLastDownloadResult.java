/*
 * Reply holding a result string and a last-download value kept as unparsed text.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OtotoyLastDownloadResult {
    public String result;
    public String lastDownload;

}
