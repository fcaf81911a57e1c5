/*
 * Runs the daily task screen. On creation it loads the task list, shows the child's current,
 * predicted and wished adult heights, and marks which of six task groups are done. Tapping a group
 * opens a dialog whose child tasks are answered through one or two wheel pickers, or through
 * height and weight fields for the last group, and each answer is posted on its own. Every server
 * reply reaches onEvent, and requestIndex, set before each request, tells it which request the
 * reply belongs to: 0 task list, 1 commit, 2 and 3 daily and monthly report, 4 push update. The
 * dialog, the picker listener and the commit handler all read the shared currentCategoryIndex and
 * currentChildIndex, which pick rows and columns of the parallel arrays below.
 */
package com.bradatra.growup.activity.task_part;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.TabHostActivity;
import com.bradatra.growup.activity.mine_part.HistoryTaskActivity_;
import com.bradatra.growup.activity.report_part.DayReportActivity_;
import com.bradatra.growup.activity.report_part.MonthReportActivity_;
import com.bradatra.growup.service.MyReceiver;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.DateUtil;
import com.bradatra.growup.utils.RequestAddress;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;

@EFragment(R.layout.fragment_task_layout)
public class TaskFragment extends Fragment {
    /**
     * Runtime class name, used as the log tag in the lifecycle methods.
     */
    public final String tag = getClass().getName();
    private TabHostActivity activity;
    /**
     * The six per-group icon arrays are indexed by group 0 to 5, in the order of
     * categoryGroupArray. This one goes on a page icon once its group is complete.
     */
    private int[] categoryFinishIconArray = {R.drawable.task_food_finish_icon, R.drawable.task_vitamin_finish_icon, R.drawable.task_sport_finish_icon,
            R.drawable.task_sleep_finish_icon, R.drawable.task_mood_finish_icon, R.drawable.task_height_finish_icon};
    
    /**
     * Shown on groups 0 to 4 while they are locked, until the height and weight group is
     * committed.
     */
    private int[] categoryUnclickIconArray = {R.drawable.task_food_unclick_icon, R.drawable.task_vitamin_unclick_icon, R.drawable.task_sport_unclick_icon,
            R.drawable.task_sleep_unclick_icon, R.drawable.task_mood_unclick_icon, R.drawable.task_height_unclick_icon};
    
    /**
     * Restores the icons of groups 0 to 4 when onEvent lifts the lock.
     */
    private int[] categoryNormalIconArray = {R.drawable.task_food_icon, R.drawable.task_vitamin_icon, R.drawable.task_sport_icon,
            R.drawable.task_sleep_icon, R.drawable.task_mood_icon, R.drawable.task_height_icon};
    
    /**
     * Keys of the groups in both the tasks object and the is_task_group_complete object of the
     * task list reply. Their positions define group indices 0 to 5, so the page icons, the click
     * cases and every per-group array follow this order.
     */
    private String[] categoryGroupArray = {"group_food", "group_supplements", "group_sports", "group_sleep", "group_mood", "group_height"};
    
    /**
     * Display names of each group's children. A row's length is that group's child count, which
     * bounds every walk over children and divides the indicator width. showData replaces row 3
     * with three entries for children older than 6 who have no nap task.
     */
    private String[][] categoryNameArray = {{"奶", "蛋", "主食", "肉"}, {"钙", "维D", "锌"}, {"运动"}, {"午睡", "夜睡", "起夜", "睡眠时长"},
            {"心情"}, {"身高体重"}};
    
    /**
     * Per-child keys into a group's JSON object, parallel to categoryNameArray. initDialogView
     * fills task_jianshaoyexin from task_jianshaoyexin1 or task_jianshaoyexin2 when either is
     * present.
     */
    private String[][] categoryIdArray = {{"task_niunai", "task_jidan", "task_zhushi", "task_rou"}, {"task_bugai", "task_weishengsu", "task_buxin"},
            {"task_yundong"}, {"task_wushui", "task_zaoshui", "task_jianshaoyexin", "task_shuimianshichang"}, {"task_xinqing"},
            {"task_shengao"}};
    
    /**
     * Icon for the child currently selected in the dialog, indexed [group][child].
     */
    private int[][] selectedIconArray = {{R.drawable.milk_selected_icon, R.drawable.egg_selected_icon, R.drawable.rice_selected_icon, R.drawable.meat_selected_icon},
            {R.drawable.calsium_selected_icon, R.drawable.vd_selected_icon, R.drawable.zinc_selected_icon, R.drawable.vd_selected_icon}, {R.drawable.sport_ball_selected_icon},
            {R.drawable.snap_selected_icon, R.drawable.sleep_selected_icon, R.drawable.up_selected_icon, R.drawable.night_sleep_selected_icon},
            {R.drawable.mood_smile_selected_icon}, {R.drawable.height_weight_selected_icon}};
    
    /**
     * Icon for children that are neither selected nor finished, indexed [group][child].
     */
    private int[][] unselectIconArray = {{R.drawable.milk_unselect_icon, R.drawable.egg_unselect_icon, R.drawable.rice_unselect_icon, R.drawable.meat_unselect_icon},
            {R.drawable.calcium_unselect_icon, R.drawable.vd_unselect_icon, R.drawable.zinc_unselect_icon, R.drawable.vd_unselect_icon}, {R.drawable.sport_unselect_icon},
            {R.drawable.snap_unselect_icon, R.drawable.sleep_unselect_icon, R.drawable.up_unselect_icon, R.drawable.night_sleep_unselect_icon},
            {R.drawable.mood_unselect_icon}, {R.drawable.height_unselect_icon}};
    
    /**
     * Wheel foreground, indexed [group][wheel]. Only group 2 has two entries, one for each of its
     * two wheels. Group 5 has no row because it uses text fields and never reaches initPicker.
     */
    private int[][] pickerBgIconArray = {{R.drawable.btn_blue_normal}, {R.drawable.btn_blue_normal}, {R.drawable.blue_left_half_icon, R.drawable.blue_right_half_icon},
            {R.drawable.btn_blue_normal}, {R.drawable.btn_blue_normal}};
    
    /**
     * Icon set on a child's slot once that child is finished, one per group.
     */
    private int[] finishIconArray = {R.drawable.finished_1_icon, R.drawable.finished_1_icon, R.drawable.finished_2_icon, R.drawable.finished_3_icon,
            R.drawable.finished_2_icon, R.drawable.finished_3_icon};
    
    /**
     * Ids of the at most two wheels in the dialog. Wheel i shows entry i of the current child's
     * selections.
     */
    private int[] wheelIdArray = {R.id.left_picker, R.id.right_picker};
    
    /**
     * Containers of the two wheels. initPicker makes visible only those it fills.
     */
    private int[] wheelLayoutIdArray = {R.id.left_picker_layout, R.id.right_picker_layout};
    
    /**
     * Ids of the four child slots in the dialog. Slot i holds child i, so a group can show at most
     * four children.
     */
    private int[] categoryLayoutArray = {R.id.first_part, R.id.second_part, R.id.third_part, R.id.forth_part};
    
    /**
     * Image ids inside the four slots, in slot order.
     */
    private int[] categoryImgArray = {R.id.first_img, R.id.second_img, R.id.third_img, R.id.forth_img};
    
