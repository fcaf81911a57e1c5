/*
 * Lets the user switch four reminders on or off and saves them to the server, to local storage and
 * to scheduled alarms. The screen is filled either from the jsonData extra or from a GET_MENTION
 * request answered through the app event bus. Tapping a row only flips its slot in toggles.
 * Tapping right_img posts the whole set, and only after the server confirms does saveMention write
 * the values to SnappyDB and schedule or cancel the daily alarms. requestIndex records which
 * request is pending, so the reply and the retry dialog take the matching path.
 */
package com.bradatra.growup.activity.mine_part;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.BaseActivity;
import com.bradatra.growup.service.MissionAlarmReceiver;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.RequestAddress;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_mention_layout)
public class MentionActivity extends BaseActivity {
    @Extra
    String jsonData;

    @ViewById
    ImageView left_img;
    @ViewById
    ImageView right_img;
    @ViewById
    TextView header_title;
    @ViewById
    LinearLayout mention_layout;
    @SystemService
    public AlarmManager am;

    /**
     * Reminder states by slot: 0 sleep, 1 height/weight, 2 early nine, 3 early seven. The rows,
     * the posted fields, the SnappyDB keys and mentionIds all use this order.
     */
    private boolean toggles[]  = new boolean[4];
    /**
     * Suffixes for the analytics event sent when a slot is turned off; for example, closing slot 2
     * logs "close_9".
     */
    private String mentionIds[] = new String[]{"sleep", "height", "9", "7"};
    private HashMap<String, Object> dataMap;

    public static final String MESSAGE_RECEIVED_ACTION = "com.bradatra.growup.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    private MessageReceiver mMessageReceiver;

    /**
     * 0 while the screen is fetching its reminder state, set to 1 once an update is posted. It
     * never goes back to 0, so every later reply is handled as an update reply.
     */
    private int requestIndex;


    @Override
    public void initView() {
        header_title.setText("提醒设置");
        left_img.setVisibility(View.VISIBLE);
        right_img.setVisibility(View.VISIBLE);

        // isEmpty is true for both null and "", so a missing extra triggers a server fetch;
        // otherwise the passed JSON is shown at once with no request.
        if (TextUtils.isEmpty(jsonData)) {
            loadingDialog.show();
            app.requestModel.getData(RequestAddress.GET_MENTION);
        } else {
            JsonData data = JsonData.create(jsonData);
            showData(data);
        }
    }

    /**
     * Runs for every JsonData posted on the bus while this activity is registered. requestIndex
     * decides whether the payload is the initial reminder state or the reply to an update.
     */
    public void onEvent(JsonData jsonData) {
        loadingDialog.close();
        if (!ContainUtil.containError(this, jsonData)) {
            if (requestIndex == 0) {
                showData(jsonData);
            } else if (requestIndex == 1) {
                Toast.makeText(this, "提醒更新成功", Toast.LENGTH_LONG).show();
                // Saving waits for a successful reply, so local storage and alarms change only
                // after the server has accepted the new values.
                saveMention();
                loadingDialog.close();
            }
        }
    }

    public void onEvent(FailData failData) {
        loadingDialog.close();
        showReloadDialog();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (!app.eventBus.isRegistered(this)) {
            app.eventBus.register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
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

    /**
     * Does nothing unless the response has status 0. Otherwise it copies the four boolean flags
     * into toggles before building the rows, because addMentionView reads toggles to pick each
     * row's icon.
     */
    private void showData(JsonData data) {
        if (data == null || data.length() == 0) {
            return;
        }
        int status = ContainUtil.getContainedIntValue(data, "status");
        if (status == 0) {
            JsonData responseMap = data.optJson("response");
            boolean early_nine_remind = ContainUtil.getContainedBooleanValue(responseMap, "early_nine_remind");
            boolean early_seven_remind = ContainUtil.getContainedBooleanValue(responseMap, "early_seven_remind");
            boolean sleep_remind = ContainUtil.getContainedBooleanValue(responseMap, "sleep_remind");
            boolean height_weight_remind = ContainUtil.getContainedBooleanValue(responseMap, "height_weight_remind");

            toggles[0] = sleep_remind;
            toggles[1] = height_weight_remind;
            toggles[2] = early_nine_remind;
            toggles[3] = early_seven_remind;

            // Only the first row leaves its divider hidden; the other three show it.
            addMentionView("睡眠提醒", false, 0);
            addMentionView("身高体重记录提醒", true, 1);
            addMentionView("早9点30提醒", true, 2);
            addMentionView("早7点30提醒", true, 3);
        }
    }


    /**
     * Alarms are set only for slots 0, 2 and 3, with request codes 1, 2 and 0. Cancelling uses the
     * same request code and an Intent for the same receiver. PendingIntent matching ignores
     * extras, so the cancel finds the alarm that pendingAlarm registered.
     */
    private void saveMention(){
        am = (AlarmManager) getSystemService(ALARM_SERVICE);

        try {
            DB snappyDB = DBFactory.open(this);
            snappyDB.putBoolean("sleep_remind", toggles[0]);
            snappyDB.putBoolean("height_weight_remind", toggles[1]);
            snappyDB.putBoolean("early_nine_remind", toggles[2]);
            snappyDB.putBoolean("early_seven_remind", toggles[3]);
            snappyDB.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }

        PendingIntent pi;
        Intent intent = new Intent(this, MissionAlarmReceiver.class);

        if(!toggles[0]) {
            pi = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            am.cancel(pi);
        }else{
            pendingAlarm(this, "21:00", "亲，该让宝贝上床睡觉喽！", 1);
        }

        if(!toggles[2]) {
            pi = PendingIntent.getBroadcast(this, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            am.cancel(pi);
        }else{
            pendingAlarm(this, "9:30", "亲爱的妈咪，来记录下您家宝贝的睡眠情况吧！", 2);
        }

        if(!toggles[3]) {
            pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            am.cancel(pi);
        }else{
            pendingAlarm(this, "7:30", "亲爱的妈咪，来记录下您家宝贝的睡眠情况吧！", 0);
        }
    }

    /**
     * Inflates one row and appends it to mention_layout. The click listener captures index, so
     * each row flips only its own slot. The change stays local until right_img posts it.
     */
    private void addMentionView(String titleStr, boolean showDivider, final int index){
        View view = inflater.inflate(R.layout.mention_item_layout, null);
        TextView title = (TextView)view.findViewById(R.id.title);
        final ImageButton toggle = (ImageButton)view.findViewById(R.id.toggle_btn);

        title.setText(titleStr);
        if(showDivider){
            View divider = view.findViewById(R.id.divider_line);
            divider.setVisibility(View.VISIBLE);
        }
        if(toggles[index]) {
            changePushState(true);
            toggle.setImageResource(R.drawable.task_open_icon);
        }else{
            changePushState(false);
            toggle.setImageResource(R.drawable.task_close_icon);
        }

        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old value is read before the branch, and the slot is flipped only at the
                // end. The branch therefore acts on the state before the tap; the close event is
                // logged only when a reminder is turned off.
                boolean state = toggles[index];
                if(toggles[index]){
                    MobclickAgent.onEvent(MentionActivity.this, String.format("close_%s", mentionIds[index]));
                    changePushState(false);
                    toggle.setImageResource(R.drawable.task_close_icon);
                }else{
                    changePushState(true);
                    toggle.setImageResource(R.drawable.task_open_icon);
                }

                toggles[index] = !state;
            }
        });

        mention_layout.addView(view);
    }

