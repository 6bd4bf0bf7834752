/*
 * Supplies a list view with one row per ProximityAlert, showing each alert's name in the
 * platform's built-in one-line text layout. The adapter keeps the caller's list reference rather
 * than a copy, and reads it on every count, item and row request.
 */
package com.qualcomm.qct.dlt.proximity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class GeofenceListViewAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<ProximityAlert> mProximityAlerts;
	/**
	 * Static, so it is shared by all adapters and is replaced by the inflater of the context given
	 * to the most recent constructor.
	 */
	private static LayoutInflater inflater = null;

	public GeofenceListViewAdapter(Context context, ArrayList<ProximityAlert> data) {
		mContext = context;
		mProximityAlerts = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mProximityAlerts.size();
	}

	@Override
	public Object getItem(int position) {
		return mProximityAlerts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so an alert's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;


		// A recycled row already contains text1, so only a missing row is inflated.
		if(convertView == null)
			vi = inflater.inflate(android.R.layout.simple_list_item_1, null);

		ProximityAlert proxAlert = (ProximityAlert) mProximityAlerts.get(position);
		// A null entry leaves the row's text untouched, so a recycled row keeps whatever name it
		// last showed.
		if(proxAlert != null)
		{
			TextView txView = (TextView)vi.findViewById(android.R.id.text1);
			txView.setText(proxAlert.getName());
		}

		return vi;
	}
}
