/*
 * Opens a media file through the native FFmpeg-based retriever and parses it in the constructor,
 * then hands out its metadata as an NeMetaData that is built once and cached. A failed open or
 * parse frees the native object before the exception leaves the constructor; otherwise release
 * frees it.
 */
package jp.co.zenratix.player;

import java.io.File;
import java.io.IOException;

import jp.co.zenratix.ffmpeg.gen.FfmpegMetaDataRetriever;

public class NeMetaRetriever {
    static {
        NeFFMpegUtil.loadLibraries();
    }

    private FfmpegMetaDataRetriever mImpl;
    private NeMetaData mMetaDataCache = null;

    public NeMetaRetriever(final File targetFile) throws Exception {
        mImpl = new FfmpegMetaDataRetriever();
        try {
            int opencode = mImpl.open(targetFile.getAbsolutePath());
            if (opencode != 0) {
                throw new IOException("open error code = " + opencode);
            }

            // parse flag value passed to the native retriever
            int parsecode = mImpl.parse(1);
            if (parsecode != 0) {
                throw new Exception("parse error code = " + parsecode);
            }
        } catch (final Exception e) {
            mImpl.delete();
            throw e;
        }
    }

    public NeMetaData getMetaData() {
        if (mMetaDataCache == null) {
            mMetaDataCache = NeFFMpegUtil.createMetaData(mImpl.getMetaData());
        }
        return mMetaDataCache;
    }

    public void release() {
        mImpl.delete();
        mMetaDataCache = null;
    }
}
