/*
 * Builds and runs the synthesizer application: the constructor creates the window and a progress
 * panel, then in order the configuration and rack, a shared instrument manager with one audio
 * user, MIDI input, an optional NetSound receiver, real-time audio output, the main GUI, and
 * finally loads a preset. Every preset action (new, open, save, save as, text export, file
 * pickers) pauses the rack first and resumes it on each exit path, so audio is held while modal
 * dialogs are open. Unsaved changes are checked by saveChanges before anything discards the
 * current preset, including finish(), which tears everything down and exits. NetSound start, stop
 * and query share one lock and record their state in the configuration so it persists across runs.
 */
package belvaTra.main;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import galderio.midi.MidiInDevices;
import galderio.netSound.receiver.IConnectionsInfoListener;
import galderio.netSound.receiver.KeyboardEnability;
import galderio.netSound.receiver.NetSoundReceiver;
import galderio.polyphonyManager.Hit;
import galderio.realTimeAudio.DirectSoundSetting;
import galderio.realTimeAudio.RealTimeAudio;
import galderio.sharedInstrument.SharedInstrumentManager;

import utils.ConfigWriter;
import utils.GuiUtils;

import belvaTra.Configuration;
import belvaTra.PresetFilter;
import belvaTra.Rack;
import belvaTra.bridge.Bridge;
import belvaTra.controller.ControllerFunction;
import belvaTra.gui.PnlInit;
import belvaTra.gui.PnlMain;

/**
 * Virtual Analog Synthesizer
 * main class.
 */
public class Core
{
  public static String VERSION = "V4.18";

