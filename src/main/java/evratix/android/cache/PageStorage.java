/*
 * Persists CachedPage objects with Java serialization, one file per epoch day in the timeline
 * directory, with the decimal day number as the file name. PageCache uses exists2 to probe days
 * and readPage and writePage to move pages in and out. copyAssets separately copies homepage
 * assets into the homepage directory.
 */
package evratix.android.cache;

import android.content.Context;
import android.content.res.AssetManager;

import evratix.android.query.dictionary.AppDirs;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.RandomAccessFile;

public class PageStorage {
	
	public boolean exists2(long epoch) {
		
		String filename = String.valueOf(epoch);
		File destination_file = new File( AppDirs.getTimelineDir(), filename);
		if (destination_file.exists()) {
			return true;
		}
		
		return false;
	}

	public int count() {
		File destination_file = new File( AppDirs.getTimelineDir() );
		return destination_file.listFiles().length;
	}

	/**
	 * Targets the nine days just below basetime, e.g. 91 through 99 for basetime 100, and
	 * schedules each file for deletion when the virtual machine exits rather than removing it
	 * immediately.
	 */
	public void deletePagesBefore(int basetime) {
		
		for(int i = 1; i < 10; ++i) {
			String filename = String.valueOf( basetime - i );
			File destination_file = new File(AppDirs.getTimelineDir(), filename);
			if (destination_file != null) {
				destination_file.deleteOnExit();
			}
		}
	}

	/**
	 * Writes through the RandomAccessFile descriptor into the file named by the page's epoch day;
	 * I/O errors are printed and swallowed.
	 */
	public void writePage(CachedPage page) {
						
		String filename = String.valueOf( page.timestamp );
		File destination_file = new File(AppDirs.getTimelineDir(), filename);
		try {
			RandomAccessFile raf = new RandomAccessFile(destination_file, "rw");
			FileOutputStream fs = new FileOutputStream(raf.getFD());
			ObjectOutputStream oos = new ObjectOutputStream(fs);	
			oos.writeObject(page);
			oos.flush();
			oos.close();
			raf.close();
		} catch (IOException e ) {
			e.printStackTrace();
		}
	}
	
	public void copyAssets(Context context) {		
		AssetManager assetManager = context.getAssets();
		try {
			String []  	listfolder = assetManager.list("homepage");
			for(String foldername:listfolder){
				// The preload XML is parsed straight from assets by PageCache, so it is not
				// copied.
				if(!foldername.equalsIgnoreCase("preloadhomepagexml.xml")){
					InputStream in;
					in = assetManager.open("homepage/"+foldername);
					byte[] buf = new byte[1024 * 500];
					
					String newpath = AppDirs.getHomepageDir() + "/" + foldername ;
					DataOutputStream out = new DataOutputStream(new FileOutputStream(newpath));
					int len = 0;
					len = in.read(buf);
					// Copies in chunks of up to 500 KB until read signals end of stream with -1.
					while (len != -1) {
						out.write(buf, 0, len);
						len = in.read(buf);
					}
					out.flush();
					out.close();
					in.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * If a read or deserialization error is caught, the freshly built empty page is returned
	 * instead of a stored one.
	 */
	public static CachedPage readPage(long epoch) {
		
		
		String filename = String.valueOf(epoch);
		File destination_file = new File( AppDirs.getTimelineDir(), filename);
		CachedPage page = new CachedPage();
		try {
			RandomAccessFile raf = new RandomAccessFile(destination_file, "rw");
			FileInputStream fs = new FileInputStream(raf.getFD());
			ObjectInputStream ois = new ObjectInputStream(fs);
			Object obj=ois.readObject();
			page = (CachedPage)obj;
			ois.close();
			raf.close();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return page;
	}
}
