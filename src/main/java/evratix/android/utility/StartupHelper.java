/*
 * Runs the app's startup in two static steps: initApplication hands the context to several holders
 * and singletons and may start the floating-window service, and initActivity starts the radio
 * service and obtains the word-list and dictionary-query client instances.
 */
package evratix.android.utility;

import android.content.Context;
import android.content.Intent;

import evratix.android.personalization.PersonalData;
import evratix.android.personalization.SettingUtility;
import evratix.android.service.FloatWindows;
import evratix.android.module.radio.service.Radioservice;
import evratix.android.wordlist.WordListProxy;

import zendezo.android.instrumentation.InstrumentationLogger;
import valnevia.android.query.DictQueryClient;

public class StartupHelper {
	public static void initApplication(final Context ctx){  
		//PersonalData
		PersonalData.loadPersonalData(ctx);
		
		//Query
		valnevia.android.query.ApplicationContextProvider.setContext(ctx);
		// This unqualified name is the same-package evratix.android.utility class, a different
		// class from the qualified ones around it.
		ApplicationContextProvider.setContext(ctx);
		// The returned instances here and below are discarded, so these calls matter only for what
		// getInstance does with the context.
		AppContextHolder.setContext(ctx);
		SettingUtility.getInstance(ctx);
		//WordList
		valnevia.android.query.ApplicationContextProvider.setContext(ctx);
		
		//Instrumentation
		InstrumentationLogger.getInstance(ctx);
		
		//FloatWindow
		if(PersonalData.floatingWindowOn){
		   // Reached only when floatingWindowOn is set, and that flag is read after
		   // loadPersonalData has run at the top of this method.
		   Intent floatWindowIntent=new Intent(ctx,FloatWindows.class);
		   floatWindowIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   ctx.startService(floatWindowIntent);	
		}
	}
	
	
	public static void initActivity(final Context ctx){
		
		Intent radioServiceStartIntent = new Intent (ctx, Radioservice.class);		 
	    ctx.startService(radioServiceStartIntent );
	    	    
	    //Wordlist
        WordListProxy.getInstance(ctx);
        
        //initDictService
       DictQueryClient.getInstance(ctx);
		
	}
}
