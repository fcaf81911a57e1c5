/*
 * Shows the signed-in user's profile summary as a tab inside TabHostActivity. It borrows that
 * activity's app, loading dialog and inflater, and uses them for requests and navigation. Each
 * onResume registers on the event bus and requests MINE_INFO. A JsonData reply fills the header
 * views through showData, and a FailData reply opens a retry dialog that sends the same request
 * again. Clicks open the related activities, or a dialog with a WebView for the science-basis and
 * score-instruction pages.
 */
package com.bradatra.growup.activity.mine_part;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.TabHostActivity;
import com.bradatra.growup.customeview.CircleImageView;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.OtherUtil;
import com.bradatra.growup.utils.RequestAddress;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.net.MalformedURLException;
import java.net.URL;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 *  我的界面
 */
@EFragment(R.layout.mine_fragment)
public class MineFragment extends Fragment{
    /**
     * Cast from getActivity() in initView; every other method depends on it, so this fragment must
     * be hosted by TabHostActivity.
     */
    private TabHostActivity activity;
    private Intent intent;
    /**
     * Kept in a field so that the close button built in getDialogView can cancel the dialog that
     * showDialog opens.
     */
    private Dialog dialog;

    @ViewById
    TextView baby_age;
    @ViewById
    TextView name;
    @ViewById
    TextView left_text;
    @ViewById
    TextView right_text;
    @ViewById
    CircleImageView user_head;
    @ViewById
    ImageView sex_icon;

    /**
     * Saved from the last MINE_INFO reply and passed to MyStatisticActivity; it stays 0 until a
     * reply arrives.
     */
    private int monthAge;


    /**
     * Runs after the views are bound, before onResume, so activity is set before any request or
     * bus call uses it.
     */
    @AfterViews
    public void initView() {
        activity = (TabHostActivity) getActivity();
    }

    /**
     * Fields missing from the response fall back to ContainUtil's defaults. Any child_sex other
     * than exactly "boy", including a missing one, shows the girl icon. The kiss score goes in
     * left_text and the calculated score in right_text.
     */
    private void showData(JsonData data){
        JsonData responseData = data.optJson("response");

        String avatar = ContainUtil.getContainedStringValue(responseData, "avatar");
        String nickname = ContainUtil.getContainedStringValue(responseData, "nickname");
        String age_info = ContainUtil.getContainedStringValue(responseData, "age_info");
        String child_sex = ContainUtil.getContainedStringValue(responseData, "child_sex");
        int calc_score = ContainUtil.getContainedIntValue(responseData, "calc_score");
        monthAge = ContainUtil.getContainedIntValue(responseData, "month_age");
        int kiss_score = ContainUtil.getContainedIntValue(responseData, "kiss_score");

        baby_age.setText("宝宝" + age_info);
        name.setText(nickname);
        left_text.setText(kiss_score + "");
        right_text.setText(calc_score + "");
        if("boy".equals(child_sex)){
            sex_icon.setImageResource(R.drawable.sex_boy_icon);
        }else{
            sex_icon.setImageResource(R.drawable.sex_girl_icon);
        }

        // The avatar loads only when the URL is non-empty and well formed. Otherwise the exception
        // is logged and the current head image stays.
        if(!TextUtils.isEmpty(avatar)) {
            URL imgUrl;
            try {
                imgUrl = new URL(avatar);
                OtherUtil.onLoadImage(imgUrl, new OtherUtil.OnLoadImageListener() {
                    @Override
                    public void OnLoadImage(Bitmap bitmap, String bitmapPath) {
                        user_head.setImageBitmap(bitmap);
                    }
                });
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if(!activity.app.eventBus.isRegistered(this)) {
            activity.app.eventBus.register(this);
        }
        activity.loadingDialog.show();
        activity.app.requestModel.getData(RequestAddress.MINE_INFO);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Forced onto the UI thread because showData updates views.
     */
    @UiThread
    public void onEvent(JsonData jsonData) {
        activity.loadingDialog.close();
        if (!ContainUtil.containError(activity, jsonData)) {
            showData(jsonData);
        }
    }

    public void onEvent(FailData failData) {
        activity.loadingDialog.close();
        showReloadDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(activity.app.eventBus.isRegistered(this)) {
            activity.app.eventBus.unregister(this);
        }
    }


    /**
     * Sizes the dialog to the screen minus size_60 in width and size_150 in height. Of the two
     * setWindowAnimations calls, the later one, R.style.mystyle, is the one that stays in effect.
     */
    private void showDialog(String url, String title){
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        dialog = new Dialog(getActivity(), R.style.dialog);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels - activity.getResources().getDimensionPixelSize(R.dimen.size_60),
                dm.heightPixels - activity.getResources().getDimensionPixelSize(R.dimen.size_150));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.anim.push_bottom_in);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.mystyle);
        View dialogView = getDialogView(url, title);
        dialog.addContentView(dialogView, lp);
        dialog.show();
    }

