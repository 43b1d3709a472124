/*
 * Shows a swipeable gallery of the image URLs stored through the static setters, opening at the
 * URL given by setUrl. initView resolves that URL to an index and inflates one PhotoView page per
 * URL up front, loading each image through App.imageLoader. It then hands the prebuilt views to
 * the inner pager adapter. The title bar shows "position/total" and is refreshed on every page
 * change. Both setters must be called before the view is created, because the URLs are read only
 * in initView.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.ui.view.PhotoViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MyImagerDetailFragment extends BaseFragment {
	
	@ViewInject(R.id.vp_myImg)
	private PhotoViewPager vp_myImg;
	
	/**
	 * This is the zero-based position of url in urls. It stays 0 when url is null or not found, so
	 * the pager opens on the first image.
	 */
	private int index; // 图片下标
	private int curIndex;
	private PhotoViewAttacher mAttacher;

	private List<View> views;// 用来存放图片的view集合
	private PhotoView mPhotoView;

	private static List<String> urls = new ArrayList<String>();
	private static  String url;
	
	private static MyImagerDetailFragment instance;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}
	
	@Override
	protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_myimagedetail, container, false);
		ViewUtils.inject(this, rootView);
		initView(rootView);
		return rootView;
	}

	/**
	 * 初始化图片
	 */
	private void initView(View rootView) {
		// The loop does not break on a match, so with duplicate URLs the last match wins. For
		// example, a url found at positions 1 and 3 gives index 3.
		for (int i=0;i<urls.size();i++) {
			if(url!=null && url.equals(urls.get(i))){
				index = i;
			}
		}
		// Converted to one-based for display: index 2 of 5 images shows "3/5".
		mBaseActivity.setTitle((index+1)+"/"+urls.size());
		mBaseActivity.setTitleLayoutVisibility(true);
		mBaseActivity.setHomeActivity(false);

		views = new ArrayList<View>();
		// Every page is inflated, and its image load started, eagerly, one per URL, instead of
		// being created on demand by the adapter.
		for (int i = 0; i < urls.size(); i++) {
			View view = View.inflate(mBaseActivity, R.layout.item_photo_view, null);
			mPhotoView = (PhotoView) view.findViewById(R.id.photo);
			App.imageLoader.displayImage(urls.get(i), mPhotoView);
			views.add(view);
		}
		MyPagerAdapter adapter = new MyPagerAdapter(views);
		vp_myImg.setAdapter(adapter);
		vp_myImg.setCurrentItem(index);

		vp_myImg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
		        // Uses the same one-based "position/total" format as the initial title, so swiping
		        // to position 0 of 4 shows "1/4".
		        mBaseActivity.setTitle((position+1)+"/"+urls.size());
			}
		});
	}

	/**
	 * Serves the prebuilt views directly. instantiateItem attaches the view for a position and
	 * returns that view as the page key, so isViewFromObject can compare by identity. destroyItem
	 * only detaches the view, and the view stays in the list for reuse.
	 */
	class MyPagerAdapter extends PagerAdapter {

		private List<View> viewss;

		public MyPagerAdapter(List<View> views) {
			viewss = views;
		}

		@Override
		public int getCount() {
			return viewss.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewss.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewss.get(position));
			return viewss.get(position);
		}
	}

	public static void setUrls(List<String> urls) {
		MyImagerDetailFragment.urls = urls;
	}
	public static void setUrl(String url) {
		MyImagerDetailFragment.url = url;
	}
	
	public static MyImagerDetailFragment getInstance() {
		return instance;
	}

}
