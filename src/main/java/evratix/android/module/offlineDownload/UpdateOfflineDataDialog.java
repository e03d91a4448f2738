/*
 * Shows a dialog that can't be cancelled and has no title, holding a title, a message and two text
 * buttons, and passes the user's choice to a DownloadViewCallback set through setListener. Cancel
 * is reported through onCancel. Update changes the title, hands the title view to the callback
 * through bindTextView, and then disables itself.
 */
package evratix.android.module.offlineDownload;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.offlineDownload.callback.DownloadViewCallback;

public class UpdateOfflineDataDialog extends DialogFragment {

	private DownloadViewCallback listener;

	public void setListener(DownloadViewCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back presses and outside touches can't dismiss the dialog, so it closes only through
		// whatever the callback does when a button is tapped.
		this.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A zero colour is fully transparent, so the inflated layout's own background shows
		// through.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View updateDataDialog = inflater.inflate(R.layout.dialog_update_offline_data, container, false);
		TextView tv_cancel = (TextView) updateDataDialog.findViewById(R.id.tv_cancel);
		TextView tv_update = (TextView) updateDataDialog.findViewById(R.id.tv_update);
		final TextView title = (TextView) updateDataDialog.findViewById(R.id.tv_title);
		TextView message = (TextView) updateDataDialog.findViewById(R.id.tv_message);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		tv_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				title.setText("正在升级...");
				if (listener != null) {
					listener.bindTextView(title);
				}
				// Clearing the listener makes later taps on update do nothing, so the callback
				// gets bindTextView only once per view.
				v.setOnClickListener(null);
			}
		});
		return updateDataDialog;
	}
}
