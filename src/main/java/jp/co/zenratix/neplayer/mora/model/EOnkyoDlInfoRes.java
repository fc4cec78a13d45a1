/*
 * Carries a download-info reply: a download URL plus a file name and two folder levels for saving
 * it, alongside the inherited result code.
 */
package jp.co.zenratix.neplayer.mora.model;

public class EOnkyoDlInfoRes extends EOnkyoResult {
    public String reqOrderID;
    public String reqItemNo;
    public String downloadUrl;
    public String saveFileName;
    public String saveFolder1;
    public String saveFolder2;
}
