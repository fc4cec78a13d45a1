/*
 * Status reply giving a result string with the account code and name; extra JSON fields are
 * ignored.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OtotoyStatResult {
    public String result;
    public String code;
    public String name;
}
