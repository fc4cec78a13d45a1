/*
 * Sign-in reply reduced to its result code; other JSON fields are dropped.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoraSignInResult {
    public String resultCode;
}
