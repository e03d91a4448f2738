/*
 * Shows a list of recommended apps. Each row has the app name and an icon decoded from a file in
 * local storage. The icon's file path is the app-rec data folder joined with the last segment of
 * the item's image URL.
 */
package evratix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.appRecommendation.AppItemEvent;

import valnevia.android.query.utility.StorageUtility;

import java.util.List;

/**
 * This class is for list view adapter of app rec.
 *
 */
public class AppRecListViewAdapter extends BaseAdapter {

	private List<AppItemEvent> list;

	private Context mContext;

	private LayoutInflater inflater;

	public AppRecListViewAdapter(List<AppItemEvent> _list, Context _context) {
		list = _list;
		mContext = _context;
		inflater = LayoutInflater.from(_context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.apprec_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.iv_apprecicon);
		TextView name = (TextView) view.findViewById(R.id.tv_apprecname);

		try {
			String imageUrl = list.get(position).getImageUrl();
			String imageName = imageUrl.substring(imageUrl.lastIndexOf('/'));
			String imageFile = StorageUtility.getDictAppRecDataFolder()
					+ imageName;

			// decodeFile returns null for a missing or unreadable file, which leaves the ImageView
			// empty while the name is still set.
			Bitmap btp = BitmapFactory.decodeFile(imageFile);
			image.setImageBitmap(btp);
			name.setText(list.get(position).getAppName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}
}
