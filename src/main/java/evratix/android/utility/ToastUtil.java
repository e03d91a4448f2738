/*
 * Shows toast messages using the context from AppContextHolder.getContext().
 */
package evratix.android.utility;

import android.widget.Toast;

public class ToastUtil
{
	/**
	 * Created on the first showToast call and kept from then on; later calls only change its text,
	 * so it always keeps LENGTH_SHORT.
	 */
	private static Toast cachedToast;

	public static void showLongToast(String msg)
	{
		Toast.makeText(AppContextHolder.getContext(), msg, Toast.LENGTH_LONG).show();
	}

	// Reuses one Toast so that repeated messages replace each other
	public static void showToast(String msg)
	{
		if (cachedToast != null)
		{
			cachedToast.setText(msg);
		} else
		{
			cachedToast = Toast.makeText(AppContextHolder.getContext(), msg, Toast.LENGTH_SHORT);
		}
		cachedToast.show();
	}
	
	/**
	 * Behaves like showLongToast: a new long toast on each call, separate from the cached one.
	 */
	public static void showLongMessage(String message)
	{
		Toast.makeText(AppContextHolder.getContext(), message, Toast.LENGTH_LONG).show();
	}
	
}
