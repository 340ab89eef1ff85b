/*
 * Collects the DirectSound output configuration: either an explicit buffer size or a config file
 * name, plus an ordered list of audio formats. The constructor's format always comes first in the
 * list, and RealTimeAudio builds the player from it before adding the rest.
 */
package galderio.realTimeAudio;

import java.util.LinkedList;
import java.util.List;

public class DirectSoundSetting {
	public DirectSoundSetting(String audioFormatName, int sampleRate, boolean stereo, int bufferSize) {
		_configFileName = null;
		_useConfigFile = false;
		_bufferSize = bufferSize;
		addAudioFormat(audioFormatName, sampleRate, stereo);
	}

	public DirectSoundSetting(String audioFormatName, int sampleRate, boolean stereo, String configFileName) {
		_configFileName = configFileName;
		_useConfigFile = true;
		// In config-file mode the buffer size is unused, and -1 marks that.
		_bufferSize = -1;
		addAudioFormat(audioFormatName, sampleRate, stereo);
	}

	public void addAudioFormat(String audioFormatName, int sampleRate, boolean stereo) {
		_formats.add(new DirectSoundFormat(audioFormatName, sampleRate, stereo));
	}

	public class DirectSoundFormat {
		final String _audioFormatName;
		final int _sampleRate;
		final boolean _stereo;

		/**
		 * Being private, formats can only be created through addAudioFormat, and a null name
		 * throws at once.
		 */
		private DirectSoundFormat(String audioFormatName, int sampleRate, boolean stereo) {
			if (audioFormatName == null)
				throw new NullPointerException();

			_audioFormatName = audioFormatName;
			_sampleRate = sampleRate;
			_stereo = stereo;
		}
	}

	final List<DirectSoundFormat> _formats = new LinkedList<DirectSoundFormat>();
	final int _bufferSize;
	final String _configFileName;
	final boolean _useConfigFile;
}
