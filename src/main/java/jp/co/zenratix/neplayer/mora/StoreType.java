package jp.co.zenratix.neplayer.mora;

/**
 *
 *         ストア種別を表すクラス
 *
 */
public class StoreType {

    /**
     * MORA
     */
    public static final int STORE_TYPE_MORA = 1;

    /**
     * e-onkyo music
     */
    public static final int STORE_TYPE_EONKYO = 2;

    /**
     * OTOTOY
     */
    public static final int STORE_TYPE_OTOTOY = 3;
}
