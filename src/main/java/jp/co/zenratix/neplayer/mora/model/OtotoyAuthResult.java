/*
 * Authentication reply carrying a result string, a token, and the account name and code.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OtotoyAuthResult {
    public String result;
    public String token;
    public String name;
    public String code;

}
