/*
 * Lets the user rate one order and add a comment. Another screen must call
 * setDealHistoryDetailObject before this fragment is created; otherwise initView finishes the
 * activity at once. The title bar's save button calls submitComment, which requires a nonzero
 * rating and then posts the user id, order id, text and rating. On success the screen closes; on
 * failure it stays open so the user can try again.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.RecommentListAdapter;
import com.selbevik.ihg.entity.DealHistoryDetailObject;
import com.selbevik.ihg.entity.ReComment;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.StringUtil;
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

public class WeDePeddingCommentAddFragment extends BaseFragment {
    @ViewInject(R.id.itemName)
    private TextView itemName;
    @ViewInject(R.id.commentText)
    private EditText commentText;
    @ViewInject(R.id.ratingBar)
    private RatingBar ratingBar;

    @ViewInject(R.id.msgListLayout)
    private PullToRefreshLayout msgListRefreshLayout;

    private List<ReComment> reCommentResponses = new ArrayList<ReComment>();
    private int pageNo = 0;
    /**
     * This field is static, so the order set before opening is shared with whatever instance is
     * created next and stays set afterwards.
     */
    private static DealHistoryDetailObject dealHistoryDetailObject;
    /**
     * Holds the most recently created instance, returned by getInstance.
     */
    private static WeDePeddingCommentAddFragment instance;
    private RecommentListAdapter recommentListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_padding_comment_add, container, false);
        ViewUtils.inject(this, rootView);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // Without an order there is nothing to comment on, so the host activity closes and the
        // view setup is skipped.
        if (dealHistoryDetailObject == null) {
            mBaseActivity.finish();
            return;
        }
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_pedding_comment_add));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

        mBaseActivity.setRightButton("保存", 50, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });

        // A null or empty name is shown as an empty string.
        itemName.setText(StringUtil.isEmpty(dealHistoryDetailObject.getName()) ? "" : dealHistoryDetailObject.getName());

    }

    private void submitComment() {
        // A rating of zero means no star was picked, so no request is sent; the comment text
        // itself may be empty.
        if (ratingBar.getRating() == 0) {
            ToastUtils.toast(mBaseActivity,"请点选星级评价。");
        }else{
            HashMap<String,String> paramMap = new HashMap<String,String>();
            paramMap.put("userId", App.sPreferences.getUserId());
            paramMap.put("orderId",dealHistoryDetailObject.getId());
            paramMap.put("content",commentText.getText().toString());
            // getRating returns a float, so three stars are sent as "3.0", and a half-step rating
            // such as 2.5 is sent as "2.5".
            paramMap.put("rank",String.valueOf(ratingBar.getRating()));

            ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/submitOrderComment.html", paramMap, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    mBaseActivity.showDialog("提交中...");
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The progress dialog from onStart is closed before the toast and before the
                    // activity finishes.
                    mBaseActivity.closeDialog();
                    ToastUtils.toast(mBaseActivity,"评论成功");
                    mBaseActivity.finish();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // The server message is appended to the failure toast, and the screen stays
                    // open so the user can submit again.
                    mBaseActivity.closeDialog();
                    ToastUtils.toast(mBaseActivity,"提交失败："+msg);
                }
            });
        }
    }

    public static void setDealHistoryDetailObject(DealHistoryDetailObject dealHistoryDetailObject) {
        WeDePeddingCommentAddFragment.dealHistoryDetailObject = dealHistoryDetailObject;
    }

    public static WeDePeddingCommentAddFragment getInstance() {
        return instance;
    }
}