  public Core(String[] args)
  {
    boolean fileSelection = true;

    System.out.println("ALTERNATIVE SYNTAX: java -jar BelvaTra.jar <preset file>");
    System.out.println("");

    _frame = null;

    _frame = new FrameMain();

    _frame.setPreferredSize(new Dimension(800, 620));
    Point center = GuiUtils.centerWindow(new Dimension(800, 620));
    _frame.setBounds(center.x, center.y, 800, 620);

    PnlInit pnlInit = new PnlInit(7);
    _frame.setInitPanel(pnlInit);
    _frame.pack();
    _frame.setVisible(true);

    // rack and required configuration -------------------------

    try
    {
      // The file name is relative, so it resolves against the working directory; finish() later
      // writes it back to the same path.
      _configuration = new Configuration("BelvaTra.cfg");

      // The 44100 sample rate matches the 44100 Hz audio formats registered below.
      _rack = new Rack(44100f, false, pnlInit, _configuration);
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
      // With no rack, saveChanges returns true, so finish() saves whatever configuration exists
      // and exits with status 0 instead of continuing construction.
      finish();
    }

    // instrument manager and instrument user -------------------------

    _sharedInstrumentManager = new SharedInstrumentManager("Virtual Analog Synthesizer " + VERSION, _rack.getSynthesizerMidiInstrument(),
        _rack, _rack.getSynthesizer().getPolyphonyManager().getVoiceCounterManager(), false);

    // This user links the audio path: MIDI input plays its instrument, its generator feeds
    // RealTimeAudio, and the player is handed back to it afterwards.
    SharedInstrumentManager.InstrumentUser audioUser = _sharedInstrumentManager.registerInstrumentsUser("Real-time audio output", false);

    // midi-in devices -------------------------

    pnlInit.printProgress("Opening MIDI IN devices...");
    _midiInDevices = new MidiInDevices(audioUser._midiInstrument);
    // The first device found is opened automatically; with no devices, MIDI input stays
    // unselected.
    if (!_midiInDevices.getDevicesIn().isEmpty())
    {
      _midiInDevices.selectDeviceIn(0);
    }

    // net sound receiver -------------------------

    pnlInit.printProgress("Opening NetSound-Receiver...");
    try
    {
      // A null configuration counts as enabled; startNetSoundReceiver also sets the flag to true,
      // so the choice is saved on exit.
      if (_configuration == null || _configuration._enableNetSound)
      {
        startNetSoundReceiver();
      }
      else
      {
        _netSoundReceiver = null;
      }
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
      GuiUtils.errorMessage(ex);
      System.exit(-1);
    }

    pnlInit.printProgress();

    // real time audio -------------------------

    _pnlMain = null;

    pnlInit.printProgress("Creating real-time sound generator...");

    try
    {
      DirectSoundSetting directSoundSetting = new DirectSoundSetting("44.1kHz 16-bit stereo", 44100, true, "BelvaTra.sound");
      directSoundSetting.addAudioFormat("44.1kHz 16-bit mono", 44100, false);

      // The audio user's generator is the sound source, so everything played through audioUser's
      // instrument is heard here.
      _realTimeAudio = new RealTimeAudio(audioUser._generator, directSoundSetting, 0, "", false, _configuration._selectAsio, true);

      // Handing the player back to the audio user must follow RealTimeAudio construction, since
      // the player only exists afterwards.
      audioUser.setTurnableAudioPlayer(_realTimeAudio.getTurnableAudioPlayer());
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
      GuiUtils.errorMessage(ex);
      System.exit(-1);
    }

    // The rack receives the same output object that the main panel is built with next.
    _rack.setRealTimeAudio(_realTimeAudio);

    // main panel, switching -------------------------

    pnlInit.printProgress("Creating GUI...");

    _pnlMain = new PnlMain(new Bridge(_rack, _midiInDevices), this, _realTimeAudio, false);

    _rack.getControllers().setRequiredReferences(_rack.getSynthesizerMidiInstrument(), _pnlMain == null ? null : _pnlMain
        .getPnlControllers());

    try
    {
      _pnlMain.setRequiredReferences();
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
      finish();
    }

    // rack initialization (after instrument manager has been created)
    pnlInit.printProgress("Initializing synthesizer modules...");
    // Initializing here resets the rack's modules after the GUI references are wired, so the
    // panels see the initial state.
    _rack.init();

    pnlInit.printProgress();
    _frame.setMainPanel(_pnlMain);

    _frame.setCore(this);

    try
    {
      _realTimeAudio.setEnableRealTimeAudioByUser(true); // automatic start
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
    }

    // Only args[0] is used; a count of 1 or 3 both treat it as the preset path, any other count
    // falls through to the default preset.
    if (args.length == 1 || args.length == 3)
    {
      try
      {
        _rack.load(args[0], PresetFilter.NO_PRESET_FILTER, true);
        fileSelection = false;
      }
      catch (IOException ex)
      {
        fileSelection = true;
        ex.printStackTrace();
        GuiUtils.errorMessage(_frame, ex);
        // A preset given on the command line that cannot be read ends the program with status -1
        // rather than falling back to default.preset.
        System.exit(-1);
      }
    }

    // default.preset exists ? -------------------------

    if (fileSelection)
    {
      // Checked in the working directory, the same relative path saveAsDefault writes to.
      if (new File("default.preset").exists())
      {
        try
        {
          _rack.load("default.preset", PresetFilter.NO_PRESET_FILTER, true);
          fileSelection = false;
        }
        catch (IOException ex)
        {
          ex.printStackTrace();
          GuiUtils.errorMessage(_frame, ex);
          System.exit(-1);
        }
      }
    }

    // play midi c5 -------------------------

    if (fileSelection)
    {
      // Reached only when neither a command-line preset nor default.preset loaded, so a fresh
      // start still produces sound with the initial settings.
      _rack.getKeyboard().pressKey(new Hit(60, _rack.getKeyboard().getManualVelocity()));
    }

  } // constructor

  // auxiliary -------------------------------------------------------------
  private void startNote(int toneOrig)
  {
    // A left-handed keyboard mirrors the transposed note as the on-screen keyboard does, so 48
    // becomes 76 and 62 stays. Notes outside Hit's range are dropped silently.
    int tone = _transpose + toneOrig;
    if (_rack.getKeyboard().isLeftHanded())
    {
      tone = 124 - tone;
    }

    Hit hit = new Hit(tone, _rack.getKeyboard().getManualVelocity());
    if (!hit.isKeyOutOfRange())
    {
      _rack.getKeyboard().pressKey(hit);
    }
  }

