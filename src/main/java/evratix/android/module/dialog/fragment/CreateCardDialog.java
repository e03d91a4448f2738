/*
 * A non-cancelable DialogFragment that offers to create a new card or to go back, drawn on an
 * untitled, transparent window. setup must be called before the dialog is shown, to supply a
 * WRSplashActivity.FinishCallback and the Context used to build the launch intent. Both buttons
 * dismiss the dialog and then call onFinish when a callback is set. Only the create button then
 * starts WRCardListAddActivity with the footer flag.
 */
package evratix.android.module.dialog.fragment;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.wordRecite.activity.WRCardListAddActivity;
import evratix.android.module.wordRecite.activity.WRSplashActivity;
import evratix.android.module.wordRecite.common.NotebookConstants;

@SuppressLint("NewApi")
public class CreateCardDialog extends DialogFragment {

    private WRSplashActivity.FinishCallback callback;
    
    private Context context;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A back press cannot close the dialog, so the user must pick one of the two buttons, and
        // onFinish is reached only through them.
        this.setCancelable(false);
    }
    
    public void setup(WRSplashActivity.FinishCallback callback, Context context) {
        this.callback = callback;
        // Used only to build the intent in the create handler, so it must be set before that
        // button is tapped.
        this.context = context;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) { 
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is a transparent window background, so the inflated layout supplies the visible
        // shape.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = inflater.inflate(R.layout.dialog_wr_recite_new, container, false);
        TextView createBtn= (TextView)view.findViewById(R.id.btn_create);
        TextView backBtn= (TextView)view.findViewById(R.id.btn_back);
        
        createBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				if (callback != null) {
	                callback.onFinish();
	            }
				// The activity is started after onFinish has run, with FOOTER_DISPLAY_KEY set to
				// true.
				Intent intent = new Intent(context, WRCardListAddActivity.class);
                intent.putExtra(NotebookConstants.FOOTER_DISPLAY_KEY, true);
                startActivity(intent);
			}		
        	
        });
        
        // Back only dismisses and reports onFinish; no activity is started.
        backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				if (callback != null) {
		            callback.onFinish();
		        }
			}
		});
        
        return view;
    }
 	
}