    /**
     * The WebView has JavaScript enabled and starts loading the URL while the view is being built,
     * before the dialog is shown.
     */
    private View getDialogView(String url, String title){
        View view = activity.inflater.inflate(R.layout.web_layout, null);
        TextView headerText = (TextView)view.findViewById(R.id.header_title);
        WebView web_view = (WebView)view.findViewById(R.id.web_view);
        Button btn_close = (Button)view.findViewById(R.id.btn_close);
        btn_close.setVisibility(View.VISIBLE);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.loadUrl(url);
        headerText.setText(title);

        return view;
    }

    private void showReloadDialog(){
        View view = activity.inflater.inflate(R.layout.dialog_confirm_layout, null);
        TextView bigText = (TextView) view.findViewById(R.id.big_text);
        TextView smallText = (TextView) view.findViewById(R.id.small_text);
        LinearLayout buttonLayout = (LinearLayout) view.findViewById(R.id.button_layout);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        Button loginBtn = (Button) view.findViewById(R.id.btn_login);
        Button confirmBtn = (Button) view.findViewById(R.id.btn_confirm);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);

        icon.setImageResource(R.drawable.red_warning_icon);
        buttonLayout.setVisibility(View.VISIBLE);
        confirmBtn.setVisibility(View.GONE);

        bigText.setText("网络加载失败");
        smallText.setText("请重试");
        loginBtn.setText("重试");

        final Dialog dialog = new Dialog(activity, R.style.dialog);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // Retry closes the dialog and sends the same MINE_INFO request that onResume sends; the
        // reply reaches onEvent only while the fragment is still registered.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                activity.loadingDialog.show();
                activity.app.requestModel.getData(RequestAddress.MINE_INFO);
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
    }


    @Click ({R.id.user_head, R.id.setting, R.id.history_data_layout, R.id.my_statistic_layout,
             R.id.science_layout, R.id.score_layout, R.id.feedback_layout, R.id.major})
    public void viewClicked(View view){
        switch (view.getId()){
            case R.id.user_head:
                MobclickAgent.onEvent(activity, "mine_click_avatar");
                intent = new Intent(activity, UserInfoActivity_.class);
                activity.goToNextActivity(intent);
                break;

            case R.id.setting:
                MobclickAgent.onEvent(activity, "mine_setting");
                intent = new Intent(activity, SettingActivity_.class);
                activity.goToNextActivity(intent);
                break;

            case R.id.history_data_layout:
                MobclickAgent.onEvent(activity, "mine_click_history_data");
                intent = new Intent(activity, HistoryTaskActivity_.class);
                activity.goToNextActivity(intent);
                break;

            case R.id.my_statistic_layout:
                MobclickAgent.onEvent(activity, "mine_click_my_statistics");
                intent = new Intent(activity, MyStatisticActivity_.class);
                intent.putExtra("monthAge", monthAge);
                activity.goToNextActivity(intent);
                break;

            case R.id.science_layout:
                MobclickAgent.onEvent(activity, "mine_science_dependency");
                showDialog(RequestAddress.SCIENTICE_DEPENDENT, "科学依据");
                break;

            case R.id.score_layout:
                MobclickAgent.onEvent(activity, "mine_score_instruction");
                showDialog(RequestAddress.SCORE_INSTRUCTION, "积分说明");
                break;

            case R.id.feedback_layout:
                intent = new Intent(activity, FeedbackActivity_.class);
                activity.goToNextActivity(intent);
                break;
        }
    }
}
