/*
 * Routes keyboard hits to pending one-shot requests, to the arpeggiator when it is enabled, or
 * straight to the polyphony manager. It also keeps the keyboard settings that presets save and
 * load. addRequest queues requests and pressKey serves them first-in first-out, each consuming one
 * hit. Display listeners are told when the queue gains an entry and when it becomes empty. save
 * writes named values, while load reads values by position in an order that depends on the stream
 * format.
 */
package belvaTra;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import galderio.arp.Arp;
import galderio.polyphonyManager.Hit;
import galderio.polyphonyManager.PolyphonyManager;

import utils.ConfigWriter;
import utils.StreamReader;

import belvaTra.gui.IKeyboardDisplayListener;
import belvaTra.gui.KeyboardRequestListener;

public class Keyboard {

    public Keyboard(final PolyphonyManager polyphonyManager, final Arp arp, final Configuration configuration) {
        _polyphonyManager = polyphonyManager;
        _arp = arp;
        _configuration = configuration;
    }

    /**
     * While requests are pending, the hit goes only to the oldest request and plays no note, and
     * _lastPlayedTone is left unchanged.
     */
    public synchronized void pressKey(final Hit hit) {
        if (_requestsCount > 0) {
            KeyboardRequestListener keyboardRequestListener = _keyboardRequestListeners.remove(0);
            keyboardRequestListener.processKeyboardRequest(hit);
            --_requestsCount;
            if (_requestsCount == 0) {
                for (final IKeyboardDisplayListener keyboardDisplayListener : _keyboardDisplayListeners) {
                    keyboardDisplayListener.setKeyboardRequest(false);
                }
            }
        } else {
            // The arpeggiator is started on demand by the first press and then fed each key.
            if (_arp.isArpEnabled()) {
                if (!_arp.isRunning()) {
                    _arp.start();
                }
                _arp.pressedKey(hit);
            } else {
                _polyphonyManager.startNote(0, 0, hit, PolyphonyManager.HoldModes.HOLD_OFF, -1, -1);
            }
            _lastPlayedTone = hit.getKey();
        }
    }

    /**
     * With the arpeggiator enabled, releases are not forwarded from here; otherwise the release
     * uses a fixed velocity of 0.5.
     */
    public void releaseKey(final int tone) {
        if (!_arp.isArpEnabled()) {
            _polyphonyManager.stopNote(0, new Hit(tone, 0.5f));
        }
    }

    public void releaseAllNotes() {
        if (_arp.isArpEnabled()) {
            _arp.stop();
        } else {
            _polyphonyManager.releaseAllNotes(0, 0.5f);
        }
    }
    
    public synchronized void setSustain(final boolean isSustain) {
        _polyphonyManager.setSustain(0, isSustain, 0.5f);
    }
    
    public int getLastPlayedTone() {
        return _lastPlayedTone;
    }
    
    public void setLastPlayedTone(final int lastPlayedTone) {
        _lastPlayedTone = lastPlayedTone;
    }
    
    /**
     * A new listener gets the stored color setting at once, matching the listeners already
     * registered.
     */
    public void addDisplayListener(final IKeyboardDisplayListener keyboardDisplayListener) {
        _keyboardDisplayListeners.add(keyboardDisplayListener);
        
        if (_configuration != null) {
            keyboardDisplayListener.setKeyboardColor(_configuration._colorKeyboard);
        }
    }
    
    public void setKeyboardColor(final boolean isColor) {
        for (final IKeyboardDisplayListener keyboardDisplayListener : _keyboardDisplayListeners) {
            keyboardDisplayListener.setKeyboardColor(isColor);
        }
        if (_configuration != null) {
            _configuration._colorKeyboard = isColor;
        }
    }

    public void setManualVelocity(final float manualVelocity) {
        _manualVelocity = manualVelocity;
        for (final IKeyboardDisplayListener keyboardDisplayListener : _keyboardDisplayListeners) {
            keyboardDisplayListener.setVelocity(manualVelocity);
        }
    }

    public float getManualVelocity() {
        return _manualVelocity; 
    }
    
