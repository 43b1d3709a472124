/*
 * Search entry screen. It shows hot-search terms from the server in a grid and past keywords from
 * the local database in a list. A search can start from the keyboard search action with non-empty
 * text, the search button, a hot-term tap or a history tap. All but the history tap go through
 * handleSearch. handleSearch saves the keyword when no row has it yet, then opens the result
 * fragment with the keyword set through its static setter. History is reloaded in onResume, so a
 * keyword saved before opening results appears on return.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.SearchHistoryListAdapter;
import com.selbevik.ihg.common.CommUtil;
import com.selbevik.ihg.entity.SearchHistory;
import com.selbevik.ihg.entity.ShopItemListObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.JsonUtils;
import com.selbevik.ihg.utils.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XiaoFeiSearchFragment extends BaseFragment {

    @ViewInject(R.id.mSearchText)
    private EditText mSearchText;

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.hotSearchGrid)
    private GridView hotSearchGrid;

    private LinearLayout listHeaderView;

    /**
     * Null until the hot-search response arrives; the grid's adapter is only created at that
     * point.
     */
    private List<String> hotSearchTexts;

    /**
     * Replaced with a fresh read of every SearchHistory row on each reload.
     */
    private List<SearchHistory> searchHistorys;

    private List<ShopItemListObject> shopItemListObjects = new ArrayList<ShopItemListObject>();
    private SearchHistoryListAdapter searchHistoryListAdapter;
    private int pageNo = 0;

    private ArrayAdapter<String> adapter;

    private static XiaoFeiSearchFragment instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_xiaofei_search, container, false);
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    /**
     * 初始化界面
     */
    private void initView(View rootView) {
        mBaseActivity.setTitle(getResources().getString(R.string.title_xiao_fei_search));

        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action with non-empty text starts a search. Returning
                // false leaves the editor's default handling in place.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (StringUtil.isNotEmpty(textView.getText().toString())) {
                        handleSearch();
                    }
                }
                return false;
            }
        });

        // Loads hot terms and history once here; onResume loads history again.
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, for example after coming back from results. This picks up any
        // keyword saved by handleSearch.
        initSearchHistoryData();
    }

    private void refreshData() {
        initHotSearchData();
        initSearchHistoryData();
    }

    private void initHotSearchData() {
        HashMap<String, String> paramMap = new HashMap<>();
        // The request sends the stored user name plus the coordinates from CommUtil.
        paramMap.put("mobileNo", App.sPreferences.getUserName());
        paramMap.put("latitude", CommUtil.getLatitude());
        paramMap.put("longitude", CommUtil.getLongitude());
        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/getHotSearch.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The body is parsed as a list of strings using a Gson TypeToken, because a plain
                // class literal cannot carry the element type through erasure.
                hotSearchTexts = (List<String>) JsonUtils.parseJsonStrToObject(JsonUtils.getJsonSubStringByKey(responseInfo.result, "body"), new TypeToken<ArrayList<String>>() {}.getType());
                initHotSearchView();
            }

            // Failures are ignored, and the grid keeps no adapter.
            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    private void initHotSearchView() {
        hotSearchGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return hotSearchTexts.size();
            }

            @Override
            public Object getItem(int i) {
                return hotSearchTexts.get(i);
            }

            @Override
            public long getItemId(int i) {
                return 1;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    view = LayoutInflater.from(mBaseActivity).inflate(R.layout.fragment_xiaofei_district_hot_item, null);
                }
                // The term is stored as the cell's tag so the click listener can read it back from
                // the clicked view.
                view.setTag(hotSearchTexts.get(i));
                ((TextView) view).setText(hotSearchTexts.get(i));
                return view;
            }
        });

        hotSearchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The text box is filled first because handleSearch reads the keyword from
                // mSearchText, both for saving and for the result screen.
                mSearchText.setText(view.getTag().toString());
                handleSearch();
            }
        });
    }

    private void initSearchHistoryData() {
        try {
            // If findAll throws a DbException, the previous list and adapter stay as they were.
            searchHistorys = App.db.findAll(SearchHistory.class);
            initSearchHistoryView();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void initSearchHistoryView() {
        // Each reload builds a new adapter over the newly read list.
        searchHistoryListAdapter = new SearchHistoryListAdapter(mBaseActivity, searchHistorys);
        listView.setAdapter(searchHistoryListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // History taps open results directly and skip handleSearch, so nothing is looked
                // up or saved.
                XiaoFeiSearchResultFragment.setSearch(searchHistorys.get(i).getKeyword());
                CommUtil.openSingleFragmentActivity(mBaseActivity, XiaoFeiSearchResultFragment.class);
            }
        });

        searchHistoryListAdapter.notifyDataSetChanged();
    }

    /**
     * Bound by ViewUtils.inject through the annotation. Unlike the keyboard path, it searches
     * whatever text is in the box.
     */
    @OnClick(R.id.searchBtn)
    private void searchBtnClick(View view) {
        handleSearch();
    }

    private void handleSearch() {
        try {
            // Duplicates are found by exact keyword match, so each keyword is stored at most once.
            // A DbException skips the save, but the search still opens.
            SearchHistory sh = App.db.findFirst(Selector.from(SearchHistory.class).where("keyword", "=", mSearchText.getText().toString()));
            if (sh == null) {
                App.db.save(new SearchHistory(mSearchText.getText().toString()));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The keyword is passed to the result fragment through its static setter before its
        // activity is opened.
        XiaoFeiSearchResultFragment.setSearch(mSearchText.getText().toString());
        CommUtil.openSingleFragmentActivity(mBaseActivity, XiaoFeiSearchResultFragment.class);
    }

    public static XiaoFeiSearchFragment getInstance() {
        return instance;
    }
}
