/*
 * Conversion strategy that returns the output format fixed at construction, whatever the input
 * format.
 */
package jp.co.zenratix.player;

public class NeManualAudioConvertStrategy implements NeAudioConvertStrategy {

    private NeAudioFormat mOutputFormat;

    public NeManualAudioConvertStrategy(NeAudioFormat output) {
        mOutputFormat = output;
    }

    @Override
    public NeAudioFormat decisionOutputFormat(NeAudioFormat inputFormat) {
        return mOutputFormat;
    }

}
