/*
 * A non-cancelable DialogFragment whose text depends on mode: 1 shows the updating message and any
 * other value shows the done message. The agree button opens a fixed web page through an
 * ACTION_VIEW intent and then dismisses the dialog; the dismiss button only closes it. setMode
 * must be called before the view is created for the choice to take effect.
 */
package evratix.android.module.dialog.fragment;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import evratix.android.activity.R;

@SuppressLint("NewApi")
public class MsaDialog extends DialogFragment {
	
	/**
	 * Defaults to 1, so a dialog shown without setMode uses the updating text; MsaPrompt sets 2.
	 */
	int mode = 1;
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(false);
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) { 
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_msa, container, false);
        Button dismissBtn= (Button)view.findViewById(R.id.btn_dismiss);
        Button showBtn= (Button)view.findViewById(R.id.btn_agree);
        TextView descText= (TextView)view.findViewById(R.id.tv_desc);
        
        // For example, mode 2 fails the equality test and picks MSA_done, and so does any value
        // other than 1.
        descText.setText(mode == 1? getResources().getString(evratix.android.utility.R.string.MSA_updating): getResources().getString(evratix.android.utility.R.string.MSA_done));

        
        showBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Uri uri = Uri.parse("https://go.microsoft.com/fwlink/?LinkID=536683");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				dismiss();
			}		
        	
        });
        
        dismissBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
        
        return view;
    }
 	
}
