/*
 * Stand-in for a sound card seen through Java Sound (javax.sound.sampled): offers the one mixer of
 * StandInMixer, so that AudioSystem.getMixerInfo lists it and AudioSystem.getSourceDataLine(format,
 * mixerInfo) reaches it. Registered in META-INF/services/javax.sound.sampled.spi.MixerProvider.
 */
package stubs;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class StandInMixerProvider extends MixerProvider {

    private static final StandInMixer MIXER = new StandInMixer();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {MIXER.getMixerInfo()};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        // AudioSystem asks every provider in turn and goes on to the next one on this exception.
        if (!MIXER.getMixerInfo().equals(info)) {
            throw new IllegalArgumentException("not the stand-in mixer: " + info);
        }
        return MIXER;
    }
}
