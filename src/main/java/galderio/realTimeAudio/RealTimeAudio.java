/*
 * Owns real-time audio output. It builds an ASIO or a DirectSound player feeding the given
 * generator and wraps it in a DoubleTurnableAudioPlayer, which starts the player only while both
 * switches are on. Each kind of player is created once and cached, so switching back reuses it
 * with the current device settings. On Windows outside applets, the native ASIO host library is
 * first copied into the working directory. Switching holds _audioSyncObject, so calls that take
 * the same lock never see a player halfway through a swap.
 */
package galderio.realTimeAudio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import galderio.realTimeAudio.asio.AsioRealTimeAudioPlayer;
import galderio.realTimeAudio.directSound.DirectSoundRealTimeAudioPlayer;

public class RealTimeAudio {
	public RealTimeAudio(IGeneratorSimple generator, DirectSoundSetting directSoundSetting, int nonAsioDeviceIndex, String asioDeviceName, boolean isApplet, boolean asio, boolean useLimiter) throws IOException {
		// Defaults useAsio to true, so ASIO support then depends only on the platform and
		// isApplet.
		this(generator, directSoundSetting, nonAsioDeviceIndex, asioDeviceName, isApplet, asio, useLimiter, true);
	}

	public RealTimeAudio(IGeneratorSimple generator, DirectSoundSetting directSoundSetting, int nonAsioDeviceIndex, String asioDeviceName, boolean isApplet, boolean asio, boolean useLimiter, boolean useAsio) throws IOException {
		if (generator == null || directSoundSetting == null)
			throw new NullPointerException();

		_generator = generator;
		_directSoundSetting = directSoundSetting;
		_nonAsioDeviceIndex = nonAsioDeviceIndex;
		_asioDeviceName = asioDeviceName;
		// Fixed for the object's life; when false, every ASIO request falls back to DirectSound in
		// createRealTimeAudioPlayer.
		_asioSupported = !isApplet && isWindows() && useAsio;
		_useLimiter = useLimiter;

		if (_asioSupported) { // knihovna pro ASIO se rozbaluje jen ve Windows
			String archDataModel = System.getProperty("sun.arch.data.model");
			// The JVM data-model property (e.g. 64) picks the matching library, so a 64-bit JVM
			// looks for jasiohost64.dll in the working directory.
			File dst = new File(System.getProperty("user.dir") + File.separator + "jasiohost" + archDataModel + ".dll");

			// An existing file of at least 100 bytes is reused as it is, while a missing or
			// shorter one is rewritten from the bundled resource.
			if (!dst.exists() || dst.length() < 100)
				extractResource("galderio/realTimeAudio/asio/", "jasiohost" + archDataModel + ".dll", dst);
		}

		synchronized (_audioSyncObject) {
			// Building the wrapper does not start playback; the player starts only when a later on
			// or enable change finds both switches on.
			_doubleTurnableAudioPlayer = new DoubleTurnableAudioPlayer(createRealTimeAudioPlayer(asio));
		}
	}

	public DoubleTurnableAudioPlayer getTurnableAudioPlayer() {
		return _doubleTurnableAudioPlayer;
	}

	public void changeAsio(boolean asio) throws IOException {
		synchronized (_audioSyncObject) {
			boolean enabledByUser = _doubleTurnableAudioPlayer.isEnabledByUser();
			// Forcing the user switch off finishes the old player before the reference changes.
			// The re-evaluation in changeAudioPlayer then also finishes the new player, and
			// restoring the saved flag starts it only if both switches are on.
			_doubleTurnableAudioPlayer.setEnabledByUser(false);
			_doubleTurnableAudioPlayer.changeAudioPlayer(createRealTimeAudioPlayer(asio));
			_doubleTurnableAudioPlayer.setEnabledByUser(enabledByUser);
		}
	}

	/**
	 * Only stored here; it reaches the DirectSound player the next time createRealTimeAudioPlayer
	 * runs, that is, on changeAsio.
	 */
	public void setNonAsioDeviceIndex(int nonAsioDeviceIndex) {
		_nonAsioDeviceIndex = nonAsioDeviceIndex;
	}

	public int getNonAsioDeviceIndex() {
		return _nonAsioDeviceIndex;
	}

	public void setAsioDeviceName(String asioDeviceName) {
		_asioDeviceName = asioDeviceName;
	}

	public String getAsioDeviceName() {
		return _asioDeviceName;
	}

	public boolean isAsioSupported() {
		return _asioSupported;
	}

