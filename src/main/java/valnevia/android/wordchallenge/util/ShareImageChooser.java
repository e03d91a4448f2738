/*
 * Maps a score rank to a medal or badge bitmap for sharing. Both methods split the rank into the
 * same six bands: below 20, 40, 60, 80 and 90, then everything from 90 up. Lower ranks get the
 * higher-numbered drawable. getMetalImage decodes each medal once and keeps it in a static map for
 * reuse, while getImage decodes a fresh badge bitmap on every call.
 */
package valnevia.android.wordchallenge.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import evratix.android.activity.R;

import java.util.HashMap;

public class ShareImageChooser {
	
	/**
	 * Created lazily on the first call and shared by all later calls in the process; keyed by
	 * drawable name, so it holds at most six bitmaps.
	 */
	static HashMap<String, Bitmap> imageCache = null;

	public static Bitmap getMetalImage( int scoreRank, Context context ) {
		if(imageCache==null)
			imageCache = new HashMap<String, Bitmap>();
		
		Bitmap shareImage;
		// Example: a rank of 55 fails the checks for below 20 and below 40, then matches below 60
		// and selects medal4. Negative ranks land in this first branch.
		if( scoreRank < 20 ) {
			if( imageCache.containsKey("medal6"))
				shareImage=imageCache.get("medal6");
			else {
				shareImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.medal6 );
				imageCache.put("medal6",shareImage);
			}
		}
		else if( scoreRank < 40 )
		{

			if( imageCache.containsKey("medal5"))
				shareImage=imageCache.get("medal5");
			else {
				shareImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.medal5 );
				imageCache.put("medal5", shareImage);
			}
		}
		else if( scoreRank < 60 )
		{

			if( imageCache.containsKey("medal4"))
				shareImage=imageCache.get("medal4");
			else {
				shareImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.medal4 );
				imageCache.put("medal4", shareImage);
			}
		}
		else if( scoreRank < 80 )
		{

			if( imageCache.containsKey("medal3"))
				shareImage=imageCache.get("medal3");
			else {
				shareImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.medal3 );
				imageCache.put("medal3", shareImage);
			}
		}
		else if( scoreRank < 90) {
			if( imageCache.containsKey("medal2"))
				shareImage=imageCache.get("medal2");
			else {
				shareImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.medal2 );
				imageCache.put("medal2", shareImage);
			}
		}
		else{
			// Any rank of 90 or more, including values above 100, ends here and gets medal1.
			if( imageCache.containsKey("medal1"))
				shareImage=imageCache.get("medal1");
			else {
				shareImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.medal1 );
				imageCache.put("medal1", shareImage);
			}
		}
		
		return shareImage;
	}
	
	public static Bitmap getImage( int scoreRank, Context context ) {
		Bitmap shareImage;
		// Example: a rank of 85 skips the first four bands and takes badge_2 from the branch for
		// ranks below 90.
		if( scoreRank < 20 ) {
			shareImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.badge_6 );
		}
		else if( scoreRank < 40 )
		{
			shareImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.badge_5 );
		}
		else if( scoreRank < 60 )
		{
			shareImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.badge_5 );
		}
		else if( scoreRank < 80 )
		{
			shareImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.badge_3 );
		}
		else if( scoreRank < 90) {
			shareImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.badge_2 );
		}
		else{
			shareImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.badge_1 );
		}
		
		return shareImage;
	}
}
