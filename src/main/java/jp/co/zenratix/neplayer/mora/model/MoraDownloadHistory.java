/*
 * Holds no fields, so Jackson maps any JSON object to an empty instance.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoraDownloadHistory {
    
}
