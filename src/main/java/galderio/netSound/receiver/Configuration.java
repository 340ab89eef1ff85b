/*
 * Loads the listening port from a properties file whose Port key must be present, or, when the
 * file does not exist, creates it holding the default port.
 */
package galderio.netSound.receiver;

public class Configuration {

    private final String _configFileName;

    public Configuration(String configFileName) throws java.io.IOException {
        _configFileName = configFileName;

        if (new java.io.File(configFileName).exists()) {
            java.util.Properties properties = new java.util.Properties();
            properties.load(new java.io.FileReader(configFileName));
            String value = properties.getProperty("Port");
            if (value == null) {
                throw new java.io.IOException("Missing parameter 'Port' in file '" + configFileName + "'");
            }
            _port = Integer.parseInt(value);
        } else {
            // _port's initializer runs before this body, so a missing file is created with
            // Port=4445 and that value is kept.
            save();
        }
    }

    public void save() throws java.io.IOException {
        java.io.BufferedWriter out = new java.io.BufferedWriter(new java.io.FileWriter(_configFileName));

        out.write("Port=" + _port);
        out.newLine();

        out.close();
    }

    public int _port = 4445; // Default NetSound port is 4445
}
