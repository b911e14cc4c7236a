package com.velviria.speedometer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velviria.speedometer.R;
import com.velviria.speedometer.info.TripInfo;
import com.velviria.utils.Util;

import java.util.List;

/** Rows of the results list: date, max speed, distance and elapsed time of a saved trip. */
public class TripAdapter extends BaseAdapter {

	private Context context;
	private List<TripInfo> list;

	public TripAdapter(Context context, List<TripInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.trip_row, parent, false);
		TripInfo trip = list.get(position);
		((TextView) convertView.findViewById(R.id.trip_date)).setText(trip.getDate());
		((TextView) convertView.findViewById(R.id.trip_maxspeed))
				.setText(Util.removeDot(String.valueOf(trip.getMaxSpeed())));
		((TextView) convertView.findViewById(R.id.trip_distance)).setText(trip.getDistanceString());
		((TextView) convertView.findViewById(R.id.trip_elapsedtime)).setText(trip.gettimer());
		return convertView;
	}
}
