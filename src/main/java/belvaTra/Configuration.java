package belvaTra;

import java.io.File;
import java.io.IOException;

import utils.RkProperties;

/**
 * Configuration class for Virtual Analog Synthesizer.
 * Configuration is stored in a property file, class provides methods for reading and writing of the configuration file.
 * <p>
 * If no configuration file exists, default values are kept.
 *
 */
public class Configuration
{
		// CONSTANT DECLARATIONS
		private static final String
						ENABLE_NET_SOUND		=	"EnableNetSound",
						COLOR_KEYBOARD		=	"ColorKeyboard",
						SELECT_ASIO			=	"SelectAsio";

		// GLOBAL PROGRAM SETTINGS

			/** Enable net sound */
		public boolean			_enableNetSound		=	false;

			/** Use colored keyboard */
		public boolean			_colorKeyboard		=	true;

			/** Select ASIO driver */
		public boolean			_selectAsio			=	false;

        /**
	* Constructs a new configuration object filled with configuration from
	* specified file.
        * 
        * @param cfgFileName	Configuration file name
        * 
        * @throws IOException Thrown if I/O error occured.
	*/
	public Configuration(String cfgFileName) throws IOException
	{
		RkProperties	cfg;

		// A missing file is not an error. All three fields keep their initializer defaults.
		if (!(new File(cfgFileName)).exists())
			return;
		cfg = new RkProperties(cfgFileName);
		// Each key is optional, and only keys present in the file override the defaults.
		if (cfg.containsKey(SELECT_ASIO))
			_selectAsio = cfg.getBooleanValue(SELECT_ASIO);
		if (cfg.containsKey(ENABLE_NET_SOUND))
			_enableNetSound = cfg.getBooleanValue(ENABLE_NET_SOUND);
		if (cfg.containsKey(COLOR_KEYBOARD))
			_colorKeyboard = cfg.getBooleanValue(COLOR_KEYBOARD);
	}

        /**
        * Saves property class into file.
	*
	* @param cfgFileName		Configuration file name
	*
        * @throws IOException Thrown when an I/O error occured.
        */
	public void save(String cfgFileName) throws IOException
	{
		RkProperties	cfg = new RkProperties();

		// Booleans are stored as "1" and "0". All three keys are always written, whether or not
		// they were in the file that was read.
		cfg.addItem(SELECT_ASIO, (_selectAsio) ? "1" : "0");
		cfg.addItem(ENABLE_NET_SOUND, (_enableNetSound) ? "1" : "0");
		cfg.addItem(COLOR_KEYBOARD, (_colorKeyboard) ? "1" : "0");
		cfg.save(cfgFileName);
	}
}
