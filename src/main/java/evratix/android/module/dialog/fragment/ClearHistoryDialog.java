/*
 * A DialogFragment that asks the user to confirm clearing history, drawn from a custom layout on
 * an untitled, transparent window. The host supplies a CancelCallback through setListener. Tapping
 * clear dismisses the dialog and then calls onConfirm; tapping cancel only dismisses it.
 */
package evratix.android.module.dialog.fragment;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.query.callback.CancelCallback;

public class ClearHistoryDialog extends DialogFragment{
	
    /**
     * Optional; when it is null, tapping clear only closes the dialog.
     */
    private CancelCallback listener;
    
    
    public void setListener(CancelCallback listener) {
		this.listener = listener;
	}
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A back press can therefore close the dialog without the listener being told.
        this.setCancelable(true);
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) { 
        // Color 0 is fully transparent, so only the layout's own background shows; the no-title
        // feature has to be requested before the dialog's content is set.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_clearhistory, container, false);
        TextView cancelView = (TextView)view.findViewById(R.id.tv_cancel);
        TextView clearView = (TextView)view.findViewById(R.id.tv_clear);
        cancelView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
        clearView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The dialog is dismissed before the callback, so the listener runs while the
				// dialog is already closing.
				dismiss();
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
        
        return view;
    }
}
