/*
 * Converts the activity's display rotation and an image file's EXIF orientation into degrees,
 * returning 0 when no case matches.
 */
package evratix.android.utility;

import android.app.Activity;
import android.media.ExifInterface;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;

public class OrientationUtil {

	// This method maps the current display rotation of the activity to rotation degrees.
	public static int getDisplayRotationDegrees(Activity activity) {
		int result = 0;
		WindowManager windowManager = activity.getWindowManager();

		// The mapping is offset from the rotation itself: ROTATION_0 gives 90, ROTATION_90 gives
		// 0, ROTATION_180 gives 270 and ROTATION_270 gives 180; any other value leaves 0.
		switch (windowManager.getDefaultDisplay().getRotation())
		{
		case Surface.ROTATION_0:
			result = 90;
			break;
		case Surface.ROTATION_90:
			result = 0;
			break;
		case Surface.ROTATION_180:
			result = 270;
			break;
		case Surface.ROTATION_270:
			result = 180;
			break;
		default:
			break;
		}

		return result;
	}

	// This method reads the EXIF orientation of an image file as rotation degrees.
	public static int getExifRotationDegrees(String filePathName)
	{
		int result = 0;
		ExifInterface exif;
		try {
			exif = new ExifInterface(filePathName);
			// Returns 0 for a missing orientation tag (the default is ORIENTATION_NORMAL), for
			// flipped or transposed orientations, and when the file cannot be read, since the
			// IOException is only printed.
			int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (rotation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				result = 90;
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				result = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				result = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

}
