/*
 * Lists cities fetched from the server and lets the user pick one. The choice is saved to the app
 * preferences, handed to each registered listener, and then the hosting activity is closed.
 * Listeners live in a static list, so other pages register before opening this one, and the list
 * is emptied when the activity finishes. Pull gestures do not reload anything; the list is fetched
 * once, when the view is created.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.CityListAdapter;
import com.selbevik.ihg.entity.CityObject;
import com.selbevik.ihg.entity.CityObjectResponce;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 城市选择页面
 */
public class CityChooseFragment extends BaseFragment {

	private static CityChooseFragment instance;
	/**
	 * Static so callers can register before the fragment exists; addOnCitySelectedListener keeps
	 * it free of duplicates.
	 */
	private static List<onCitySelectedListener> listeners = new ArrayList<onCitySelectedListener>();
	@ViewInject(R.id.msgListLayout)
	private PullToRefreshLayout msgListLayout;
	@ViewInject(R.id.listView)
	private ListView listView;
	private CityListAdapter cityListAdapter;
	/**
	 * Filled in place by the request callback and read by the click handler by position. The same
	 * list object is passed to the adapter, so it is cleared and refilled rather than replaced.
	 */
	private List<CityObject> cityObjects = new ArrayList<CityObject>();

	public CityChooseFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_city_list, container,
				false);
		ViewUtils.inject(this, rootView); // 注入view和事件
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		mBaseActivity.setTitle(getResources()
				.getString(R.string.city_choose));
		// Both gestures are acknowledged at once with DONE, so pulling only plays the animation
		// and never fetches the list again.
		msgListLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				msgListLayout.refreshFinish(PullToRefreshLayout.DONE);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				msgListLayout.loadmoreFinish(PullToRefreshLayout.DONE);
			}
		});
		initListData();
	}

	private void initListData() {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Sends an empty parameter map. The callbacks drive the layout's load-more indicator to
		// REFRESHING first and then to SUCCEED, FAIL or DONE.
		ServiceHelper.send(mBaseActivity, "http://203.0.113.67/rest/getCities.html", paramMap,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						msgListLayout.loadmoreFinish(PullToRefreshLayout.REFRESHING);
					}

					@Override
					public void onCancelled() {

						msgListLayout.loadmoreFinish(PullToRefreshLayout.DONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						msgListLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						CityObjectResponce rsp = JsonUtils.parseJsonStrToObject(responseInfo.result,
										CityObjectResponce.class);

						// Clearing and refilling the list keeps the object the adapter was built
						// with, so notifyDataSetChanged in initListView picks up the new rows.
						cityObjects.clear();
						cityObjects.addAll(rsp.getBody());
						initListView();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						msgListLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						ToastUtils.toast(mBaseActivity, msg);
					}
				});
	}

	private void initListView() {
		// The adapter is built only on the first successful load; later loads reuse it.
		if (cityListAdapter == null) {
			cityListAdapter = new CityListAdapter(mBaseActivity, cityObjects);
		}
		listView.setAdapter(cityListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The preferences are written before any listener runs, so a listener that reads
				// them already sees the new city. Finishing the activity afterwards makes
				// onDestroy clear the listeners.
				App.sPreferences
						.setCityName(cityObjects.get(position).getCityName());
				App.sPreferences
						.setCityCode(cityObjects.get(position).getCityCode());

				for(onCitySelectedListener listener:listeners){
					listener.onCitySelected(cityObjects.get(position));
				}
				
				mBaseActivity.finish();
			}
		});

		cityListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 选择页关闭后放开登记的监听：打开本页的页面每次打开前都重新登记
		if (mBaseActivity.isFinishing()) {
			listeners.clear();
		}
	}
	
	public static void addOnCitySelectedListener(onCitySelectedListener listener){
		// contains compares with equals, so registering the same listener twice keeps one entry
		// and it is notified once per selection.
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}
	public static CityChooseFragment getInstance() {
		return instance;
	}
	
	public interface onCitySelectedListener{
		public void onCitySelected(CityObject city);
	}

}
