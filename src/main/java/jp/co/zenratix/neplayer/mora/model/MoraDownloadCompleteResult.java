/*
 * Reply to a download-complete call, holding only its result code; other JSON fields are ignored.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoraDownloadCompleteResult {
    public String resultCode;
}
