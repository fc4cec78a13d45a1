/*
 * Gson model for one error entry, with every field read as a string.
 */
package jp.co.zenratix.neplayer.applemusic.api.models;

@SuppressWarnings("unused")
public class Error {
    public String id;
    public String title;
    public String detail;
    public String status;
    public String code;
}
