package jp.co.zenratix.lvl;

public final class R {
    private R() { }

    public static final class string {
        public static final int app_name = 0x7f0c01ee;

        private string() { }
    }
}