    public boolean isLeftHanded() {
        return _leftHanded;
    }
    
    public void setLeftHanded(final boolean leftHanded) {
        _leftHanded = leftHanded;
    }

    /**
     * Works as a toggle per id. If a request with the same id is already queued, that stored one
     * is cancelled with a null hit and removed, and the new one is not added. Otherwise the new
     * request is appended and every display listener is told a request is pending.
     */
    public void addRequest(final KeyboardRequestListener keyboardRequestListener) {
        for (KeyboardRequestListener stored : _keyboardRequestListeners) {
            if (stored.getId().equals(keyboardRequestListener.getId())) {
                stored.processKeyboardRequest(null);
                // The method returns right after this removal, so the for-each iterator over the
                // LinkedList is never advanced after the list changed.
                _keyboardRequestListeners.remove(stored);
                --_requestsCount;
                if (_requestsCount == 0) {
                    for (final IKeyboardDisplayListener keyboardDisplayListener : _keyboardDisplayListeners) {
                        keyboardDisplayListener.setKeyboardRequest(false);
                    }
                }
                return;
            }
        }
        _keyboardRequestListeners.add(keyboardRequestListener);
        ++_requestsCount;
        for (final IKeyboardDisplayListener keyboardDisplayListener : _keyboardDisplayListeners) {
            keyboardDisplayListener.setKeyboardRequest(true);
        }
    }

    /**
     * Clears pending requests without calling them back; _leftHanded is not reset here.
     */
    public void init() {
        _lastPlayedTone = 60;
        setManualVelocity(1f);
        _requestsCount = 0;
        _keyboardRequestListeners.clear();
    }

    /**
     * The prefix must be empty or end with '.', so keys come out as, for example,
     * "kb.lastPlayedTone"; any other prefix throws IllegalArgumentException.
     */
    public synchronized void save(final String prefix, final ConfigWriter out) throws IOException {
        if (!"".equals(prefix) && !prefix.endsWith(".")) {
            throw new IllegalArgumentException("Prefix must end with '.'");
        }
        
        out.writeInt(prefix + "lastPlayedTone", _lastPlayedTone);
        out.writeFloat(prefix + "manualVelocity", _manualVelocity);
        out.writeBoolean(prefix + "leftHanded", _leftHanded);
    }
    
    /**
     * Each value present in the given format is read even when the filter excludes it, so the
     * stream stays positioned for the data that follows.
     */
    public void load(final StreamReader in, final int format, final PresetFilter presetFilter) throws IOException {
        final boolean set = presetFilter.includesSynthesizer();
        final boolean setArp = presetFilter.includesArp();

        final int lastPlayedTone = in.readInt();
        if (set) {
            _lastPlayedTone = lastPlayedTone;
        }
        
        // Formats 39 to 59 store an arpeggiator flag here, while 60 and later have none. Formats
        // below 39 also carry none and force the arpeggiator off when the filter includes it.
        if (format >= 39) {
            if (format < 60) {
                boolean arpEnabled = in.readBoolean();
                if (setArp) {
                    _arp.setArpEnabled(arpEnabled);
                }
            }
        } else {
            if (setArp) {
                _arp.setArpEnabled(false);
            }
        }
        
        // Velocity exists from format 46 and left-handedness from format 83; older formats fall
        // back to 1 and false.
        float manualVelocity = (format >= 46) ? in.readFloat() : 1f;
        if (set) {
            setManualVelocity(manualVelocity);
        }

        boolean leftHanded = (format >= 83) ? in.readBoolean() : false;
        if (set) {
            _leftHanded = leftHanded;
        }
    }
    
    private final List<IKeyboardDisplayListener> _keyboardDisplayListeners = new LinkedList<IKeyboardDisplayListener>();
    private final List<KeyboardRequestListener> _keyboardRequestListeners = new LinkedList<KeyboardRequestListener>();
    private int _requestsCount;

    private final Configuration _configuration;
    
    private int _lastPlayedTone;
    private final PolyphonyManager _polyphonyManager;
    private final Arp _arp;
    private float _manualVelocity;
    private boolean _leftHanded = false;
}
