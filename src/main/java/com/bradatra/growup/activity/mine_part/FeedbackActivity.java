/*
 * Lets the user send feedback with a phone number, a QQ number and free text, and opens an
 * external community link. A submit builds dataMap, shows the loading dialog, sets waiting and
 * posts the map through app.requestModel. The reply arrives on app.eventBus at one of the two
 * onEvent methods, which clear waiting and the dialog. Registration with the bus follows the
 * activity lifecycle and is kept through a pause while waiting is set. On failure a dialog offers
 * a retry that posts the same dataMap again.
 */
package com.bradatra.growup.activity.mine_part;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.BaseActivity;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.RequestAddress;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 意见反馈界面
 */
@EActivity(R.layout.activity_feedback_layout)
public class FeedbackActivity extends BaseActivity {

    @ViewById
    Button commit_feedback; //提交

    @ViewById
    ImageView left_img; //返回按钮

    @ViewById
    TextView header_title;//标题

    @ViewById
    EditText phone;// 电话

    @ViewById
    EditText qq;//QQ

    @ViewById
    EditText content;//内容

    @ViewById
    TextView qq_discuss; //官方社区



    /**
     * Built on each submit and kept so the retry button resends the same values.
     */
    private HashMap<String,Object>  dataMap; //请求数据

    /**
     * True from a submit until its reply, which then still reaches the screen while it is away.
     */
    private boolean waiting;


    @Override
    public void initView() {
        left_img.setVisibility(View.VISIBLE); //设置左侧返回按钮可见
        header_title.setText("意见反馈");

    }

    @Click({R.id.left_img, R.id.commit_feedback,R.id.qq_discuss})
    public void viewClicked(View view ){
        switch (view.getId()){
            // Back closes the screen with a slide-to-the-right animation;
            // overridePendingTransition after finish replaces the default exit transition.
            case R.id.left_img: //返回
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            case R.id.commit_feedback: //提交
                //友盟统计事件
                MobclickAgent.onEvent(this, "mine_commit_feed_back");
                // Fields are sent as typed, even when empty; the QQ number goes under the key
                // tencent and the saved actor_id is added.
                String phoneStr = phone.getText().toString();
                String qqStr = qq.getText().toString();
                String contentStr = content.getText().toString();
                dataMap = new HashMap<>();
                dataMap.put("phone", phoneStr);
                dataMap.put("tencent", qqStr);
                dataMap.put("content", contentStr);
                dataMap.put("actor_id", app.actor_id);

                loadingDialog.show(); //加载对话框显示
                // Set before posting so a reply that arrives after a pause is still delivered.
                waiting = true;
                app.requestModel.postData(RequestAddress.FEEDBACK, dataMap);

                break;

            case R.id.qq_discuss: //社区
                // Opens the community page in an app that handles ACTION_VIEW for the link.
                Uri uri = Uri.parse("http://jq.qq.com/?_wv=1027&k=SMPJVb");
                Intent intentDiscuss = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intentDiscuss);
                break;
        }

    }

    /**
     * eventBus回调
     * @param jsonData 返回数据
     */
    @UiThread
    public void onEvent(JsonData jsonData) {
        // @UiThread moves this handling to the main thread. On success only the content field is
        // cleared, so phone and QQ stay filled for the next submit.
        waiting = false;
        loadingDialog.close(); //加载对话框关闭
        if (!ContainUtil.containError(this, jsonData)) {
            Toast.makeText(this,"反馈信息已提交",Toast.LENGTH_LONG).show();
            content.setText("");
        }
    }

    @UiThread
    public void onEvent(FailData failData) {
        // A failure clears the wait the same way, then offers a retry instead of a toast.
        waiting = false;
        loadingDialog.close(); //加载对话框关闭
        showReloadDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Registered on resume and unregistered on pause, so replies that arrive while paused are
        // not delivered here, but for the reply to a submit still waiting. The isRegistered checks
        // keep the calls paired.
        if (!app.eventBus.isRegistered(this)) {
            app.eventBus.register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Unregistering first and re-registering only when waiting leaves exactly one registration
        // in either case, so onResume's check then skips its register call.
        if (app.eventBus.isRegistered(this)) {
            app.eventBus.unregister(this);
        }
        if (waiting) {
            app.eventBus.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any registration a pause kept, so the bus no longer holds this destroyed screen.
        if (app.eventBus.isRegistered(this)) {
            app.eventBus.unregister(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /******************************辅助方法*********************************************************/
    private void showReloadDialog() {
        //对话框布局视图
        View dialogView = inflater.inflate(R.layout.dialog_confirm_layout, null);
        // Reuses the shared confirm layout, filling its texts and icon for a network failure with
        // a retry action.
        TextView bigText = (TextView) dialogView.findViewById(R.id.big_text);//大文
        TextView smallText = (TextView) dialogView.findViewById(R.id.small_text);//小文
        LinearLayout button_layout = (LinearLayout) dialogView.findViewById(R.id.button_layout); //按钮组

        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        Button btnLogin = (Button) dialogView.findViewById(R.id.btn_login);
        Button btnConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
        ImageView icon = (ImageView) dialogView.findViewById(R.id.icon);

        //设置图片资源
        icon.setImageResource(R.drawable.red_warning_icon);

        button_layout.setVisibility(View.VISIBLE);//设置取消和登录按钮,隐藏确定按钮
        btnConfirm.setVisibility(View.GONE);
        //对话框大标题
        bigText.setText("网络加载失败");
        //设置小标题
        smallText.setText("请重试");
        //设置登录按钮文字
        btnLogin.setText("重试");

        // Each button listener cancels the dialog before acting; touching outside also cancels it,
        // without retrying.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // 重试
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the submit steps with the stored dataMap, so edits made to the
                // fields since the failed submit are not sent.
                dialog.cancel();
                loadingDialog.show();
                waiting = true;
                app.requestModel.postData(RequestAddress.FEEDBACK,dataMap);
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView); //初始化对话框数据显示
        dialog.show();
    }

}
