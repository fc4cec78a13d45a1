/*
 * Groups purchase-history entries under one kind string. The kind is a String here but a long in
 * MoraPurchaseHistory.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoraKind {
    public String kind;
    public long total;
    public long count;
    public List<MoraPurchaseHistory> list;
}
