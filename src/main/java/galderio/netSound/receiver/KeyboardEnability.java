package galderio.netSound.receiver;

/** Enabled state of the keys 0..255, all enabled at first. Every registered NetSound
 * instrument user is told when the state of a key changes, until it is closed.
 */
public class KeyboardEnability {

    public KeyboardEnability() {
        java.util.Arrays.fill(_enabled, true);
    }

    public synchronized boolean isEnabled(int index) {
        return _enabled[index];
    }

    public synchronized void setEnabled(int index, boolean enabled) {
        if (_enabled[index] != enabled) {
            _enabled[index] = enabled;
            for (NetSoundInstrumentUser instrumentUser : _instrumentUsers) {
                instrumentUser.keyboardEnabilityWasChanged(index, enabled);
            }
        }
    }

    synchronized void registerConnectionWithSender(NetSoundInstrumentUser instrumentUser) {
        _instrumentUsers.add(instrumentUser);
    }

    synchronized void unregisterConnectionWithSender(NetSoundInstrumentUser instrumentUser) {
        _instrumentUsers.remove(instrumentUser);
    }

    static final int KEY_COUNT = 256;
    private final boolean[] _enabled = new boolean[KEY_COUNT];
    private final java.util.List<NetSoundInstrumentUser> _instrumentUsers =
            new java.util.LinkedList<NetSoundInstrumentUser>();
}
