/*
 * Stand-in for the ASIO library com.synthbot.jasiohost, which no registry serves and which needs
 * Windows and an ASIO sound card. Only what galderio.realTimeAudio.asio.AsioRealTimeAudioPlayer
 * uses is here.
 */
package com.synthbot.jasiohost;

/** The stand-in driver's states, in the order a driver passes through them. */
public enum AsioDriverState {
    LOADED, INITIALIZED, PREPARED, RUNNING
}
