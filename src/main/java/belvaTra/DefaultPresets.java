package belvaTra;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 *	This class provides the default presets, loaded from the resource
 *	"defaultPresets.txt".
 *
 */
public class DefaultPresets
{
        /**
        * Creates object and initializes it.
	* <p>
	* You can add or modify a preset by simply editing the text file "defaultPresets.txt".
	* First line of each preset is the preset name, second line is the preset itself.
        */
	public DefaultPresets()
	{
		try{
		// The resource is read as consecutive line pairs: a name line, then a preset line.
		BufferedReader	in =	new BufferedReader(new InputStreamReader(getClass().getResource("/belvaTra/defaultPresets.txt").openConnection().getInputStream()));
		String			name;
		String			preset;
		// readLine() returns null at end of stream, so a trailing name with no preset line gets a
		// null preset. _names and _presets always grow together and stay index-aligned.
		while (in.ready()){
			name = in.readLine();
			preset = in.readLine();
			_names.add(name);
			_presets.add(preset);
		}
		// The reader is closed only when reading succeeds. On an IOException, the presets read so
		// far are kept and the error is only printed.
		in.close();
		}
		catch (IOException ex){
			ex.printStackTrace();
		}
	}

        /**
	* Returns preset for given index.
	*
	* @param index			Index of preset in table of presets
        * @return			Preset
        */
	public String getPreset(int index)
	{
		// An index outside 0 to getPresetCount()-1 throws IndexOutOfBoundsException from List.get.
		return _presets.get(index);
	}

        /**
	* Returns preset name for given index.
	*
	* @param index			Index of preset in table of presets
        * @return			Preset name
        */
	public String getPresetName(int index)
	{
		return _names.get(index);
	}

        /**
	* Returns the count of presets available.
	*
        * @return			Count of available preset strings
        */
	public int getPresetCount()
	{
		return _presets.size();
	}

        /**
	* Returns list of all the preset names.
	*
        * @return			Array of all preset names
        */
	public String[] getAllPresetNames()
	{
       		// Returns a new array each call, in the same order as the preset indices.
       		String        res[] = new String[_names.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = _names.get(i);
		return res;
	}

		/** List of all preset names */
		private final List<String>	_names = new LinkedList<String>();
		/** List of all presets */
		private final List<String>	_presets = new LinkedList<String>();
}