	public boolean isAsioSelected() {
		synchronized (_audioSyncObject) {
			return _doubleTurnableAudioPlayer.getAudioPlayer() instanceof AsioRealTimeAudioPlayer;
		}
	}

	/**
	 * Returns null unless the current player is the ASIO one; getNonAsioDriverNames does the same
	 * for DirectSound.
	 */
	public List<String> getAsioDriverNames() {
		if (_doubleTurnableAudioPlayer.getAudioPlayer() instanceof AsioRealTimeAudioPlayer)
			return ((AsioRealTimeAudioPlayer) _doubleTurnableAudioPlayer.getAudioPlayer()).getDriverNames();
		else
			return null;
	}

	public void resetAsio() {
		synchronized (_audioSyncObject) {
			if (_doubleTurnableAudioPlayer.getAudioPlayer() instanceof AsioRealTimeAudioPlayer)
				((AsioRealTimeAudioPlayer) _doubleTurnableAudioPlayer.getAudioPlayer()).resetRequest();
		}
	}

	public void openAsioControlPanel() {
		synchronized (_audioSyncObject) {
			if (_doubleTurnableAudioPlayer.getAudioPlayer() instanceof AsioRealTimeAudioPlayer)
				((AsioRealTimeAudioPlayer) _doubleTurnableAudioPlayer.getAudioPlayer()).openAsioControlPanel();
		}
	}

	public List<String> getNonAsioDriverNames() {
		if (_doubleTurnableAudioPlayer.getAudioPlayer() instanceof DirectSoundRealTimeAudioPlayer)
			return ((DirectSoundRealTimeAudioPlayer) _doubleTurnableAudioPlayer.getAudioPlayer()).getFormatsAndDevices();
		else
			return null;
	}

	/**
	 * Recording goes to whichever player is current at the call; a player that becomes current
	 * after a switch is not told to record.
	 */
	public void startWavFileGenerating(String wavPathFileName) {
		synchronized (_audioSyncObject) {
			IRealTimeAudioPlayer realTimeAudioPlayer = _doubleTurnableAudioPlayer.getAudioPlayer();
			if (realTimeAudioPlayer != null)
				realTimeAudioPlayer.startWavFileGenerating(wavPathFileName);
		}
	}

	public void stopWavFileGenerating() {
		synchronized (_audioSyncObject) {
			IRealTimeAudioPlayer realTimeAudioPlayer = _doubleTurnableAudioPlayer.getAudioPlayer();
			if (realTimeAudioPlayer != null)
				realTimeAudioPlayer.stopWavFileGenerating();
		}
	}

	public void setEnableRealTimeAudioByUser(boolean enable) {
		synchronized (_audioSyncObject) {
			_doubleTurnableAudioPlayer.setEnabledByUser(enable);
		}
	}

	public boolean isEnabledRealTimeAudioByUser() {
		synchronized (_audioSyncObject) {
			return _doubleTurnableAudioPlayer.isEnabledByUser();
		}
	}

	public void addRealTimeAudioTurningListener(TurnableAudioPlayer.ITurningListener turningListener) {
		synchronized (_audioSyncObject) {
			_doubleTurnableAudioPlayer.addTurningListener(turningListener);
		}
	}

	public boolean isStereo() {
		synchronized (_audioSyncObject) {
			IRealTimeAudioPlayer realTimeAudioPlayer = _doubleTurnableAudioPlayer.getAudioPlayer();
			return (realTimeAudioPlayer == null) ? true : realTimeAudioPlayer.isStereo();
		}
	}

	public void setUseLimiter(boolean useLimiter) {
		// Stored for players created later, and also passed to both cached players, including the
		// one not in use.
		_useLimiter = useLimiter;

		synchronized (_audioSyncObject) {
			if (_asioRealTimeAudioPlayer != null)
				_asioRealTimeAudioPlayer.setUseLimiter(useLimiter);
			if (_directSoundRealTimeAudioPlayer != null)
				_directSoundRealTimeAudioPlayer.setUseLimiter(useLimiter);
		}
	}

	/**
	 * Finishes only the current player. A cached player of the other kind is not touched, and the
	 * switches and listeners stay unchanged.
	 */
	public void finish() {
		synchronized (_audioSyncObject) {
			if (_doubleTurnableAudioPlayer != null)
				_doubleTurnableAudioPlayer.finish();
		}
	}

