/*
 * Each call to `create` returns a new `NeSpotifyAudioDecoder`, so callers never share decoder
 * state.
 */
package jp.co.zenratix.nespotifylibrary;

import jp.co.zenratix.player.NeAudioDecoder;
import jp.co.zenratix.player.NeAudioDecoderFactory;

public class NeSpotifyAudioDecoderFactory implements NeAudioDecoderFactory {

    @Override
    public NeAudioDecoder create() {
        return new NeSpotifyAudioDecoder();
    }
}
