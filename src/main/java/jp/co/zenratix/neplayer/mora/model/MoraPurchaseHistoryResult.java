/*
 * Top-level purchase-history reply: a result code plus the purchases, grouped into MoraKind
 * entries.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoraPurchaseHistoryResult {
    public String resultCode;
    public List<MoraKind> kindList;
}
