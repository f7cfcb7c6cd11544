/*
 * Stand-in for toolkit.util.Resource of the "toolkit" library (outside code that is not
 * available): reads <name>.properties from the class path.
 */
package toolkit.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Resource {
    private final String name;

    public Resource(String name) {
        this.name = name;
    }

    /**
     * @return the settings of name.properties, or null when the class path has no such file
     */
    public Properties getProperties() {
        InputStream in = Resource.class.getClassLoader().getResourceAsStream(name + ".properties");
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            Properties properties = new Properties();
            properties.load(stream);
            return properties;
        } catch (IOException e) {
            return null;
        }
    }
}
