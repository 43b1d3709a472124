/*
 * Lets the user rate an order with a row of check boxes and a text comment, then submits both
 * through the title bar's right button. The order comes from a static field set by
 * setXiaoFeiOrderConfirmObject before the fragment opens. If that field is missing, the host
 * activity is finished. selestor holds the current rank, taken from the tags of the check boxes,
 * and changeRating re-checks the first selestor boxes so the stars stay contiguous. Submitting
 * counts the checked boxes and shows a toast if there are none; otherwise it posts the user id,
 * order id, comment text and rank.
 */
package com.selbevik.ihg.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selbevik.ihg.App;
import com.selbevik.ihg.R;
import com.selbevik.ihg.adapter.RecommentListAdapter;
import com.selbevik.ihg.entity.ReComment;
import com.selbevik.ihg.entity.XiaoFeiOrderConfirmObject;
import com.selbevik.ihg.net.ServiceHelper;
import com.selbevik.ihg.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 待评论详情
 */
public class WeDeCommentDetailFragment extends BaseFragment {

    /**
     * Static handle to the most recently created fragment, set in onCreate and returned by
     * getInstance.
     */
    private static WeDeCommentDetailFragment instance;

    @ViewInject(R.id.ratingLayout)
    private LinearLayout ratingLayout;

    @ViewInject(R.id.commentText)
    private EditText commentText;

    private RecommentListAdapter recommentListAdapter;
    private List<ReComment> reCommentResponses = new ArrayList<>();

    private static ReComment reCommentObject;
    private static XiaoFeiOrderConfirmObject orderConfirmObject;
    /**
     * Current rank; 0 means no rating chosen. Values come from the check boxes' tags parsed as
     * integers.
     */
    private int selestor = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected View _onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wede_padding_comment_detail, container, false);
        ViewUtils.inject(this, rootView);

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView) {
        // Without an order there is no id to submit, so the activity is closed before any title or
        // listener is set up.
        if (orderConfirmObject == null) {
            mBaseActivity.finish();
            return;
        }
        mBaseActivity.setTitle(getResources().getString(R.string.we_de_comment));
        mBaseActivity.setTitleLayoutVisibility(true);
        mBaseActivity.setHomeActivity(false);

        // The right button in the title bar is the only path to submitComment.
        mBaseActivity.setRightButton("保存", 50, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitComment();
            }
        });

        initCheckBox();
    }

    private void initCheckBox() {
        // Requires every child of ratingLayout to be a CheckBox whose tag parses as an integer, or
        // the cast or the parse throws.
        for (int i = 0; i < ratingLayout.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) ratingLayout.getChildAt(i);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Checking a box sets the rank to that box's tag.
                        selestor = Integer.parseInt(buttonView.getTag().toString());
                    } else {
                        if (selestor == 0) {
                            selestor = 0;
                        } else {
                            int tag = Integer.parseInt(buttonView.getTag().toString());
                            // Example: with rank 4, unchecking the box tagged 4 gives 3, and
                            // unchecking the box tagged 2 gives min(4, 2) = 2.
                            selestor = tag == selestor ? selestor - 1 : Math.min(selestor, tag);
                        }
                    }

                    changeRating();
                }
            });
        }
    }

    private void changeRating() {
        // Rank 0 leaves the boxes as the user left them.
        if (selestor == 0) {
            return;
        }
        // The local copy is needed because each setChecked call below that changes a box fires the
        // listener, which can change selestor during the loop; the copy is written back once the
        // loop ends.
        int count = selestor;
        for (int i = 0; i < ratingLayout.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) ratingLayout.getChildAt(i);
            // Example: with count 3, the boxes at indexes 0 to 2 are checked and every later box
            // is unchecked.
            checkBox.setChecked(i < count);
        }
        selestor = count;
    }

    private void submitComment() {
        int countRating = 0;
        // Counts the boxes that are actually checked, not selestor, to decide whether a rating was
        // given.
        for (int i = 0; i < ratingLayout.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) ratingLayout.getChildAt(i);
            if (checkBox.isChecked()) {
                countRating++;
            }
        }

        if (countRating == 0) {
            ToastUtils.toast(mBaseActivity, "请点选星级评价。");
        } else {
            submitCommentDetail();
        }
    }

    private void submitCommentDetail() {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", App.sPreferences.getUserId());
        paramMap.put("orderId", orderConfirmObject.getId());
        paramMap.put("content", commentText.getText().toString());
        // The rank sent is selestor, not the checked count worked out in submitComment.
        paramMap.put("rank", String.valueOf(selestor));

        ServiceHelper.send(mBaseActivity, "http://203.0.113.10/rest/submitOrderComment.html", paramMap, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The server's failure message is shown to the user.
                ToastUtils.toast(mBaseActivity, msg);
            }
        });
    }

    public static void setReCommentObject(ReComment _reCommentObject) {
        reCommentObject = _reCommentObject;
    }

    /**
     * Must be called before the fragment is created, or initView closes the activity.
     */
    public static void setXiaoFeiOrderConfirmObject(XiaoFeiOrderConfirmObject _orderConfirmObject) {
        orderConfirmObject = _orderConfirmObject;
    }

    public static WeDeCommentDetailFragment getInstance() {
        return instance;
    }
}
