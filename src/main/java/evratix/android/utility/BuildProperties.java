/*
 * Loads the system's build.prop file into a Properties object, once per instance, and answers key
 * look-ups from it.
 */
package evratix.android.utility;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The system's build properties, read from build.prop under the system folder. */
public class BuildProperties {

    private final Properties properties = new Properties();

    private BuildProperties() throws IOException {
        InputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }

    /** Reads the file anew; throws IOException when it can't be read. */
    public static BuildProperties getInstance() throws IOException {
        return new BuildProperties();
    }

    public String getPropertyOrDefault(String key, String defaultValue) {
        // A key listed in the file wins over defaultValue, even when its value is empty.
        return properties.getProperty(key, defaultValue);
    }
}
