/*
 * Integer audio format codes with display names, plus two lookups that map a file name's extension
 * to a format. The int constants double as indexes into sFormatString. Both extension lookups walk
 * the same eight extension groups in the same order and stop at the first group with a match.
 */
package jp.co.zenratix.neplayer.type;

public class FormatType {
    public static final int UNKNOWN = 0;
    public static final int FLAC = 1;
    public static final int WAVE = 2;
    public static final int AAC = 3;
    public static final int WMA = 4;
    public static final int OGG = 5;
	public static final int MP3 = 6;
	public static final int ALAC = 7;
    public static final int DSD = 8;


    /**
     * Indexed by the constants above, so entry order must stay in step with their values 0 to 8.
     */
    private static final String[] sFormatString = {
            "unknown",
            "FLAC",
            "WAVE",
            "AAC",
            "WMA",
            "Ogg",
            "MP3",
            "ALAC",
            "DSD"
    };

    /**
     * Any type outside 0 to 8 throws ArrayIndexOutOfBoundsException.
     */
    public static String getFormat(int type){
        return sFormatString[type];
    }

    /**
     * Returns a display name, and a null filename throws NullPointerException. Groups are tried in
     * order, so "song.M4A" is lowercased, matches .m4a in the AAC group, and returns "AAC" before
     * the ALAC group is reached.
     */
    public static String getFormatFromFileName(String filename){
        String[] extList =
                {
                        "FLAC",
                        "WAVE",
                        "AAC",
                        "WMA",
                        "Ogg",
                        "MP3",
                        "ALAC",
                        "DSD",
                        "unknown"
                };
        // Entry i pairs with extList[i], and its pipe-separated alternatives are split on each
        // pass. extList[8] has no group and serves only as the default.
        String[] extList2 =
                {
                        ".flac",
                        ".wav",
                        ".aac|.mp4|.m4a",
                        ".wma",
                        ".ogg",
                        ".mp3",
                        ".m4a",
                        ".dff|.dsf"
                };
        String ext = extList[8];
        for(int i = 0;i < 8;i++){
            String[] exts = extList2[i].split("\\|");
            for(int j = 0;j < exts.length;j++){
                if(filename.toLowerCase().endsWith(exts[j]))
                {
                    ext = extList[i];
                    break;
                }
            }
            if(ext != "unknown"){
                break;
            }
        }
        return ext;
    }
    /**
     * Same walk as getFormatFromFileName but returns the int code. For example, "Track.DSF"
     * lowercases to "track.dsf", matches the last group at index 7 and returns DSD (8). The loop
     * bound 8 leaves typeList[8] to the no-match default, UNKNOWN (0).
     */
    public static int getFormatType(String filename){
        int[] typeList =
                {
                        FormatType.FLAC,
                        FormatType.WAVE,
                        FormatType.AAC,
                        FormatType.WMA,
                        FormatType.OGG,
                        FormatType.MP3,
                        FormatType.ALAC,
                        FormatType.DSD,
                        FormatType.UNKNOWN
                };
        String[] extList2 =
                {
                        ".flac",
                        ".wav",
                        ".aac|.mp4|.m4a",
                        ".wma",
                        ".ogg",
                        ".mp3",
                        ".m4a",
                        ".dff|.dsf"
                };
        int ext = FormatType.UNKNOWN;
        for(int i = 0;i < 8;i++){
            String[] exts = extList2[i].split("\\|");
            for(int j = 0;j < exts.length;j++){
                if(filename.toLowerCase().endsWith(exts[j]))
                {
                    ext = typeList[i];
                    break;
                }
            }
            if(ext != FormatType.UNKNOWN){
                break;
            }
        }
        return ext;
    }
}
