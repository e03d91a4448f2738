/*
 * Writes the whole recommendation list into one file with Java object serialization.
 */
package evratix.appRecommendation;

import valnevia.android.query.utility.StorageUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Keeps the downloaded app recommendations in the app recommendation folder, beside their icons.
 */
public class AppRecDataStorage {
	private static final String DATA_FILE = "apprec.dat";

	/** Replaces the stored recommendations with these. */
	public void saveData(ArrayList<AppItemEvent> items) throws IOException {
		File file = new File(StorageUtility.getDictAppRecDataFolder(), DATA_FILE);
		// Opening the stream empties any earlier file, so a save replaces the old data rather than
		// merging with it.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		try {
			// The list is written as a single object, so a reader must read it back as one
			// ArrayList.
			out.writeObject(items);
		} finally {
			out.close();
		}
	}
}
