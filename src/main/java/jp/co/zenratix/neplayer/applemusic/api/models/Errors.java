/*
 * Gson model that wraps a list of Error entries under errors.
 */
package jp.co.zenratix.neplayer.applemusic.api.models;

import java.util.List;

@SuppressWarnings("unused")
public class Errors {
    public List<Error> errors;
}
