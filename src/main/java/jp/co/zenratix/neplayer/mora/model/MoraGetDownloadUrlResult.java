/*
 * Download-URL reply: a result code, a list of download entries and a waitTime value; unknown JSON
 * fields are ignored.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoraGetDownloadUrlResult {
    public String resultCode;
    public List<MoraDownload> resultList;
    public long waitTime;
}
