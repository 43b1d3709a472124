/*
 * Shows a map centred on coordinates that are given through static setters before the screen
 * opens. The name is used as the title and also shown in a text view above the map. The map view
 * is created in code and added to mapLayout, where it fills the layout.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.baidu.nplatform.comapi.map.MapGLSurfaceView;
import com.selbevik.ihg.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 地图：以 setLatitude / setLongitude 给出的位置为中心显示，名称作标题并显示在地图上方。
 */
public class MapFragment extends BaseFragment {

	/**
	 * These values are static and never cleared, so an opening without setter calls reuses the
	 * last values given.
	 */
	private static String name;
	private static String latitude;
	private static String longitude;

	public static void setName(String name) {
		MapFragment.name = name;
	}

	public static void setLatitude(String latitude) {
		MapFragment.latitude = latitude;
	}

	public static void setLongitude(String longitude) {
		MapFragment.longitude = longitude;
	}

	@ViewInject(R.id.name)
	private TextView nameTv;
	@ViewInject(R.id.mapLayout)
	private FrameLayout mapLayout;

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_map, container, false);
		ViewUtils.inject(this, rootView);
		initView();
		return rootView;
	}

	private void initView() {
		mBaseActivity.setTitle(name);
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);

		// The same name is shown both as the activity title and in the label above the map.
		nameTv.setText(name);

		MapGLSurfaceView mapView = new MapGLSurfaceView(mBaseActivity);
		mapLayout.addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The coordinates arrive as text, and parseDouble throws on null or non-numeric text, so
		// both must be set before opening. For example, "39.9" and "116.4" become GeoPoint(39.9,
		// 116.4).
		mapView.setCenter(new GeoPoint(Double.parseDouble(latitude), Double.parseDouble(longitude)));
	}
}
