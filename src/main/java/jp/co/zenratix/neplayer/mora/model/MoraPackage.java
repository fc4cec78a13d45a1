/*
 * Artist and title pair; any other JSON fields are ignored when it is read.
 */
package jp.co.zenratix.neplayer.mora.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoraPackage {
    public String artist;
    public String title;
}