	/**
	 * Returns the cached player of the requested kind, creating it on first use, and an ASIO
	 * request on an unsupported setup yields DirectSound.
	 */
	private IRealTimeAudioPlayer createRealTimeAudioPlayer(boolean asio) throws IOException {
		if (asio && _asioSupported) {
			// A reused ASIO player is given the current device name each time it is selected.
			if (_asioRealTimeAudioPlayer == null)
				_asioRealTimeAudioPlayer = new AsioRealTimeAudioPlayer(_generator, _asioDeviceName, _useLimiter);
			else
				_asioRealTimeAudioPlayer.setAsioDeviceName(_asioDeviceName);

			return _asioRealTimeAudioPlayer;
		} else {
			if (_directSoundRealTimeAudioPlayer == null) {
				// Both DirectSoundSetting constructors add a format, so index 0 always exists; it
				// sets the initial format together with the buffer size or config file.
				DirectSoundSetting.DirectSoundFormat firstFormat = _directSoundSetting._formats.get(0);

				if (_directSoundSetting._useConfigFile)
					_directSoundRealTimeAudioPlayer = new DirectSoundRealTimeAudioPlayer(firstFormat._audioFormatName, firstFormat._sampleRate, firstFormat._stereo, _generator, _directSoundSetting._configFileName, _useLimiter);
				else
					_directSoundRealTimeAudioPlayer = new DirectSoundRealTimeAudioPlayer(firstFormat._audioFormatName, firstFormat._sampleRate, firstFormat._stereo, _generator, _directSoundSetting._bufferSize, _useLimiter);

				// The remaining formats are appended in list order from index 1, so the first one
				// is not added twice.
				for (int i = 1; i < _directSoundSetting._formats.size(); i++) {
					DirectSoundSetting.DirectSoundFormat format = _directSoundSetting._formats.get(i);
					_directSoundRealTimeAudioPlayer.addAudioFormat(format._audioFormatName, format._sampleRate, format._stereo);
				}
			}

			// Applied on every selection, not only at creation, so setNonAsioDeviceIndex takes
			// effect on the next switch.
			_directSoundRealTimeAudioPlayer.setDeviceIndex(_nonAsioDeviceIndex);
			return _directSoundRealTimeAudioPlayer;
		}
	}

	private boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().startsWith("win");
	}

	private void extractResource(String path, String name, File dstFile) throws IOException {
		try {
			// Locates the jar or class directory holding AsioRealTimeAudioPlayer; a plain file is
			// treated as a jar and anything else as a directory.
			File f = new File(AsioRealTimeAudioPlayer.class.getProtectionDomain().getCodeSource().getLocation().toURI());

			if (f.isFile()) { // run from jar
				JarFile jar = new JarFile(f);
				InputStream in = jar.getInputStream(new ZipEntry(path + name));

				// A missing entry, or one reporting no available bytes, counts as absent.
				if (in == null || (in.available() == 0)) {
					jar.close();
					throw new IOException("Cannot find resource '" + path + name + "' in JAR file");
				}

				FileOutputStream out = new FileOutputStream(dstFile);
				byte[] buffer = new byte[1024];
				int bytes;

				while ((bytes = in.read(buffer)) != -1)
					out.write(buffer, 0, bytes);

				out.close();
				in.close();
				jar.close();
			} else { // run from class directory
				// A relative name resolves against AsioRealTimeAudioPlayer's package, so path is
				// not used in this branch.
				InputStream in = AsioRealTimeAudioPlayer.class.getResourceAsStream(name);

				if (in == null || (in.available() == 0))
					throw new IOException("Cannot find resource '" + name + "' in class directory");

				FileOutputStream out = new FileOutputStream(dstFile);
				byte[] buffer = new byte[1024];
				int bytes;

				while ((bytes = in.read(buffer)) != -1)
					out.write(buffer, 0, bytes);

				out.close();
				in.close();
			}
		} catch (URISyntaxException ex) {
			// A malformed code-source location is reported as IOException, the one checked
			// exception callers already handle.
			throw new IOException(ex);
		}
	}

	private final Object _audioSyncObject = new Object();
	private final boolean _asioSupported;
	private final DoubleTurnableAudioPlayer _doubleTurnableAudioPlayer;
	private AsioRealTimeAudioPlayer _asioRealTimeAudioPlayer = null;
	private DirectSoundRealTimeAudioPlayer _directSoundRealTimeAudioPlayer = null;
	private String _asioDeviceName = null;
	private int _nonAsioDeviceIndex = 0;
	private final IGeneratorSimple _generator;
	private final DirectSoundSetting _directSoundSetting;
	private boolean _useLimiter = true;
}