    /**
     * Label ids inside the four slots, in slot order.
     */
    private int[] categoryTextArray = {R.id.first_text, R.id.second_text, R.id.third_text, R.id.forth_text};
    /**
     * Children committed in this session, and those absent from their group. The four columns
     * match the four dialog slots.
     */
    private boolean[][] finishStatus = new boolean[6][4];
    /**
     * Set when the server reports a group complete during this session. viewClicked checks it
     * before reopening that group.
     */
    private boolean[] categoryFinishedStatus = new boolean[6];
    /**
     * Group of the dialog that is open or was last opened, 0 to 5.
     */
    private int currentCategoryIndex;
    /**
     * Child inside the current group. It picks the column of the per-child arrays and the slot in
     * categoryImgList.
     */
    private int currentChildIndex;
    /**
     * Child selected before the current one. moveIndicator uses it as the start of the slide.
     */
    private int lastChildIndex;
    /**
     * The tasks object of the task list reply, keyed by the group keys.
     */
    private JsonData taskData;
    /**
     * The is_task_group_complete object of the task list reply. It is read again in viewClicked.
     */
    private JsonData completeData;
    /**
     * Answer for the current child: one value per wheel, or height then weight for group 5.
     * getStringValue serializes it on commit.
     */
    private ArrayList<String> valueList = new ArrayList<String>();
    /**
     * The six group icons on the page, in group order, filled by initView.
     */
    private ArrayList<ImageView> categoryIconList = new ArrayList<ImageView>();
    /**
     * Image views of the open dialog's slots, indexed by child index, including hidden slots
     * before the first present child.
     */
    private ArrayList<ImageView> categoryImgList = new ArrayList<ImageView>();
    /**
     * Stays false until the reply shows a previous month report, or the height and weight task is
     * committed. viewClicked opens groups 0 to 4 only when it is true.
     */
    private boolean hasPreReport;
    
    /**
     * Task dialog built by initDialog. Group completion and the close icon cancel it.
     */
    private Dialog dialog;
    private View dialogView;
    
    /**
     * Parameters of the last commit or report request, kept so showReloadDialog can send them
     * again.
     */
    private HashMap<String, Object> dataMap;
    /**
     * Which request is pending. onEvent and showReloadDialog both branch on it.
     */
    private int requestIndex;
    /**
     * Height typed in group 5. After a successful commit the animation writes it into the
     * current-height label.
     */
    private String newHeight = "180";
    /**
     * Name of the current child, compared with "起夜" to choose that child's data key.
     */
    private String currentSelected;
    private ImageView triangle_indicator;
    private TextView questionTitle;
    private TextView adviceTitle;
    private EditText heightInput;
    private EditText weightInput;
    /**
     * Read from the all-complete reply and shown in the daily confirm dialog.
     */
    private int kiss_core;
    /**
     * Day count shown in the title of the daily confirm dialog.
     */
    private int done_task_num;
    /**
     * Title passed to the report screen. Both the daily and the monthly reply set it.
     */
    private String reportTitle;
    /**
     * Sent as report_id when the daily report is requested.
     */
    private String daily_report;
    /**
     * Sent as report_id when the monthly report is requested. showAnimation also uses it to decide
     * whether to offer that report.
     */
    private String report_id;
    /**
     * False while groups 0 to 4 are locked waiting for the height and weight task.
     */
    private boolean otherEnabled = true;
    /**
     * The current group's object taken from taskData.
     */
    private JsonData currentParentData;
    /**
     * Object of the current child, holding its t_id, is_finish, questions, task_target, selections
     * and values.
     */
    private JsonData currentChildData;
    
    /**
     * Last recorded height and weight from the reply. They prefill the group 5 fields, with height
     * at index 0 and weight at 1.
     */
    private ArrayList lastHWList;
    
    /**
     * HTML text shown in center_info.
     */
    private String height_percent_desc;
    
    @ViewById
    TextView welcome_text;
    
    @ViewById
    LinearLayout middle_layout;
    
    @ViewById
    LinearLayout right_layout;
    
    @ViewById
    TextView center_info;
    
    @ViewById
    TextView day_number;
    
    @ViewById
    ImageView task_guide;
    
    @ViewById
    ImageView img_1;
    
    @ViewById
    ImageView img_2;
    
    @ViewById
    ImageView img_3;
    
    @ViewById
    ImageView img_4;
    
    @ViewById
    ImageView img_5;
    
    @ViewById
    ImageView img_6;
    
    TextView mentionNumberView;
    
    @ViewById
    LinearLayout left_layout;
    /**
     * Label and image of the current-height column. showAnimation updates them after a height and
     * weight commit.
     */
    private TextView currentHeightView;
    private ImageView currentImgView;
    
    /**
     * Per-wheel display labels and the matching values sent to the server, in parallel. initPicker
     * rebuilds both for each child.
     */
    ArrayList<ArrayList<String>> allSelectionList = new ArrayList<ArrayList<String>>();
    ArrayList<ArrayList<String>> allValueList = new ArrayList<ArrayList<String>>();
    
    SelectArrayAdapter selectArrayAdapter = null;
    /**
     * Both wheels share this listener. Each wheel's tag holds its position, so the listener knows
     * which slot of valueList to replace.
     */
    OnWheelChangedListener changedListener= new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            ((SelectArrayAdapter) wheel.getViewAdapter()).setCurrentValue(newValue);
            
            int positionIndex = (Integer) wheel.getTag();
            
            ArrayList<String> valueArrayList = allValueList.get(positionIndex);
            
