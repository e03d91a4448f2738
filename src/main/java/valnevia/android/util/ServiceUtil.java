/*
 * Reports whether any service the ActivityManager lists as running has a class name exactly equal
 * to servName.
 */
package valnevia.android.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtil 
{ 
	public static boolean isServRunning(Context context,String servName)
	{ 
		ActivityManager mABMgr =(ActivityManager)
				context.getSystemService(Context.ACTIVITY_SERVICE);
		boolean res = false;
		// Integer.MAX_VALUE requests the whole list. servName must be a fully qualified class
		// name, since getClassName returns one.
		List<ActivityManager.RunningServiceInfo> runningServiceInfos = mABMgr.getRunningServices(Integer.MAX_VALUE);
		// With an empty list the answer is false.
		if(runningServiceInfos.size()>0)
		{ 
			for(int i=0;i<runningServiceInfos.size();i++)
			{ 
				if(runningServiceInfos.get(i).service.getClassName().equals(servName))
				{ 
					res = true;
					break;
				}
			}
			return res;
		}
		else
		{ 
			return false;
		}
	}
}
