/*
 * A non-cancelable DialogFragment, shown when study ends, that lets the user share or continue.
 * setup supplies the Callback, a Context and a count before the dialog is shown; the count only
 * changes the share text. Each button dismisses the dialog and reports the choice through
 * Callback.choose, true for share and false for continue.
 */
package evratix.android.module.dialog.fragment;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import evratix.android.activity.R;

@SuppressLint("NewApi")
public class StudyFinishDialog extends DialogFragment {

    private Callback callback;
    private Context context;
    private int count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(false);
    }

    public void setup(Callback callback, Context context, int count) {
        this.callback = callback;
        this.context = context;
        this.count = count;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = inflater.inflate(R.layout.dialog_wr_study_finish, container, false);
        TextView shareTxt = (TextView) view.findViewById(R.id.wr_share_text);
        // For a count of 0 or 1 the layout's default text stays. Above 1, the multi text is
        // formatted with count minus one, so a count of 4 fills the placeholder with 3.
        if (count > 1) {
            shareTxt.setText(String.format(getText(evratix.android.utility.R.string.txt_wr_study_finish_multi).toString(),
                    String.valueOf(count - 1)));
        }
        // Despite their names, cancelBtn is the share button and confirmBtn is the continue
        // button, which matches the true and false passed to choose.
        TextView cancelBtn = (TextView)view.findViewById(R.id.btn_share);
        TextView confirmBtn = (TextView)view.findViewById(R.id.btn_continue);

        cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				if (callback != null) {
	                callback.choose(true);
	            }
			}		
        	
        });
        
        confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				if (callback != null) {
		            callback.choose(false);
		        }
			}
		});
        
        return view;
    }
    
    /**
     * Implemented by the host; isShare is true only when the share button is tapped.
     */
    public interface Callback {
        void choose(boolean isShare);
    }

}
