/*
 * Decides whether to show either of two time-limited notices and shows them after a one-second
 * delay. show checks each notice against its shown flag in PersonalizationSettings and against the
 * date window and rate limit in MsaShowPolicy. The first notice is an AlertDialog; the second
 * posts an MsaDialog in mode 2 and an AlertDialog. Either answer to an AlertDialog sets the
 * matching flag and saves the settings, which stops later calls to show from offering that notice.
 * new Handler() binds to the current thread's Looper, so show must be called on a thread that has
 * one, normally the main thread.
 */
package evratix.android.module.dialog.msa;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import evratix.android.module.dialog.fragment.MsaDialog;
import evratix.android.module.personalization.PersonalizationSettings;
import evratix.android.utility.R;

public class MsaPrompt {
  
    public static void show(Activity activity) {
        // The flag is tested first so that, through the short-circuit &&, the policy check and the
        // preference write it makes as a side effect are skipped once the notice has been
        // answered. The two if blocks are independent, so one call can schedule both notices.
        if (!PersonalizationSettings.msaFirstShown && MsaShowPolicy.shouldShowFirst()) {
            showFirstPrompt(activity);
        }
        
        if (!PersonalizationSettings.msaSecondShown && MsaShowPolicy.shouldShowSecond()) {
            showSecondPrompt(activity);
        }
    }
    
    private static void showFirstPrompt(final Activity activity) {
        new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        new AlertDialog.Builder(activity)
	            .setMessage(activity.getResources().getString(R.string.MSA_updating))
	            .setPositiveButton(activity.getResources().getString(R.string.learn_more), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    Uri uri = Uri.parse("https://go.microsoft.com/fwlink/?LinkID=536683");
	                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
	                    activity.startActivity(it);
	
	                    PersonalizationSettings.msaFirstShown = true;
	                    PersonalizationSettings.saveSettings(activity);
	
	                	dialog.dismiss();
	                }
	            })
	            .setNegativeButton(activity.getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    // Dismiss does not open the page, but it still marks the notice as
	                    // answered.
	                    PersonalizationSettings.msaFirstShown = true;
	                    PersonalizationSettings.saveSettings(activity);
	                }
	            })
	            .show();
		    }
	    }, 1000);
    }
    
    private static void showSecondPrompt(final Activity activity) {
        // When the policy check passes here, the flag is saved before the MsaDialog is posted, so
        // later calls to show skip the second notice even if the dialog is never answered.
        if (MsaShowPolicy.shouldShowSecond()) {
	        PersonalizationSettings.msaSecondShown = true;
	        PersonalizationSettings.saveSettings(activity);
	        
	        new Handler().postDelayed(new Runnable() {
	        	    @Override
	             public void run() {
	        		 	MsaDialog msaDialog= new MsaDialog();
	        		 	msaDialog.setMode(2);
				      msaDialog.show(activity.getFragmentManager(), "MSADialog");
		  		 }
		    }, 1000);
        }
        
        // This AlertDialog is posted whether or not the block above ran.
        new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        new AlertDialog.Builder(activity)
	            .setMessage(activity.getResources().getString(R.string.MSA_done))
	            .setPositiveButton(activity.getResources().getString(R.string.learn_more), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    Uri uri = Uri.parse("https://go.microsoft.com/fwlink/?LinkID=536683");
	                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
	                    activity.startActivity(it);
	
	                    PersonalizationSettings.msaSecondShown = true;
	                    PersonalizationSettings.saveSettings(activity);
	
	                	dialog.dismiss();
	                }
	            })
	            .setNegativeButton(activity.getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    PersonalizationSettings.msaSecondShown = true;
	                    PersonalizationSettings.saveSettings(activity);
	                }
	            })
	            .show();
		    }
	    }, 1000);
    }
    
}