  public void keyPressed(int keyCode)
  {
    if (keyCode == KeyEvent.VK_Q)
    {
      startNote(0);
    }
    if (keyCode == KeyEvent.VK_2)
    {
      startNote(1);
    }
    if (keyCode == KeyEvent.VK_W)
    {
      startNote(2);
    }
    if (keyCode == KeyEvent.VK_3)
    {
      startNote(3);
    }
    if (keyCode == KeyEvent.VK_E)
    {
      startNote(4);
    }
    if (keyCode == KeyEvent.VK_R)
    {
      startNote(5);
    }
    if (keyCode == KeyEvent.VK_5)
    {
      startNote(6);
    }
    if (keyCode == KeyEvent.VK_T)
    {
      startNote(7);
    }
    if (keyCode == KeyEvent.VK_6)
    {
      startNote(8);
    }
    if (keyCode == KeyEvent.VK_Y)
    {
      startNote(9);
    }
    if (keyCode == KeyEvent.VK_7)
    {
      startNote(10);
    }
    if (keyCode == KeyEvent.VK_U)
    {
      startNote(11);
    }

    if (keyCode == KeyEvent.VK_I)
    {
      startNote(12);
    }
    if (keyCode == KeyEvent.VK_9)
    {
      startNote(13);
    }
    if (keyCode == KeyEvent.VK_O)
    {
      startNote(14);
    }
    if (keyCode == KeyEvent.VK_0)
    {
      startNote(15);
    }
    if (keyCode == KeyEvent.VK_P)
    {
      startNote(16);
    }
    if (keyCode == KeyEvent.VK_OPEN_BRACKET)
    {
      startNote(17);
    }
    if (keyCode == KeyEvent.VK_EQUALS)
    {
      startNote(18);
    }
    if (keyCode == KeyEvent.VK_CLOSE_BRACKET)
    {
      startNote(19);
    }

    // Arrows shift by whole octaves with no bound; notes pushed outside Hit's range are simply
    // dropped by startNote.
    if (keyCode == KeyEvent.VK_RIGHT)
    {
      _transpose += 12;
    }
    if (keyCode == KeyEvent.VK_LEFT)
    {
      _transpose -= 12;
    }

    if (keyCode == KeyEvent.VK_SPACE)
    {
      _rack.getKeyboard().releaseAllNotes();
    }
  }

  // action --------------------------------------------------------------------
  public final void finish()
  {
    if (_rack != null)
    {
      _rack.pause();
    }

    if (saveChanges())
    {
      // Shutdown order: audio output first, then input sources, then the rack, and the
      // configuration last so NetSound flags set meanwhile are saved.
      if (_realTimeAudio != null)
      {
        _realTimeAudio.finish();
      }

      if (_midiInDevices != null)
      {
        _midiInDevices.finish();
      }

      if (_netSoundReceiver != null)
      {
        _netSoundReceiver.close();
      }

      if (_rack != null)
      {
        _rack.finish();
      }

      if (_configuration != null)
      {
        try
        {
          _configuration.save("BelvaTra.cfg");
        }
        catch (IOException ex)
        {
          ex.printStackTrace();
        }
      }

      // Exits only after the user confirmed or saved; a failed configuration save is printed but
      // does not stop the exit.
      System.exit(0);
    }

    if (_rack != null)
    {
      _rack.resume();
    }
  }

