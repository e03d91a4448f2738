/*
 * Maps a percentage score to a medal or badge bitmap using the same six bands: below 20, 20–39,
 * 40–59, 60–79, 80–89, and 90 or more. getMedal decodes each medal drawable once and keeps it in a
 * static map shared by all callers. getBadge decodes a new bitmap on every call.
 */
package evratix.android.module.wordchallenge.badge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import evratix.android.activity.R;

import java.util.HashMap;

public class MedalImages {
	/**
	 * Created lazily on the first getMedal call and holds at most six entries, one per medal key;
	 * it lives as long as the class stays loaded.
	 */
	static HashMap<String, Bitmap> cache = null;
	
	// Decoded medal bitmaps are cached by their resource name.
	static public Bitmap getMedal(int percentage, Context context)
	{
		if (cache == null) {
			cache = new HashMap<String, Bitmap>();
		}
		
		// Bands are checked from low to high, so each branch only needs an upper bound; for
		// example 85 fails the tests for 20, 40, 60 and 80 and lands on medal2. Negative values
		// fall into this first band.
		if (percentage < 20)
		{
			String key = "medal6";
			if (cache.containsKey(key)) 
				{
				return cache.get(key);
				}
			else
			{
				 Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.medal6);
				 cache.put(key, image);
				 return image;
			}
		}
		else if(percentage < 40)
		{
			String key = "medal5";
			if (cache.containsKey(key)) 
				{
				return cache.get(key);
				}
			else
			{
				 Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.medal5);
				 cache.put(key, image);
				 return image;
			}
		}
		else if(percentage < 60)
		{
			String key = "medal4";
			if (cache.containsKey(key)) 
				{
				return cache.get(key);
				}
			else
			{
				 Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.medal4);
				 cache.put(key, image);
				 return image;
			}
		}
		else if(percentage < 80)
		{
			String key = "medal3";
			if (cache.containsKey(key)) 
				{
				return cache.get(key);
				}
			else
			{
				 Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.medal3);
				 cache.put(key, image);
				 return image;
			}
		}
		else if(percentage < 90)
		{
			String key = "medal2";
			if (cache.containsKey(key)) 
				{
				return cache.get(key);
				}
			else
			{
				 Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.medal2);
				 cache.put(key, image);
				 return image;
			}
		}
		else
		{
			// Reached for 90 and above, including values over 100.
			String key = "medal1";
			if (cache.containsKey(key)) 
				{
				return cache.get(key);
				}
			else
			{
				 Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.medal1);
				 cache.put(key, image);
				 return image;
			}
		}
	}
	

	/**
	 * Uses the same thresholds as getMedal but keeps no cache, so each call pays for a full
	 * resource decode; for example 95 yields badge_1.
	 */
	static public Bitmap getBadge(int percentage, Context context)
	{
		if (percentage < 20)
		{		
			 Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.badge_6);
			 return image;
		}
		else if(percentage < 40)
		{
			 Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.badge_5);
			 return image;
		}
		else if(percentage < 60)
		{
			 Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.badge_5);
			 return image;
		}
		else if(percentage < 80)
		{
			 Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.badge_3);
			 return image;
		}
		else if(percentage < 90)
		{
			 Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.badge_2);
			 return image;
		}
		else
		{
			 Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.badge_1);
			 return image;
		}

	}
	

}
