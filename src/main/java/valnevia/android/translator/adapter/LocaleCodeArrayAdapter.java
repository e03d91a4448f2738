/*
 * Array adapter over a fixed string array, handing the context, row layout id and strings
 * unchanged to ArrayAdapter.
 */
package valnevia.android.translator.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

public class LocaleCodeArrayAdapter extends ArrayAdapter<String> {

	public LocaleCodeArrayAdapter(Context context, int textViewResourceId,
			String[] strings) {
		super(context, textViewResourceId, strings);
	}

}