  public final void startNetSoundReceiver() throws IOException
  {
    // Any existing receiver is closed first, so at most one receiver is open and calling this
    // twice restarts it.
    synchronized (_netSoundLockObject)
    {
      if (_netSoundReceiver != null)
      {
        _netSoundReceiver.close();
        _netSoundReceiver = null;
      }

      // The listener only logs connection events to standard output; the change in connection
      // count is ignored.
      IConnectionsInfoListener connectionsInfoListener = new IConnectionsInfoListener()
      {
        @Override
        public void senderIsInactive(int senderIndex, String senderName)
        {
          System.out.println("NetSound connection with " + senderName + " is inactive");
        }

        @Override
        public void connectionCountWasChanged(int connectionCount)
        {}

        @Override
        public void connectionWasDestroyed(String connectionName, int remainingConnectionCount)
        {
          System.out.println("NetSound connection with " + connectionName + " destroyed "
              + "(" + remainingConnectionCount + " remaining connections)");
        }

        @Override
        public void senderConnectedNow(String address)
        {
          System.out.println("Successfully connected to " + address);
        }
      };

      // Incoming NetSound data is routed through the shared instrument manager, alongside the
      // local audio user.
      _netSoundReceiver = new NetSoundReceiver(_sharedInstrumentManager, connectionsInfoListener, new KeyboardEnability());
      if (_configuration != null)
      {
        _configuration._enableNetSound = true;
      }
    }
  }

  public void stopNetSoundReceiver()
  {
    synchronized (_netSoundLockObject)
    {
      if (_netSoundReceiver != null)
      {
        _netSoundReceiver.close();
        _netSoundReceiver = null;
      }
      if (_configuration != null)
      {
        _configuration._enableNetSound = false;
      }
    }
  }

  public boolean isNetSoundReceiver()
  {
    synchronized (_netSoundLockObject)
    {
      return _netSoundReceiver != null;
    }
  }

  /**
   * The reset runs only when saveChanges allows it; the component validation then refreshes
   * controller state with no preset filter.
   */
  public void newPreset()
  {
    _rack.pause();

    if (saveChanges())
    {
      _rack.init();
      ControllerFunction.validateAllComponents(PresetFilter.NO_PRESET_FILTER);
    }

    _rack.resume();
  }

  public void open(PresetFilter presetFilter, boolean onlyLayer1)
  {
    _rack.pause();

    if (saveChanges())
    {
      File file = GuiUtils.openFileDialog(_frame, "Open preset...", "Open", "preset", "Virtual analog synthesizer presets", null, null);

      if (file != null)
      {
        try
        {
          if (onlyLayer1)
          {
            // With onlyLayer1 the extra argument 1 restricts the load to that layer; the filter
            // applies either way.
            _rack.load(file.getPath(), presetFilter, 1, true);
          }
          else
          {
            _rack.load(file.getPath(), presetFilter, true);
          }
          ControllerFunction.validateAllComponents(presetFilter);
        }
        catch (IOException ex)
        {
          ex.printStackTrace();
          GuiUtils.errorMessage(_frame, ex);
        }
      }
    }

    _rack.resume();
  }

  public boolean save(PresetFilter presetFilter)
  {
    _rack.pause();

    // A rack without a file name has never been saved or loaded, so the user is sent to the Save
    // As dialog instead.
    if (_rack.getFileName() != null)
    {
      try
      {
        _rack.save(presetFilter);
        _rack.resume();
        return true;
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
        GuiUtils.errorMessage(_frame, ex);
        _rack.resume();
        return false;
      }
    }
    else
    {
      // saveAs pauses and resumes on its own, so this path pauses twice and resumes twice.
      boolean res = saveAs(presetFilter);
      _rack.resume();
      return res;
    }
  }

  public boolean saveAs(PresetFilter presetFilter)
  {
    _rack.pause();

    File file;

    File dfl;

    if (_rack.getFileName() == null)
    {
      dfl = null;
    }
    else
    {
      // The current file is offered as the dialog's default so Save As starts from the existing
      // name.
      dfl = new File(_rack.getFileName());
    }

    file = GuiUtils.saveFileDialog(_frame, "Save preset as...", "Save", "preset", "Virtual analog synthesizer presets", null, dfl);

    if (file != null)
    {
      // The rack's file name changes before writing, so a failed save still leaves the new name
      // set.
      _rack.setFileName(file.getPath());

      try
      {
        _rack.save(presetFilter);
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
        GuiUtils.errorMessage(_frame, ex);
        _rack.resume();
        return false;
      }

      _rack.resume();
      return true;
    }
    else
    {
      _rack.resume();
      return false;
    }
  }