            // Group 2 keeps one value per wheel, so only the changed slot is swapped: values [a,
            // b] with wheel 1 turned to c become [a] after the remove and [a, c] after the insert.
            // Other groups have one wheel, so the list is emptied and the single value added back
            // at index 0.
            if (currentCategoryIndex != 2) {
            	valueList.clear();
            }
            else
            	valueList.remove(positionIndex);
            valueList.add(positionIndex, valueArrayList.get(newValue));
        }
        
    };
    
    /**
     * view初始化
     */
    @AfterViews
    public void initView()
    {
        // The host must be a TabHostActivity. Its app object, loading dialog, inflater and tab
        // host are used throughout.
        activity = (TabHostActivity)getActivity();
        DB snappyDB;
        try
        {
            // A SnappyDB flag records that the guide was shown, so the full-screen guide appears
            // only while the flag is missing. The flag is written before the image is decoded.
            snappyDB = DBFactory.open(activity);
            if(!snappyDB.exists("taskGuideShowned"))
            {
                snappyDB.put("taskGuideShowned", true);
                // The guide bitmap is decoded at screen size. The tab bar stays hidden until a tap
                // on the guide in viewClicked hides it and recycles the bitmap.
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                if("boy".equals(activity.app.child_sex))
                {
                    Bitmap bitmap = activity.app.imageProvider.decodeSampledBitmapFromResource(R.drawable.task_guide_boy,dm.widthPixels, dm.heightPixels);
                    task_guide.setImageBitmap(bitmap);
                }
                else
                {
                    Bitmap bitmap = activity.app.imageProvider.decodeSampledBitmapFromResource(R.drawable.task_guide_girl,dm.widthPixels, dm.heightPixels);
                    task_guide.setImageBitmap(bitmap);
                }
                task_guide.setVisibility(View.VISIBLE);
                activity.tabhost.setVisibility(View.GONE);
            }
            snappyDB.close();
        }
        catch (SnappydbException e)
        {
            // A database failure only skips the guide. The task list below is still requested.
            e.printStackTrace();
        }
        
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH counts from zero, so January reads 0 and is shown as 1.
        month = month + 1;
        int day = calendar.get(Calendar.DATE);
        
        welcome_text.setText(year + "年" + month + "月" + day + "日 欢迎回来");
        // Cleared first so that another run of initView does not append a second set. Positions 0
        // to 5 must match categoryGroupArray.
        categoryIconList.clear();
        categoryIconList.add(img_1);
        categoryIconList.add(img_2);
        categoryIconList.add(img_3);
        categoryIconList.add(img_4);
        categoryIconList.add(img_5);
        categoryIconList.add(img_6);
        
        // Marks the pending request as the task list for onEvent and the reload dialog.
        requestIndex = 0;
        
        // onEvent closes the loading dialog on success and on failure.
        activity.loadingDialog.show();
        activity.app.requestModel.getData(RequestAddress.GET_TASK_LIST);
        
    }
    
    /**
     * 显示界面数据
     */
    private void showData(JsonData jsonData)
    {
        
        // Splits the reply three ways: unread counts, sex and age go to the host and the app; the
        // heights fill the three columns; and group completion sets the page icons and decides
        // whether groups 0 to 4 start locked.
        JsonData response = jsonData.optJson("response");
        height_percent_desc = ContainUtil.getContainedStringValue(response, "height_percent_desc");
        
        ContainUtil.getContainedIntValue(response, "unread_report_count");
        activity.unreadDailyCount = ContainUtil.getContainedIntValue(response, "unread_daily_report_count");
        activity.unreadMonthlyCount = ContainUtil.getContainedIntValue(response, "unread_monthly_report_count");
        
        String child_sex = ContainUtil.getContainedStringValue(response, "child_sex");
        activity.app.child_sex = child_sex;
        
        double current_height = ContainUtil.getContainedDoubleValue(response, "current_height");
        double wish_height = ContainUtil.getContainedDoubleValue(response, "wish_height");
        ContainUtil.getContainedStringValue(response, "nickname");
        ContainUtil.getContainedBooleanValue(response, "yesterday_finish");
        activity.app.child_age = ContainUtil.getContainedDoubleValue(response, "child_age_float");
        int next_report_days = ContainUtil.getContainedIntValue(response, "next_report_days");
        
        // optArrayOrNew gives an empty array when adult_height_ex is missing. getDouble below then
        // throws and predictHeight stays 0.
        JSONArray adult_height_ex = response.optJson("adult_height_ex").optArrayOrNew();
        
        taskData = response.optJson("tasks");
        
        boolean has_task_wushui = ContainUtil.getContainedBooleanValue(response, "has_task_wushui");
        
        lastHWList = ContainUtil.getContainedListValue(response, "last_height_weight");
        
        day_number.setText(next_report_days + "天");
        
        center_info.setText(Html.fromHtml(height_percent_desc));
        double predictHeight = 0;
        try
        {
            // The predicted adult height is the midpoint of the two-element range: [170.0, 176.0]
            // gives 173.0. A missing or non-numeric element leaves it at 0.
            predictHeight = (adult_height_ex.getDouble(0) + adult_height_ex.getDouble(1)) / 2;
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        
        // The three column views are inflated here. The comparison below decides which slot each
        // goes into and which icon it shows.
        View shortView = activity.inflater.inflate(R.layout.short_height_layout, null);
        TextView short_height = (TextView) shortView.findViewById(R.id.short_height);
        ImageView short_img = (ImageView) shortView.findViewById(R.id.short_img);
        TextView short_text = (TextView) shortView.findViewById(R.id.short_text);
        
        // The current-height column always goes in the left slot, and the animation after a height
        // commit targets it.
        currentHeightView = short_height;
        currentImgView = short_img;
        
        View middleView = activity.inflater.inflate(R.layout.middle_height_layout, null);
        TextView middle_height = (TextView) middleView.findViewById(R.id.middle_height);
        ImageView middle_img = (ImageView) middleView.findViewById(R.id.middle_img);
        TextView middle_text = (TextView) middleView.findViewById(R.id.middle_text);
        
        View tallView = activity.inflater.inflate(R.layout.tall_height_layout, null);
        TextView tall_height = (TextView) tallView.findViewById(R.id.tall_height);
        ImageView tall_img = (ImageView) tallView.findViewById(R.id.tall_img);
        TextView tall_text = (TextView) tallView.findViewById(R.id.tall_text);
        
        // Defaults with one decimal. The first branch below overwrites the middle and right texts
        // when it swaps them.
        short_height.setText(String.format("%.1f", current_height));
        middle_height.setText(String.format("%.1f", predictHeight));
        tall_height.setText(String.format("%.1f", wish_height));
        
        // Age 6 or under gets the baby icon and older children the student icon. Column placement
        // is the same in both branches; only the older branch adjusts the sleep group.
        if (activity.app.child_age <= 6)
        {
            if ("boy".equals(child_sex))
            {
                short_img.setImageResource(R.drawable.boy_baby_icon);
            }
            else
            {
                short_img.setImageResource(R.drawable.girl_baby_icon);
            }

            // If the prediction is above the wish, the two outer views swap roles. For a
            // prediction of 175 and a wish of 170, the middle slot shows 175 with the prediction
            // label and the middle icon, and the right slot shows 170 with the wish label and the
            // big icon.
            if (predictHeight > wish_height)
            {
                left_layout.addView(shortView);
                middle_layout.addView(tallView);
                tall_text.setText("成年后预测身高");
                tall_height.setText(String.format("%.1f", predictHeight));
                right_layout.addView(middleView);
                middle_text.setText("成年后期望身高");
                middle_height.setText(String.format("%.1f", wish_height));
                if ("boy".equals(child_sex))
                {
                    middle_img.setImageResource(R.drawable.boy_big_icon);
                    tall_img.setImageResource(R.drawable.boy_middle_icon);
                }
                else
                {
                    middle_img.setImageResource(R.drawable.girl_big_icon);
                    tall_img.setImageResource(R.drawable.girl_middle_icon);
                }
            }
            else if (predictHeight == wish_height)
            {
                left_layout.addView(shortView);
                middle_layout.addView(middleView);
                right_layout.addView(tallView);
                if ("boy".equals(child_sex))
                {
                    tall_img.setImageResource(R.drawable.boy_middle_icon);
                    middle_img.setImageResource(R.drawable.boy_middle_icon);
                }
                else
                {
                    tall_img.setImageResource(R.drawable.girl_middle_icon);
                    middle_img.setImageResource(R.drawable.girl_middle_icon);
                }
            }
            else
            {
                left_layout.addView(shortView);
                middle_layout.addView(middleView);
                right_layout.addView(tallView);
                if ("boy".equals(child_sex))
                {
                    tall_img.setImageResource(R.drawable.boy_big_icon);
                    middle_img.setImageResource(R.drawable.boy_middle_icon);
                }
                else
                {
                    tall_img.setImageResource(R.drawable.girl_big_icon);
                    middle_img.setImageResource(R.drawable.girl_middle_icon);
                }
            }
        }
        else
        {
            if ("boy".equals(child_sex))
            {
                short_img.setImageResource(R.drawable.boy_student_icon);
            }
            else
            {
                short_img.setImageResource(R.drawable.girl_student_icon);
            }
            
            // Without a nap task, the sleep group's rows drop their first entry, so child 0
            // becomes the night sleep task and the indices match the three remaining slots. This
            // runs before any dialog can read these arrays.
            if (has_task_wushui == false)
            {
                categoryNameArray[3] = new String[] { "夜睡", "起夜", "睡眠时长" };
                categoryIdArray[3] = new String[] { "task_zaoshui", "task_jianshaoyexin", "task_shuimianshichang" };
                selectedIconArray[3] = new int[] { R.drawable.sleep_selected_icon, R.drawable.up_selected_icon, R.drawable.night_sleep_selected_icon};
                unselectIconArray[3] = new int[] { R.drawable.sleep_unselect_icon, R.drawable.up_unselect_icon, R.drawable.night_sleep_unselect_icon};
            }
            
            if (predictHeight > wish_height)
            {
                left_layout.addView(shortView);
                middle_layout.addView(tallView);
                tall_text.setText("成年后预测身高");
                tall_height.setText(String.format("%.1f", predictHeight));
                right_layout.addView(middleView);
                middle_text.setText("成年后期望身高");
                middle_height.setText(String.format("%.1f", wish_height));
                if ("boy".equals(child_sex))
                {
                    middle_img.setImageResource(R.drawable.boy_big_icon);
                    tall_img.setImageResource(R.drawable.boy_middle_icon);
                }
                else
                {
                    middle_img.setImageResource(R.drawable.girl_big_icon);
                    tall_img.setImageResource(R.drawable.girl_middle_icon);
                }
            }
            else if (predictHeight == wish_height)
            {
                left_layout.addView(shortView);
                middle_layout.addView(middleView);
                right_layout.addView(tallView);
                if ("boy".equals(child_sex))
                {
                    tall_img.setImageResource(R.drawable.boy_middle_icon);
                    middle_img.setImageResource(R.drawable.boy_middle_icon);
                }
                else
                {
                    tall_img.setImageResource(R.drawable.girl_middle_icon);
                    middle_img.setImageResource(R.drawable.girl_middle_icon);
                }
            }
            else
            {
                left_layout.addView(shortView);
                middle_layout.addView(middleView);
                right_layout.addView(tallView);
                if ("boy".equals(child_sex))
                {
                    tall_img.setImageResource(R.drawable.boy_big_icon);
                    middle_img.setImageResource(R.drawable.boy_middle_icon);
                }
                else
                {
                    tall_img.setImageResource(R.drawable.girl_big_icon);
                    middle_img.setImageResource(R.drawable.girl_middle_icon);
                }
            }
        }
        
        completeData = response.optJson("is_task_group_complete");
        
        // A group gets the finished icon only when its key is present and true. Other groups keep
        // the icon from the layout.
        for (int i = 0; i < categoryGroupArray.length; i++)
        {
            
            if (completeData.has(categoryGroupArray[i]))
            {
                boolean result = completeData.optBoolean(categoryGroupArray[i]);
                if (result)
                {
                    categoryIconList.get(i).setImageResource(categoryFinishIconArray[i]);
                }
            }
        }
        
        // A missing key counts as having the report. When the key is explicitly false, groups 0 to
        // 4 are greyed and locked and the height and weight dialog opens at once. Committing that
        // dialog lifts the lock in onEvent.
        if (response.has("has_pre_month_report") && response.optBoolean("has_pre_month_report") == false)
        {
            for (int i = 0; i < 5; i++)
            {
                categoryIconList.get(i).setImageResource(categoryUnclickIconArray[i]);
            }
            otherEnabled = false;
            currentCategoryIndex = 5;
            currentChildIndex = 0;
            currentParentData = taskData.optJson(categoryGroupArray[currentCategoryIndex]);
            
            initDialog(currentParentData, "身高体重", R.drawable.ruler_white_icon);
            
        }
        else
        {
            hasPreReport = true;
            // A reply with no height and weight task treats that group as done. Tapping it then
            // shows the warning dialog from viewClicked.
            if (!taskData.has(categoryGroupArray[5]))
            {
                categoryIconList.get(5).setImageResource(categoryFinishIconArray[5]);
            }
        }
        
    }
    
    /**
     * AndroidAnnotations runs this on the main thread 100 ms after the call. The jump animation
     * plays on the given view. When it ends, the new height goes into the current-height label and
     * the stretch animation plays on the current image. When that ends, the monthly report is
     * offered if a report id was passed.
     */
    @UiThread(delay = 100)
    public void showAnimation(View view, final String monthReport)
    {
        
        Animation anim1 = AnimationUtils.loadAnimation(activity, R.anim.jump_animation);
        view.startAnimation(anim1);
        anim1.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation)
            {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation)
            {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation)
            {
                
                // Double.valueOf parses the typed height, so "172" is shown as 172.0. Text that is
                // not a number makes it throw.
                currentHeightView.setText(String.format("%.1f", Double.valueOf(newHeight)));
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.strentch_animation);
                currentImgView.setAnimation(anim);
                anim.start();
                anim.setAnimationListener(new AnimationListener() {
                    
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                        
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // monthReport is the report id passed in. When it is empty, no report
                        // dialog follows the animation.
                        if (!TextUtils.isEmpty(monthReport))
                        {
                            showDialog("本月任务完成", "来收获您的劳动果实吧！", "查看\"月度报告\"", 1);
                        }
                    }
                });
                
            }
        });
    }
    
    @Override
    public void onResume()
    {
        
        super.onResume();
        Log.d(tag, "onResume");
        // The fragment is registered on the event bus only while resumed, so replies are delivered
        // to it only between onResume and onPause. isRegistered prevents registering twice.
        if (!activity.app.eventBus.isRegistered(this))
        {
            activity.app.eventBus.register(this);
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        Log.d(tag, "onPause");
        if (activity.app.eventBus.isRegistered(this))
        {
            activity.app.eventBus.unregister(this);
        }
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        Log.d(tag, "onStop");
    }
    
    @UiThread
    public void onEvent(JsonData jsonData)
    {
        activity.loadingDialog.close();
        // A reply that ContainUtil flags as an error stops here and changes no state.
        if (ContainUtil.containError(activity, jsonData))
        {
            return;
        }
        if (requestIndex == 0)
        {
            showData(jsonData);
            // updatePush sets requestIndex to 4, which no branch here handles. A failed push
            // update also shows no retry dialog.
            updatePush();
        }
        else if (requestIndex == 1)
        {
            // The committed child is marked finished before any icon work, so the skip loop in
            // changeDialogViewData steps past it.
            finishStatus[currentCategoryIndex][currentChildIndex] = true;
            
            // The first height and weight commit while locked unlocks groups 0 to 4 and restores
            // their normal icons.
            if (currentCategoryIndex == 5 && otherEnabled == false)
            {
                hasPreReport = true;
                for (int i = 0; i < 5; i++)
                {
                    categoryIconList.get(i).setImageResource(categoryNormalIconArray[i]);
                }
                otherEnabled = true;
            }
            
            JsonData response = jsonData.optJson("response");
            boolean isAllComplete = response.optBoolean("all_complete");
            boolean isComplete = response.optBoolean("group_complete");
            
            // When group_complete is true, the child and group icons show finished and the dialog
            // closes. Otherwise the dialog stays open and moves to the next child.
            if (isComplete)
            {
                
                categoryFinishedStatus[currentCategoryIndex] = true;
                categoryImgList.get(currentChildIndex).setImageResource(finishIconArray[currentCategoryIndex]);
                categoryIconList.get(currentCategoryIndex).setImageResource(categoryFinishIconArray[currentCategoryIndex]);
                
                dialog.cancel();
                
                // For group 5, the reply either announces a scheme update or carries a monthly
                // report id. In the second case the height animation plays, then the report is
                // offered.
                if (currentCategoryIndex == 5)
                {
                    daily_report = response.optString("daily_report");
                    
                    report_id = response.optString("report_id");
                    boolean update_scheme = ContainUtil.getContainedBooleanValue(response, "update_scheme");
                    
                    // When update_scheme is true, the animation and the report offer are skipped.
                    // infoType 3 only closes the confirm dialog.
                    if (update_scheme)
                    {
                        showDialog("温馨提示", "已更新您的长高方案", "确定", 3);
                    }
                    else
                    {
                        reportTitle = ContainUtil.getContainedStringValue(response, "monthly_report_title");
                        report_id = ContainUtil.getContainedStringValue(response, "report_id");
                        
                        // The count goes up here and is lowered again when the report is opened.
                        activity.unreadMonthlyCount++;
    
                        showAnimation(currentImgView,report_id);
                    }
                    
                }
                else if (isAllComplete)
                {
                    // After every group is done, an analytics event is logged and the daily report
                    // is offered, with done_task_num and kiss_core from the reply.
                    MobclickAgent.onEvent(activity, "task_all_complete");
                    ContainUtil.getContainedIntValue(response, "unread_report_count");
                    kiss_core = ContainUtil.getContainedIntValue(response, "kiss_core");
                    done_task_num = ContainUtil.getContainedIntValue(response, "done_task_num");
                    reportTitle = ContainUtil.getContainedStringValue(response, "daily_report_title");
                    daily_report = ContainUtil.getContainedStringValue(response, "daily_report");
                    
                    activity.unreadDailyCount++;
                    
                    showDialog("第" + done_task_num + "天任务完成", "今日增加亲密度" + kiss_core, "查看\"今日报告\"", 0);
                    
                }
            }
            else
            {
                // If the group is not complete, the committed slot is disabled and shows finished,
                // and the selection moves to the next child, wrapping from the last back to 0.
                // changeDialogViewData then skips finished children. With four children, after
                // committing child 3 the index becomes 0; if children 0 and 1 are finished, the
                // skip loop lands on 2.
                categoryImgList.get(currentChildIndex).setEnabled(false);
                categoryImgList.get(currentChildIndex).setImageResource(finishIconArray[currentCategoryIndex]);
                lastChildIndex = currentChildIndex;
                if (currentChildIndex < categoryIdArray[currentCategoryIndex].length - 1)
                {
                    currentChildIndex++;
                }
                else
                {
                    currentChildIndex = 0;
                }
                currentSelected = categoryNameArray[currentCategoryIndex][currentChildIndex];
                // The "起夜" child's data is stored under task_jianshaoyexin1 or
                // task_jianshaoyexin2, so it is looked up by name rather than through
                // categoryIdArray.
                if ("起夜".equals(currentSelected))
                {
                    if (currentParentData.has("task_jianshaoyexin1"))
                    {
                        currentChildData = currentParentData.optJson("task_jianshaoyexin1");
                    }
                    else
                    {
                        currentChildData = currentParentData.optJson("task_jianshaoyexin2");
                    }
                }
                else
                {
                    currentChildData = currentParentData.optJson(categoryIdArray[currentCategoryIndex][currentChildIndex]);
                }
                changeDialogViewData();
            }
        }
        else if (requestIndex == 2)
        {
            // Opening a report counts it as read. The raw reply goes to the report screen as a
            // string extra, with the title saved from the commit reply.
            activity.unreadDailyCount--;
            Intent goTodayReport = new Intent(activity, DayReportActivity_.class);
            goTodayReport.putExtra("jsonData", jsonData.getRawData().toString());
            goTodayReport.putExtra("title", reportTitle);
            activity.goToNextActivity(goTodayReport);
        }
        else if (requestIndex == 3)
        {
            activity.unreadMonthlyCount--;
            Intent goMonthReport = new Intent(activity, MonthReportActivity_.class);
            goMonthReport.putExtra("jsonData", jsonData.getRawData().toString());
            goMonthReport.putExtra("title", reportTitle);
            activity.goToNextActivity(goMonthReport);
        }
    }
    
    /**
     * On a network failure the loading dialog closes, and a retry dialog appears for every request
     * except the push update (index 4).
     */
    public void onEvent(FailData failData)
    {
        activity.loadingDialog.close();
        if (requestIndex != 4)
        {
            showReloadDialog();
        }
    }
    
    /**
     * 显示对话框
     */
    private void initDialog(JsonData data, String title, int resourceId)
    {
        // A new dialog is made on every opening. It is sized to the screen minus the size_60 and
        // size_150 margins, and initDialogView builds its content before it is shown.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        dialog = new Dialog(getActivity(), R.style.dialog);
        // 生成一个自定义的dialog对象
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dm.widthPixels - activity.getResources().getDimensionPixelSize(R.dimen.size_60), dm.heightPixels
                - activity.getResources().getDimensionPixelSize(R.dimen.size_150));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.anim.push_bottom_in);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.mystyle);
        // initDialogView must run before addContentView because it creates dialogView.
        initDialogView(title, resourceId);
        dialog.addContentView(dialogView, layoutParams);
        dialog.show();
    }
    
    private void initDialogView(String title, int resourceId)
    {
        // Copies whichever variant of the "起夜" child exists to the plain task_jianshaoyexin key,
        // so the index-based lookups below find it.
        if (currentParentData.has("task_jianshaoyexin1"))
        {
            currentParentData.put("task_jianshaoyexin", currentParentData.optJson("task_jianshaoyexin1"));
        }
        else if (currentParentData.has("task_jianshaoyexin2"))
        {
            currentParentData.put("task_jianshaoyexin", currentParentData.optJson("task_jianshaoyexin2"));
        }
        
        // Finds the first child id present in the group. Children before it get no listener or
        // icon; their hidden slots still fill categoryImgList, which is read by child index.
        int childIndex = 0;
        boolean childExist = currentParentData.has(categoryIdArray[currentCategoryIndex][0]);
        
        while (childExist == false)
        {
            if (childIndex < categoryIdArray[currentCategoryIndex].length - 1)
            {
                // The pre-increment moves to the next child before testing it. If no child is
                // present, childIndex stops at the last index and that child is used.
                childExist = currentParentData.has(categoryIdArray[currentCategoryIndex][++childIndex]);
            }
            else
            {
                break;
            }
        }
        
        currentChildData = currentParentData.optJson(categoryIdArray[currentCategoryIndex][childIndex]);
        currentChildIndex = childIndex;
        dialogView = activity.inflater.inflate(R.layout.activity_task_dialog, null);
        TextView headerTitle = (TextView) dialogView.findViewById(R.id.header_title);
        triangle_indicator = (ImageView) dialogView.findViewById(R.id.triangle_indicator);
        ImageView title_img = (ImageView) dialogView.findViewById(R.id.title_img);
        ImageView right_img = (ImageView) dialogView.findViewById(R.id.right_img);
        View cross_line = dialogView.findViewById(R.id.cross_line);
        Button nextBtn = (Button) dialogView.findViewById(R.id.btn_next);
        
        categoryImgList.clear();
        // Slots before the first present child are marked finished, so neither the skip loop nor
        // the next-child step after a commit ever selects them.
        for (int i = 0; i < childIndex; i++)
        {
            categoryImgList.add((ImageView) dialogView.findViewById(categoryImgArray[i]));
            finishStatus[currentCategoryIndex][i] = true;
        }
        
        // Only slots from the first present child onward are made visible.
        for (int i = childIndex; i < categoryIdArray[currentCategoryIndex].length; i++)
        {
            JsonData child = currentParentData.optJson(categoryIdArray[currentCategoryIndex][i]);
            LinearLayout categoryLayout = (LinearLayout) dialogView.findViewById(categoryLayoutArray[i]);
            
            ImageView categoryImg = (ImageView) dialogView.findViewById(categoryImgArray[i]);
            TextView nameText = (TextView) dialogView.findViewById(categoryTextArray[i]);
            categoryLayout.setVisibility(View.VISIBLE);
            nameText.setText(categoryNameArray[currentCategoryIndex][i]);
            // currentChildIndex equals childIndex at this point, so only the first present child
            // starts selected.
            if (i == currentChildIndex)
            {
                categoryImg.setImageResource(selectedIconArray[currentCategoryIndex][i]);
            }
            else
            {
                categoryImg.setImageResource(unselectIconArray[currentCategoryIndex][i]);
            }
            final int index = i;
            categoryImgList.add(categoryImg);
            // A child finished in this session, or flagged is_finish by the server, gets the
            // finished icon, is disabled and has no listener. Only open children respond to taps.
            if ((finishStatus[currentCategoryIndex][i] == false) && (child.optBoolean("is_finish") == false))
            {
                categoryImg.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // A tap clears the old answer, unselects the old slot, records it for the
                        // indicator and loads the tapped child. changeDialogViewData then redraws
                        // the prompt, the input and the indicator.
                        valueList.clear();
                        categoryImgList.get(currentChildIndex).setImageResource(unselectIconArray[currentCategoryIndex][currentChildIndex]);
                        lastChildIndex = currentChildIndex;
                        currentChildIndex = index;
                        currentSelected = categoryNameArray[currentCategoryIndex][currentChildIndex];
                        
                        if ("起夜".equals(currentSelected))
                        {
                            if (currentParentData.has("task_jianshaoyexin1"))
                            {
                                currentChildData = currentParentData.optJson("task_jianshaoyexin1");
                            }
                            else
                            {
                                currentChildData = currentParentData.optJson("task_jianshaoyexin2");
                            }
                        }
                        else
                        {
                            currentChildData = currentParentData.optJson(categoryIdArray[currentCategoryIndex][currentChildIndex]);
                        }
                        changeDialogViewData();
                        
                    }
                });
            }
            else
            {
                finishStatus[currentCategoryIndex][i] = true;
                categoryImgList.get(i).setImageResource(finishIconArray[currentCategoryIndex]);
                categoryImgList.get(i).setEnabled(false);
            }
        }
        questionTitle = (TextView) dialogView.findViewById(R.id.parent_title);
        adviceTitle = (TextView) dialogView.findViewById(R.id.advice_title);
        
        // Groups 2, 4 and 5 hide the divider line.
        if (currentCategoryIndex == 2 || currentCategoryIndex == 4 || currentCategoryIndex == 5)
        {
            cross_line.setVisibility(View.GONE);
        }
        
        title_img.setImageResource(resourceId);
        title_img.setVisibility(View.VISIBLE);
        headerTitle.setText(title);
        
        right_img.setVisibility(View.VISIBLE);
        right_img.setImageResource(R.drawable.cross_white_icon);
        right_img.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                // The close icon only cancels the dialog. Finish flags and indices keep their
                // values for the next opening.
                dialog.cancel();
            }
        });
        nextBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                
                // Group 5 reads both fields and stops with a toast if either is empty; otherwise
                // valueList becomes height then weight. Other groups already have valueList filled
                // by initPicker and the wheel listener.
                if (currentCategoryIndex == 5)
                {
                    
                    // Stored before the empty check. After a successful commit, showAnimation
                    // displays this value.
                    newHeight = heightInput.getText().toString();
                    String newWeight = weightInput.getText().toString();
                    
                    if (TextUtils.isEmpty(newHeight))
                    {
                        Toast.makeText(activity, "请输入身高", Toast.LENGTH_LONG).show();
                        return;
                    }
                    
                    if (TextUtils.isEmpty(newWeight))
                    {
                        Toast.makeText(activity, "请输入体重", Toast.LENGTH_LONG).show();
                        return;
                    }
                    valueList.clear();
                    valueList.add(newHeight);
                    valueList.add(newWeight);
                    
                }
                
                commitTask();
            }
        });
        
        // Draws the first open child, starting the skip loop from the first present child.
        changeDialogViewData();
    }
    
    private void changeDialogViewData()
    {
        
        // Starting at the current child, steps forward past children finished locally or flagged
        // is_finish, setting each one's finished icon. It stops at the last child even if that one
        // is finished, and then draws whichever child it reached.
        boolean isFinished = currentChildData.optBoolean("is_finish");
        while (finishStatus[currentCategoryIndex][currentChildIndex] == true || isFinished == true)
        {
            categoryImgList.get(currentChildIndex).setImageResource(finishIconArray[currentCategoryIndex]);
            if (currentChildIndex < categoryIdArray[currentCategoryIndex].length - 1)
            {
                currentChildIndex++;
                currentSelected = categoryNameArray[currentCategoryIndex][currentChildIndex];
                if ("起夜".equals(currentSelected))
                {
                    if (currentParentData.has("task_jianshaoyexin1"))
                    {
                        currentChildData = currentParentData.optJson("task_jianshaoyexin1");
                    }
                    else
                    {
                        currentChildData = currentParentData.optJson("task_jianshaoyexin2");
                    }
                }
                else
                {
                    currentChildData = currentParentData.optJson(categoryIdArray[currentCategoryIndex][currentChildIndex]);
                }
            }
            else
            {
                break;
            }
            isFinished = currentChildData.optBoolean("is_finish");
        }
        
        // Recomputed because the loop may have moved to another child.
        currentSelected = categoryNameArray[currentCategoryIndex][currentChildIndex];
        categoryImgList.get(currentChildIndex).setImageResource(selectedIconArray[currentCategoryIndex][currentChildIndex]);
        
        JsonData questions = currentChildData.optJson("questions");
        JSONArray questionArray = questions.optArrayOrNew();
        
        // task_target holds HTML, which Html.fromHtml renders.
        String target = currentChildData.optString("task_target");
        adviceTitle.setText(Html.fromHtml(target));
        questionTitle.setText("");
        
        try
        {
            // Only the first question is shown. With an empty array, the exception is caught and
            // the title stays empty.
            questionTitle.setText((String) questionArray.get(0));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // lastChildIndex changes only on taps and on commits that advance, so the slide starts at
        // the child last left by one of those.
        moveIndicator(lastChildIndex, currentChildIndex);
        
        if (currentCategoryIndex == 5)
        {
            LinearLayout pickerLayout = (LinearLayout) dialogView.findViewById(R.id.picker_layout);
            pickerLayout.setVisibility(View.GONE);
            LinearLayout inputLayout = (LinearLayout) dialogView.findViewById(R.id.input_layout);
            inputLayout.setVisibility(View.VISIBLE);
            heightInput = (EditText) dialogView.findViewById(R.id.height_input);
            weightInput = (EditText) dialogView.findViewById(R.id.weight_input);
            // No prefill happens when the reply had no last height and weight. Otherwise index 0
            // fills height and index 1 fills weight.
            if (lastHWList == null || lastHWList.size() == 0)
            {
                
            }
            else
            {
                heightInput.setText((String) lastHWList.get(0));
                weightInput.setText((String) lastHWList.get(1));
            }
            
        }
        else
        {
            // selections holds the display labels and values holds what is sent. Both are arrays
            // of arrays, one inner array per wheel, in parallel.
            JsonData selections = currentChildData.optJson("selections");
            JSONArray selectionsArray = selections.optArrayOrNew();
            
            JsonData values = currentChildData.optJson("values");
            JSONArray valuesArray = values.optArrayOrNew();
            
            initPicker(selectionsArray, valuesArray);
        }
    }
    
    private void moveIndicator(int fromIndex, int toIndex)
    {
        
        // Splits the dialog's content width (screen width minus size_60, the same margin
        // initDialog removes) into one equal cell per child, and slides the triangle between cell
        // centres less half the triangle's size_82 width. For 1000 px and 4 children, offset is
        // 250 and halfOffest is 125, so child 2 sits at 2*250 + 250 - 125 = 625, minus half the
        // triangle.
        DisplayMetrics dm = new DisplayMetrics();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels - activity.getResources().getDimensionPixelSize(R.dimen.size_60);
        int offset = screenW / categoryIdArray[currentCategoryIndex].length;
        int halfOffest = offset / 2;
        int halfOfTriangle = getResources().getDimensionPixelSize(R.dimen.size_82) / 2;
        
        Matrix matrix = new Matrix();
        // This shifts the drawable inside the view. The TranslateAnimation below moves the view
        // itself.
        matrix.postTranslate(offset, 0);
        triangle_indicator.setImageMatrix(matrix);
        
        Animation animation = new TranslateAnimation(fromIndex * offset + offset - halfOffest - halfOfTriangle, toIndex * offset + offset - halfOffest - halfOfTriangle, 0, 0);
        // setFillAfter keeps the triangle at the end of the 300 ms slide, because the animation
        // does not change the view's layout position.
        animation.setFillAfter(true);
        animation.setDuration(300);
        triangle_indicator.startAnimation(animation);
        
    }
    
    private void initPicker(JSONArray selectionsArray, JSONArray valuesArray)
    {
        // Resets the answer and the wheel data, then fills one wheel for each selections entry, at
        // most two, and seeds valueList with each wheel's first value. Committing without turning
        // a wheel therefore sends the first values.
        valueList.clear();
        allSelectionList.clear();
        allValueList.clear();
        String taskName = categoryIdArray[currentCategoryIndex][currentChildIndex];
        for (int i = 0; i < selectionsArray.length(); i++)
        {
            WheelView picker = (WheelView) dialogView.findViewById(wheelIdArray[i]);
            RelativeLayout pickerLayout = (RelativeLayout) dialogView.findViewById(wheelLayoutIdArray[i]);
            pickerLayout.setVisibility(View.VISIBLE);
            picker.setWheelBackground(R.color.task_first_bg);
            picker.setDrawShadows(false);
            picker.setWheelForeground(pickerBgIconArray[currentCategoryIndex][i]);
            // Three visible rows: the chosen item with one neighbour on each side.
            picker.setVisibleItems(3);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelOffset(R.dimen.size_120));
            itemParams.gravity = Gravity.CENTER;
            picker.setItemParams(itemParams);
            try
            {
                JSONArray array = selectionsArray.getJSONArray(i);
                JSONArray valueJsonArray = valuesArray.getJSONArray(i);
                ArrayList<String> selectList = new ArrayList<String>();
                ArrayList<String> valueSelectList = new ArrayList<String>();
                for (int j = 0; j < array.length(); j++)
                {
                    selectList.add((String) array.get(j));
                    valueSelectList.add((String) valueJsonArray.get(j));
                }
                
                allSelectionList.add(selectList);
                allValueList.add(valueSelectList);
                
                // Each wheel gets its own adapter. The field keeps only the last one made.
                selectArrayAdapter = this.new SelectArrayAdapter(activity, selectList.toArray(new String[array.length()]));
                selectArrayAdapter.setTextColor(getResources().getColor(R.color.gray_description));
                picker.setViewAdapter(selectArrayAdapter);
                // The listener is removed before the reset to item 0 so the reset cannot change
                // valueList. It is added back after the tag is set.
                picker.removeChangingListener(changedListener);
                picker.setCurrentItem(0);
                selectArrayAdapter.setCurrentValue(0);
                valueList.add(valueSelectList.get(0));
                // The tag holds the wheel's position, which changedListener reads back as an
                // Integer.
                picker.setTag(i);
                picker.addChangingListener(changedListener);
            }
            catch (JSONException e)
            {
                // A malformed entry skips that wheel, so valueList ends up with fewer values than
                // wheels.
                e.printStackTrace();
            }
        
        }
    }
    
    /**
     * Highlights one item. getItem records the index of the item being built, and
     * configureTextView, which the base getItem calls during that build, compares it with
     * currentValue. The match is painted white at size 20; every other item keeps the gray colour
     * at size 16.
     */
    private class SelectArrayAdapter extends ArrayWheelAdapter<String>
    {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;
        
        /**
         * Constructor
         */
        public SelectArrayAdapter(Context context, String[] items)
        {
            super(context, items);
            setTextSize(16);
        }
        
        @Override
        protected void configureTextView(TextView view)
        {
            super.configureTextView(view);
            if (currentItem == currentValue)
            {
                view.setTextColor(Color.WHITE);
                view.setTextSize(20);
            }
        }
        
        public View getItem(int index, View cachedView, ViewGroup parent)
        {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
        
        public void setCurrentValue(int value)
        {
            this.currentValue = value;
            // Tells the wheel its items changed, so it rebuilds them and the highlight moves.
            notifyDataInvalidatedEvent();
            
        }
    }
    
    /**
     * 提交任务
     */
    private void commitTask()
    {
        // Logs an analytics event named after the child's t_id, then posts the answer with today's
        // date. requestIndex 1 sends the reply to the commit branch of onEvent, and dataMap is
        // kept for a retry.
        MobclickAgent.onEvent(activity, String.format("task_click_finish_task_%s", currentChildData.optString("t_id")));
        String values = "";
        // An empty valueList sends an empty string rather than "[]".
        if (valueList != null && valueList.size() > 0)
        {
            values = getStringValue(valueList);
        }
        dataMap = new HashMap<String, Object>();
        dataMap.put("actor_id", activity.app.actor_id);
        dataMap.put("access_token", activity.app.access_token);
        dataMap.put("task_id", currentChildData.optString("t_id"));
        dataMap.put("values", values);
        dataMap.put("user_agent", activity.app.user_agent);
        dataMap.put("version", activity.app.version);
        
        Calendar calendarTemp = Calendar.getInstance();
        String dateStr = DateUtil.convertDateToStr(calendarTemp.getTime());
        
        dataMap.put("task_date", dateStr);
        requestIndex = 1;
        activity.app.requestModel.postData(RequestAddress.COMMIT_TASK, dataMap);
    }
    
    private String getStringValue(ArrayList<String> valueList)
    {
        // Builds a JSON-style array of quoted strings by hand: height 172 and weight 60 give
        // ["172","60"]. A comma follows every element except the last.
        String values = "[";
        int index = 0;
        for (String value : valueList)
        {
            values += "\"" + value + "\"";
            if (index < valueList.size() - 1)
            {
                values += ",";
            }
            index++;
        }
        values += "]";
        return values;
    }
    
    @Click({ R.id.food_layout, R.id.milk_layout, R.id.sport_layout, R.id.sleep_layout, R.id.mood_layout, R.id.height_layout, R.id.right_tab, R.id.task_guide })
    public void viewClicked(View view)
    {
        switch (view.getId())
        {
        case R.id.food_layout:
            if (!hasPreReport)
            {
                Toast.makeText(activity, "您上个月的报告还没出， 请先录入身高体重", Toast.LENGTH_LONG).show();
                break;
            }
            else
            {
                currentCategoryIndex = 0;
                currentChildIndex = 0;
                currentParentData = taskData.optJson(categoryGroupArray[currentCategoryIndex]);
                
                if (categoryFinishedStatus[currentCategoryIndex] == false && !completeData.optBoolean(categoryGroupArray[currentCategoryIndex]) && taskData.has(categoryGroupArray[currentCategoryIndex]))
                {
                    initDialog(currentParentData, "宝贝饮食", R.drawable.eating_white_icon);
                }
            }
            break;
        case R.id.milk_layout:
            
            if (!hasPreReport)
            {
                Toast.makeText(activity, "您上个月的报告还没出， 请先录入身高体重", Toast.LENGTH_LONG).show();
                break;
            }
            
            else
            {
                currentCategoryIndex = 1;
                currentChildIndex = 0;
                currentParentData = taskData.optJson(categoryGroupArray[currentCategoryIndex]);
                if (categoryFinishedStatus[currentCategoryIndex] == false && !completeData.optBoolean(categoryGroupArray[currentCategoryIndex]) && taskData.has(categoryGroupArray[currentCategoryIndex]))
                {
                    initDialog(currentParentData, "宝贝营养", R.drawable.nutrition_white_icon);
                }
            }
            break;
        case R.id.sport_layout:
            
            if (!hasPreReport)
            {
                Toast.makeText(activity, "您上个月的报告还没出， 请先录入身高体重", Toast.LENGTH_LONG).show();
                break;
            }
            
            else
            {
                currentCategoryIndex = 2;
                currentChildIndex = 0;
                currentParentData = taskData.optJson(categoryGroupArray[currentCategoryIndex]);
                if (categoryFinishedStatus[currentCategoryIndex] == false && !completeData.optBoolean(categoryGroupArray[currentCategoryIndex]) && taskData.has(categoryGroupArray[currentCategoryIndex]))
                {
                    initDialog(currentParentData, "宝贝运动", R.drawable.sport_white_icon);
                }
            }
            break;
        case R.id.sleep_layout:
            
            if (!hasPreReport)
            {
                Toast.makeText(activity, "您上个月的报告还没出， 请先录入身高体重", Toast.LENGTH_LONG).show();
                break;
            }
            
            else
            {
                currentCategoryIndex = 3;
                currentChildIndex = 0;
                currentParentData = taskData.optJson(categoryGroupArray[currentCategoryIndex]);
                if (categoryFinishedStatus[currentCategoryIndex] == false && !completeData.optBoolean(categoryGroupArray[currentCategoryIndex]) && taskData.has(categoryGroupArray[currentCategoryIndex]))
                {
                    
                    initDialog(currentParentData, "宝贝睡眠", R.drawable.sleep_white_icon);
                }
            }
            break;
        case R.id.mood_layout:
            
            if (!hasPreReport)
            {
                Toast.makeText(activity, "您上个月的报告还没出， 请先录入身高体重", Toast.LENGTH_LONG).show();
                break;
            }
            
            else
            {
                currentCategoryIndex = 4;
                currentChildIndex = 0;
                currentParentData = taskData.optJson(categoryGroupArray[currentCategoryIndex]);
                if (categoryFinishedStatus[currentCategoryIndex] == false && !completeData.optBoolean(categoryGroupArray[currentCategoryIndex]) && taskData.has(categoryGroupArray[currentCategoryIndex]))
                {
                    
                    initDialog(currentParentData, "宝贝心情", R.drawable.mood_white_icon);
                }
            }
            break;
        case R.id.height_layout:
            // The height group is not gated by hasPreReport. When the reply has no such task, a
            // warning dialog appears instead.
            if (!taskData.has(categoryGroupArray[5]))
            {
                showDialog();
            }
            else
            {
                currentCategoryIndex = 5;
                currentChildIndex = 0;
                currentParentData = taskData.optJson(categoryGroupArray[currentCategoryIndex]);
                if (categoryFinishedStatus[currentCategoryIndex] == false && !completeData.optBoolean(categoryGroupArray[currentCategoryIndex]) && taskData.has(categoryGroupArray[currentCategoryIndex]))
                {
                    
                    initDialog(currentParentData, "身高体重", R.drawable.ruler_white_icon);
                }
            }
            break;
        
        case R.id.right_tab:
            activity.goToNextActivity(new Intent(activity, HistoryTaskActivity_.class));
            break;
        
        // Hides the first-run guide, shows the tab bar again and recycles the guide bitmap, which
        // must not be drawn afterwards.
        case R.id.task_guide:
            task_guide.setVisibility(View.GONE);
            activity.tabhost.setVisibility(View.VISIBLE);
            BitmapDrawable bitmapDrawable = (BitmapDrawable)task_guide.getDrawable();
            Bitmap bitmap = bitmapDrawable.getBitmap();
            bitmap.recycle();
            break;
        }
    }
    
    private void showDialog()
    {
        // Warning dialog with no buttons, closed by touching outside it.
        View mentionView = activity.inflater.inflate(R.layout.dialog_mention_layout, null);
        ImageView warningIcon = (ImageView) mentionView.findViewById(R.id.warning_icon);
        warningIcon.setImageResource(R.drawable.hw_warning);
        Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(mentionView);
        dialog.show();
    }
    
    private void updatePush()
    {
        // Registers a push tag and alias with JPush on the device and posts them to the server.
        // The tag is built from the child's birthday text after its last hyphen, so text ending
        // "-07" gives birth_day_07. The alias is the actor id. With no hyphen, lastIndexOf returns
        // -1 and the whole birthday text is used.
        requestIndex = 4;
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        int index = activity.app.child_birthday.lastIndexOf("-");
        // The server receives the tag as a one-element JSON-style array string.
        dataMap.put("tag", "[\"birth_day_" + activity.app.child_birthday.substring(index + 1) + "\"]");
        Set<String> tagSet = new HashSet<String>();
        activity.tag = "birth_day_" + activity.app.child_birthday.substring(index + 1);
        activity.alias = "" + activity.app.actor_id;
        tagSet.add("birth_day_" + activity.app.child_birthday.substring(index + 1));
        JPushInterface.setTags(activity, tagSet, null);
        JPushInterface.setAlias(activity, activity.app.actor_id + "", null);
        MyReceiver.appOpened = true;
        dataMap.put("actor_id", activity.app.actor_id + "");
        dataMap.put("alias", activity.app.actor_id + "");
        activity.app.requestModel.postData(RequestAddress.JPUSH_UPDATE, dataMap);
        
    }
    
    private void showMentionDialog(final int mentionCategory, String mentionNumber)
    {
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        View dialogView = activity.inflater.inflate(R.layout.dialog_finish_daily_task, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        dialog.show();
    }
    
    /**
     * Confirm dialog with a single button. infoType chooses the action: 0 requests the daily
     * report and 1 the monthly report. Types 2 and 3 show the warning icon and only close the
     * dialog.
     */
    private void showDialog(String bigText, String smallText, String buttonText, final int infoType)
    {
        View confirmView = activity.inflater.inflate(R.layout.dialog_confirm_layout, null);
        TextView big_text = (TextView) confirmView.findViewById(R.id.big_text);
        TextView small_text = (TextView) confirmView.findViewById(R.id.small_text);
        LinearLayout button_layout = (LinearLayout) confirmView.findViewById(R.id.button_layout);
        Button btn_confirm = (Button) confirmView.findViewById(R.id.btn_confirm);
        ImageView icon = (ImageView) confirmView.findViewById(R.id.icon);
        if (infoType == 2 || infoType == 3)
        {
            icon.setImageResource(R.drawable.red_warning_icon);
        }
        button_layout.setVisibility(View.GONE);
        btn_confirm.setVisibility(View.VISIBLE);
        big_text.setText(bigText);
        small_text.setText(smallText);
        btn_confirm.setText(buttonText);
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        btn_confirm.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                if (infoType == 0)
                {
                    
                    // requestIndex and dataMap are set before the request so onEvent and the
                    // reload dialog know which report is pending. daily_report holds the daily
                    // report id from the commit reply.
                    requestIndex = 2;
                    dataMap = new HashMap<String, Object>();
                    dataMap.put("report_id", daily_report);
                    dataMap.put("report_type", "daily");
                    activity.app.requestModel.getData(RequestAddress.GET_REPORT, dataMap);
                }
                else if (infoType == 1)
                {
                    requestIndex = 3;
                    dataMap = new HashMap<String, Object>();
                    dataMap.put("report_id", report_id);
                    dataMap.put("report_type", "monthly");
                    activity.app.requestModel.getData(RequestAddress.GET_REPORT, dataMap);
                    
                }
                else if (infoType == 2)
                {
                    
                }
                else if (infoType == 3)
                {
                    
                }
                // The dialog closes right after the action, without waiting for the report reply.
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(confirmView);
        dialog.show();
    }
    
    private void showReloadDialog()
    {
        // Retry dialog shown after a failed request. The retry button sends the request recorded
        // in requestIndex again, reusing dataMap for commits and reports. Only the task list retry
        // shows the loading dialog again.
        View confirmView = activity.inflater.inflate(R.layout.dialog_confirm_layout, null);
        TextView big_text = (TextView) confirmView.findViewById(R.id.big_text);
        TextView small_text = (TextView) confirmView.findViewById(R.id.small_text);
        LinearLayout button_layout = (LinearLayout) confirmView.findViewById(R.id.button_layout);
        Button btn_cancel = (Button) confirmView.findViewById(R.id.btn_cancel);
        Button btn_login = (Button) confirmView.findViewById(R.id.btn_login);
        Button btn_confirm = (Button) confirmView.findViewById(R.id.btn_confirm);
        ImageView icon = (ImageView) confirmView.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.red_warning_icon);
        button_layout.setVisibility(View.VISIBLE);
        btn_confirm.setVisibility(View.GONE);
        big_text.setText("网络加载失败");
        small_text.setText("请重试");
        btn_login.setText("重试");
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        btn_cancel.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });
        btn_login.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
                // There is no branch for index 4, though onEvent(FailData) never opens this dialog
                // for it.
                if (requestIndex == 0)
                {
                    activity.loadingDialog.show();
                    activity.app.requestModel.getData(RequestAddress.GET_TASK_LIST);
                }
                else if (requestIndex == 1)
                {
                    activity.app.requestModel.postData(RequestAddress.COMMIT_TASK, dataMap);
                }
                else if (requestIndex == 2 || requestIndex == 3)
                {
                    activity.app.requestModel.getData(RequestAddress.GET_REPORT, dataMap);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(confirmView);
        dialog.show();
    }
}
