/*
 * Abstract serializable base for loader results of Music, leaving every ILoaderResult method to
 * subclasses.
 */
package jp.co.zenratix.neplayer.util;

import java.io.Serializable;

public abstract class MusicLoaderResultBase implements ILoaderResult<Music>, Serializable {

    private static final long serialVersionUID = -8110880133999684982L;

    public MusicLoaderResultBase() {
    }

}