    /**
     * Builds a tag from the text after the last "-" in app.child_birthday; for a value ending in
     * "-08", the tag is "birth_day_08". With no "-", lastIndexOf gives -1 and the whole string is
     * used. When turning off, the tag is "birth_day_32".
     */
    private  void changePushState(boolean isStart){
        Set<String> tags = new HashSet<String>();
        if(!isStart) {
            tags.add("birth_day_32");
        }else{
            int index = app.child_birthday.lastIndexOf("-");
            tags.add("birth_day_" + app.child_birthday.substring(index + 1));
        }
    }

    /**
     * 设置周期性定时任务
     * @param time :格式为：10:18
     */
    public void pendingAlarm(Context context, String time, String content, int requestCode){
        // Sets a daily repeating RTC_WAKEUP alarm at the given hour and minute. For example, with
        // "21:00" at 22:00, the calendar is set to today 21:00:00.000. That is already past, so
        // one INTERVAL_DAY is added and the first alarm fires tomorrow at 21:00. If parsing fails,
        // the calendar keeps the current time, so the alarm is pushed one day ahead.
        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        simpleDateFormat.applyPattern("HH:mm");
        try {
            Date date =  simpleDateFormat.parse(time);
            calendar.set(Calendar.HOUR_OF_DAY, date.getHours());
            calendar.set(Calendar.MINUTE, date.getMinutes());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long alarmTime = calendar.getTimeInMillis();
        long intervalTime = AlarmManager.INTERVAL_DAY;

        Log.d("dure","######now = " + now + ", notifytime = " + alarmTime );
        if(now > alarmTime){
            alarmTime += intervalTime;
        }

        Intent intent = new Intent(context, MissionAlarmReceiver.class);
        intent.putExtra("desc", content);
        intent.putExtra("requestCode", requestCode);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code, so
        // rescheduling replaces the old alarm and its desc extra instead of adding a second one.
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, intervalTime, sender);
    }

    /**
     * Retry repeats whichever request requestIndex marks as pending. For an update it reposts the
     * saved dataMap, not values rebuilt from toggles.
     */
    private void showReloadDialog(){
        View view = inflater.inflate(R.layout.dialog_confirm_layout, null);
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

        final Dialog dialog = new Dialog(this, R.style.dialog);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                if(requestIndex == 0){
                    loadingDialog.show();
                    app.requestModel.getData(RequestAddress.GET_MENTION);
                }else if(requestIndex == 1){
                    loadingDialog.show();
                    app.requestModel.postData(RequestAddress.UPDATE_MENTION, dataMap);
                }
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
    }


    @Click ({R.id.left_img, R.id.right_img})
    public void viewClicked(View view){
        switch (view.getId()){
            case R.id.left_img:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;

            // The flags are sent as the strings "true" or "false". dataMap is kept in a field so
            // the retry dialog can resend the same body.
            case R.id.right_img:

                loadingDialog.show();
                requestIndex = 1;
                dataMap = new HashMap<>();
                dataMap.put("actor_id", app.actor_id);
                dataMap.put("access_token", app.access_token);
                dataMap.put("sleep_remind", toggles[0] + "");
                dataMap.put("height_weight_remind", toggles[1] + "");
                dataMap.put("early_nine_remind", toggles[2] + "");
                dataMap.put("early_seven_remind", toggles[3] + "");
                app.requestModel.postData(RequestAddress.UPDATE_MENTION, dataMap);
                break;
        }
    }

    /**
     * Registers at SYSTEM_HIGH_PRIORITY for MESSAGE_RECEIVED_ACTION. A new receiver is created on
     * every call.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any other action. The text passed on is "message : <message>\n", plus
            // "extras : <extras>\n" only when extras is non-empty.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String message = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + message + "\n");
                if (!TextUtils.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
                setCustomMsg(showMsg.toString());
            }
        }
    }

    private void setCustomMsg(String msg) {
    }
}