  public void saveAsDefault(PresetFilter presetFilter)
  {
    _rack.pause();

    String old = _rack.getFileName();

    // Saving goes through the rack's file name, so it is swapped temporarily; with no previous
    // name, the rack keeps default.preset as its name afterwards.
    _rack.setFileName("default.preset");
    try
    {
      _rack.save(presetFilter);
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
      GuiUtils.errorMessage(_frame, ex);
    }

    if (old != null)
    {
      _rack.setFileName(old);
    }

    _rack.resume();
  }

  public boolean saveAsTextFile(PresetFilter presetFilter)
  {
    _rack.pause();

    File file = GuiUtils.saveFileDialog(_frame, "Save preset as text...", "Save", "txt", "Text files", null, new File("BelvaTra.txt"));

    if (file != null)
    {
      try
      {
        // Text export writes through a ConfigWriter in TEXT mode directly and leaves the rack's
        // file name untouched.
        ConfigWriter out = new ConfigWriter(file.getPath(), ConfigWriter.Modes.TEXT);
        _rack.save("", out, presetFilter, false);
        out.close();
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
        GuiUtils.errorMessage(_frame, ex);
        _rack.resume();
        return false;
      }

      _rack.resume();
      return true;
    }
    else
    {
      _rack.resume();
      return false;
    }
  }

  /**
   * Returns whether the caller may proceed: true when nothing changed or the rack is missing, true
   * after a successful save, false when saving fails or the user cancels.
   */
  private boolean saveChanges()
  {
    if (_rack != null && _rack.isChanged())
    {
      String file = _rack.getFileName() == null ? "" : "'" + _rack.getFileName() + "' ";
      int mes = GuiUtils.yesNoCancelWarning(_frame, "Preset " + file + "was changed." + System.getProperty("line.separator")
          + "Do you want to save preset?", "Save changes?", JOptionPane.WARNING_MESSAGE);

      // answer codes as returned by GuiUtils.yesNoCancelWarning
      if (mes == 0)
      {
        return true;
      }

      else if (mes == 1)
      {
        boolean res = save(PresetFilter.NO_PRESET_FILTER);
        return res;
      }
      else
      {
        return false;
      }
    }
    else
    {
      return true;
    }
  }

  public String selectMidFile()
  {
    _rack.pause();

    File file = GuiUtils.openFileDialog(_frame, "Open MID file...", "Open", "MID", "MID Files", null, null);

    _rack.resume();

    // Cancelling the dialog yields null rather than an empty path.
    return file == null ? null : file.getPath();
  }

  public String selectWavFile()
  {
    _rack.pause();

    File file = GuiUtils.openFileDialog(_frame, "Open WAV file...", "Open", "WAV", "WAV Files", null, null);

    _rack.resume();

    return file == null ? null : file.getPath();
  }

  // properties -------------------------------------------------------------
  public Configuration getConfiguration()
  {
    return _configuration;
  }

  // -----------------------------------------------------------------------------
  public static void main(String[] args)
  {
    // Runs before any relative path (BelvaTra.cfg, default.preset) is used by the constructor.
    GuiUtils.checkApplicationPath();

    // start virtual analog synthesizer
    new Core(args);
  }

  // fields ---------------------------------------------------------------------
  private RealTimeAudio _realTimeAudio = null;
  private MidiInDevices _midiInDevices = null;

  private final Object _netSoundLockObject = new Object();
  private NetSoundReceiver _netSoundReceiver = null;
  private Rack _rack = null;
  private FrameMain _frame;
  private PnlMain _pnlMain;
  /**
   * Base note added to each key offset in startNote; changed in steps of 12 by the arrow keys.
   */
  private int _transpose = 48; // overrideable by user
  private Configuration _configuration = null;
  /**
   * Final and assigned once in the constructor; NetSound receivers are built on it, including
   * restarts.
   */
  private final SharedInstrumentManager _sharedInstrumentManager;
} // class
