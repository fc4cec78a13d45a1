/*
 * Logout reply holding only a result string; other JSON fields are ignored.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OtotoyLogoutResult {
    public String result;
}
