/*
 * Collects device facts as display strings: storage, screen metrics, memory and CPU. Each fact
 * comes from its own static method, and the methods share no state. Storage and screen values come
 * from Android framework calls, while memory and CPU details also read the first lines of kernel
 * files under /proc. The memory and screen methods need an Activity for system services and the
 * window manager. A failed file read leaves the affected part at zero or empty rather than
 * throwing.
 */
package valnevia.android.device.info;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {

	/**
	 * Get sd card storage information.
	 */
	public static String getStorageInfo()
	{
		// Both stay 0 when external storage is not mounted, so the result is then "0MB/0MB".
		long sdSize = 0;
		long sdFreeSize = 0;

		String sdcard = Environment.getExternalStorageState();
		if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long BlockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();

			// Sizes are blocks times block size, cut to whole megabytes by integer division; e.g.
			// 262144 free blocks of 4096 bytes give 1073741824 bytes, which is 1024.
			sdFreeSize = availCount*BlockSize/1024/1024;
			sdSize = blockCount * BlockSize/1024/1024;
		}
		
		// The output is free space over total space, such as "1024MB/16384MB".
		StringBuilder sb = new StringBuilder();
		sb.append(Long.toString(sdFreeSize));
		sb.append("MB/");
		sb.append(Long.toString(sdSize));
		sb.append("MB");

		return sb.toString();
	}
	
	/**
	 * Get screen information.
	 */
	public static String getScreenInfo(Activity activity) {
				
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The result looks like "width:1080|height:1920|density:3.0|densityDpi:480".
		StringBuilder sb = new StringBuilder();
		sb.append("width:");
		sb.append(dm.widthPixels);
		sb.append("|");
		sb.append("height:");
		sb.append(dm.heightPixels);
		sb.append("|");
		sb.append("density:");
		sb.append(dm.density);
		sb.append("|");
		sb.append("densityDpi:");
		sb.append(dm.densityDpi);

		return sb.toString();
	}

	/**
	 * Get memory information.
	 */
	public static String getMemoryInfo(Activity activity) {
		
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
				
		// Available memory as reported by the system, formatted in readable units.
		String runMemorySize = Formatter.formatFileSize(activity, mi.availMem);
		// Stays 0 if /proc/meminfo cannot be read, so the total then shows as a zero size.
		long initial_memory = 0;
		
		//could throw an exception
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			String temp = br.readLine();
			
			// The first line holds a label, a number and a unit, e.g. "MemTotal: 2048000 kB"
			// splits into three tokens, and token 1 is the kB count, which is multiplied as a long
			// so it cannot overflow int.
			String[] arrayOfString = temp.split("\\s+");
			for (String num : arrayOfString) {}
			
			// value is given in kB
			initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;
			br.close();
		}
		catch (IOException e) {}
		
		// The result is available memory over total memory.
		String totalMemorySize = Formatter.formatFileSize(activity, initial_memory);
				
		StringBuilder sb = new StringBuilder();
		sb.append(runMemorySize);
		sb.append("/");
		sb.append(totalMemorySize);
		
		return sb.toString();
	}

	/**
	 * Get cpu infomation.
	 */
	public static String getCpuInfo() {
		
		// Slot 0 gets the model text and slot 1 gets the speed token; both stay empty if reading
		// fails.
		String[] cpuStats = new String[2];
		cpuStats[0] = "";
		cpuStats[1] = "";

		//may throw an exception
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			
			String test = br.readLine();			
			String[] tempStr = test.split("\\s+");
			
			// Starting at index 2 skips the label and the colon; e.g. "Processor : ARMv7 rev 0"
			// gives "ARMv7 rev 0 ", with a space after each token.
			for (int i = 2; i < tempStr.length; i++) {
				cpuStats[0] += tempStr[i] + " ";
			}
			
			test = br.readLine();
			// Only the third whitespace token of the second line is kept.
			tempStr = test.split("\\s+");
			
			cpuStats[1] +=  tempStr[2];			
			br.close();
		}
		catch (IOException e) {}
		
		// Because the model text ends in a space, the parts read "cpumodel:ARMv7 rev 0
		// cpuspeed:...".
		StringBuilder sb = new StringBuilder();
		sb.append("cpumodel:");
		sb.append(cpuStats[0]);
		sb.append("cpuspeed:");
		sb.append(cpuStats[1]);
		
		return sb.toString();
	}



}
