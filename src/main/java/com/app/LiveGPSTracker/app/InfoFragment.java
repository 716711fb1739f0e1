/*
 * Shows one tracked point's coordinates, send status and timestamp, plus its travel's access mode,
 * in four text views. onCreateView pulls the point, the TravelManager and the travel id from the
 * hosting PointActivity and fills the views. setParams later refills them for another point,
 * reusing the manager and id captured when the view was created.
 */
package com.app.LiveGPSTracker.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.LiveGPSTracker.R;

import java.util.Locale;

public class InfoFragment extends Fragment {
	private View mView;
	private TextView coordsText, statusText, dateText, accessText;
	private TravelManager travelManager;
	private TravelManager.TravelPoint point;
	/**
	 * Travel id looked up in travelManager; stays 0 when the fragment had no activity at view
	 * creation.
	 */
	private int id = 0;

	public InfoFragment() {
		// Required empty public constructor
	}

	/**
	 * No arguments bundle is set; all data comes from the host activity.
	 */
	public static InfoFragment newInstance() {
		return new InfoFragment();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mView = inflater.inflate(R.layout.info_fragment_layout, container, false);
		coordsText = (TextView) mView.findViewById(R.id.name_text);
		statusText = (TextView) mView.findViewById(R.id.status_text);
		dateText = (TextView) mView.findViewById(R.id.date_text);
		accessText = (TextView) mView.findViewById(R.id.access_text);

		if (getActivity() != null) {
			// The host must be a PointActivity, otherwise these casts throw ClassCastException.
			point = ((PointActivity) getActivity()).getPoint();
			travelManager = ((PointActivity) getActivity())
					.getTravelManager();
			id = ((PointActivity) getActivity()).getId();
		}

		if (point != null) {
			// Locale.US keeps the decimal point whatever the device locale, so latitude 1.5 prints
			// as "1.500000".
			coordsText.setText(String.format(Locale.US, "%.6f", point.getLatitude()) + ", "
					+ String.format(Locale.US, "%.6f", point.getLongitude()));
			// A send id of 0 marks a point not yet sent.
			statusText.setText((point.getSendId() == 0) ? getString(R.string.nosend_point)
					: getString(R.string.send_point));
			// Assumes mDate holds at least eight digits as year, month and day, and mTime at least
			// six as hour, minute and second; "12345678" and "123456" become "1234-56-78
			// 12:34:56", and shorter strings throw StringIndexOutOfBoundsException.
			String date = point.getmDate().substring(0, 4) + "-"
					+ point.getmDate().substring(4, 6) + "-"
					+ point.getmDate().substring(6, 8) + " "
					+ point.getmTime().substring(0, 2) + ":"
					+ point.getmTime().substring(2, 4) + ":"
					+ point.getmTime().substring(4, 6);

			dateText.setText(date);

			if (travelManager != null) {
				// Modes 0, 1 and 2 pick the access_for_all, access_for_friends and access_for_me
				// strings; any other value leaves the text as the layout set it.
				switch (travelManager.getTravelById(id)
						.getAccessMode()) {
				case 0:
					accessText.setText(getString(R.string.access_for_all));
					break;
				case 1:
					accessText.setText(getString(R.string.access_for_friends));
					break;
				case 2:
					accessText.setText(getString(R.string.access_for_me));
					break;
				default:
					break;
				}
			}
		}
		return mView;
	}

	/**
	 * Only runs while attached, since the text views exist only after onCreateView and getString
	 * needs a context; the given point is not stored in the field.
	 */
	public void setParams(TravelManager.TravelPoint point) {
		if (isAdded()) {
			coordsText.setText(String.format(Locale.US, "%.6f", point.getLatitude()) + ", "
					+ String.format(Locale.US, "%.6f", point.getLongitude()));
			statusText.setText((point.getSendId() == 0) ? getString(R.string.nosend_point)
					: getString(R.string.send_point));

			String date = point.getmDate().substring(0, 4) + "-"
					+ point.getmDate().substring(4, 6) + "-"
					+ point.getmDate().substring(6, 8) + " "
					+ point.getmTime().substring(0, 2) + ":"
					+ point.getmTime().substring(2, 4) + ":"
					+ point.getmTime().substring(4, 6);

			dateText.setText(date);

			if (travelManager != null) {
				switch (travelManager.getTravelById(id)
						.getAccessMode()) {
				case 0:
					accessText.setText(getString(R.string.access_for_all));
					break;
				case 1:
					accessText.setText(getString(R.string.access_for_friends));
					break;
				case 2:
					accessText.setText(getString(R.string.access_for_me));
					break;
				default:
					break;
				}
			}
		}
	}
}
