/*
 * Stand-in for the ASIO library com.synthbot.jasiohost (see AsioDriverState): the callbacks that
 * AsioRealTimeAudioPlayer implements.
 */
package com.synthbot.jasiohost;

public interface AsioDriverListener {

    void bufferSwitch(long sampleTime, long samplePosition, boolean stereo, AsioChannel leftInputChannel,
            AsioChannel rightInputChannel, AsioChannel leftOutputChannel, AsioChannel rightOutputChannel);

    void sampleRateDidChange(double sampleRate);

    void resetRequest();

    void resyncRequest();

    void bufferSizeChanged(int bufferSize);

    void latenciesChanged(int inputLatency, int outputLatency);
}
