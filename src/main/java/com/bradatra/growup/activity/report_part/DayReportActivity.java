/*
 * Shows a child's daily report. The report comes either from a JSON string passed in as an extra
 * or, when that is empty, from a request whose reply reaches onEvent. showData colours the page
 * red or green and turns the score into a progress arc. It then adds one row for each category
 * found in the unmet and met groups, checking categories in typeArray order, so rows follow that
 * order. The four arrays are parallel by index: typeArray, typeNameArray, standardIconArray and
 * noStandardIconArray. The two group counts kept by showData decide whether tapping a group header
 * expands or collapses its list.
 */
package com.bradatra.growup.activity.report_part;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.BaseActivity;
import com.bradatra.growup.customeview.ProgressWheel;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.RequestAddress;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

//宝宝今日报告页面
@EActivity(R.layout.activity_day_report)
public class DayReportActivity extends BaseActivity {
    /**
     * Optional report payload; when it is null or empty, initView fetches the report instead of
     * parsing this.
     */
    @Extra
    String jsonData;
    @Extra
    String title;

    @ViewById(R.id.scroll_view)
    ScrollView scroll_view;
    @ViewById(R.id.header_title)
    TextView header_title;

    @ViewById(R.id.progressBar)
    ProgressWheel progressBar;
    @ViewById(R.id.people_img)
    ImageView people_img;
    @ViewById(R.id.evaluate_level)
    TextView evaluate_level;
    @ViewById(R.id.height_score_text)
    TextView height_score_text;
    @ViewById(R.id.summarize)
    TextView summarize;

    @ViewById(R.id.no_standard_title_layout)
    RelativeLayout no_standard_title_layout;
    @ViewById(R.id.no_standard_title)
    TextView no_standard_title;
    @ViewById(R.id.red_arrow_icon)
    ImageView red_arrow_icon;
    @ViewById(R.id.second_line)
    View second_line;
    @ViewById(R.id.no_standard_layout)
    LinearLayout no_standard_layout;

    @ViewById(R.id.standard_title_layout)
    RelativeLayout standard_title_layout;
    @ViewById(R.id.standard_title)
    TextView standard_title;
    @ViewById(R.id.green_arrow_icon)
    ImageView green_arrow_icon;
    @ViewById(R.id.stander_line)
    View stander_line;
    @ViewById(R.id.standard_layout)
    LinearLayout standard_layout;
    @ViewById(R.id.left_img)
    ImageView left_img;
    // type所有标准的type
    private String[] typeArray = {"task_niunai", "task_jidan", "task_zhushi", "task_rou",
            "task_bugai", "task_weishengsu", "task_buxin", "task_wushui",
            "task_zaoshui", "task_jianshaoyexin1", "task_jianshaoyexin2", "task_shuimianshichang", "task_yundong", "task_xinqing"};
    // 每个类别的名称
    private String[] typeNameArray = {"奶", "蛋", "主食", "肉", "钙", "维D", "锌", "午睡", "夜睡", "起夜", "起夜", "睡眠时长", "运动", "心情"};
    // 达标的图标
    private int[] standardIconArray = {R.drawable.standard_milk_icon, R.drawable.standard_egg_icon, R.drawable.standard_rice_icon,
            R.drawable.standard_meat_icon, R.drawable.standard_ca_icon, R.drawable.standard_vd_icon,
            R.drawable.standard_zn_icon, R.drawable.standard_snap_icon, R.drawable.standard_sleep_icon,
            R.drawable.standard_up_icon,R.drawable.standard_up_icon, R.drawable.standard_sleep_icon, R.drawable.standard_sport_icon, R.drawable.standard_mood_icon};
    // 不达标的图标
    private int[] noStandardIconArray = {R.drawable.no_standard_milk_icon, R.drawable.no_standard_egg_icon, R.drawable.no_standard_rice_icon,
            R.drawable.no_standard_meat_icon, R.drawable.no_standard_ca_icon, R.drawable.no_standard_vd_icon,
            R.drawable.no_standard_zn_icon, R.drawable.no_standard_snap_icon, R.drawable.no_standard_sleep_icon,
            R.drawable.no_standard_up_icon, R.drawable.no_standard_up_icon,R.drawable.no_standard_sleep_icon, R.drawable.no_standard_sport_icon, R.drawable.no_standard_mood_icon};
    /**
     * Filled by showData and zero until then, so header taps do nothing before data arrives or
     * when a group is empty.
     */
    private int un_standard_task_num, standard_task_num;// 分别代表不达标类别和达标类别的数量

    @Override
    public void initView() {
        header_title.setText(title);
        left_img.setVisibility(View.VISIBLE);
        // TextUtils.isEmpty treats null and "" the same, so both take the network path.
        if (TextUtils.isEmpty(jsonData)) {
            loadingDialog.show();
            // Both onEvent handlers close the dialog opened here, so a reply of either kind ends
            // the loading state.
            app.requestModel.getData(RequestAddress.GET_REPORT);
        } else {
            showData(JsonData.create(jsonData));
        }
    }

    public void onEvent(JsonData jsonData) {
        loadingDialog.close();
        // Rows are drawn only when ContainUtil.containError finds no error; the dialog is closed
        // in every case.
        if (!ContainUtil.containError(this, jsonData)) {
            showData(jsonData);
        }
    }

    public void onEvent(FailData failData) {
        // On failure the page keeps its layout defaults, with no score and no rows.
        loadingDialog.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the Umeng analytics session covers only the time
        // this page is in the foreground.
        MobclickAgent.onResume(DayReportActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(DayReportActivity.this);
    }

    private void showData(JsonData data) {
        // Every field is read from the "response" object; report_date is read but not shown
        // anywhere.
        JsonData json = data.optJson("response");
        String task_color = json.optString("task_color"); // 红色还是绿色
        String summerize = json.optString("report_summery"); // 小结
        String report_date = json.optString("report_date"); // 日期
        String task_grade = json.optString("task_grade"); // 等级
        un_standard_task_num = json.optInt("un_standard_task_num");
        int total_task_score = json.optInt("total_task_score"); // 总分数
        int total_task_num = json.optInt("total_task_num");
        standard_task_num = json.optInt("standard_task_num");
        JsonData un_standard_task = json.optJson("un_standard_task");
        JsonData standard_task = json.optJson("standard_task");
        // Only the exact strings "red" and "green" change the colours; any other value leaves the
        // layout's default colours.
        if ("red".equals(task_color)) {
            people_img.setImageResource(R.drawable.people_red);
            evaluate_level.setBackgroundResource(R.drawable.level_red_bg);
            height_score_text.setTextColor(getResources().getColor(R.color.red_btn));
            progressBar.setRimColor(getResources().getColor(R.color.red_btn));
        } else if ("green".equals(task_color)) {
            people_img.setImageResource(R.drawable.people_green);
            evaluate_level.setBackgroundResource(R.drawable.level_green_bg);
            height_score_text.setTextColor(getResources().getColor(R.color.green_deep));
            progressBar.setRimColor(getResources().getColor(R.color.progress_green));
        }
        //计算进度条的进度
        int progress = (int) ((double) total_task_score / 100 * 360);
        // A score out of 100 is mapped to degrees of a full circle, and the int cast truncates: 75
        // gives 0.75*360 = 270, while 33 gives 118.8, shown as 118.
        progressBar.setProgress(progress);
        progressBar.setText(total_task_score + "分");
        evaluate_level.setText(task_grade); // 等级评估
        summarize.setText(summerize);
        // The title's current layout text serves as the format template, filled first with the
        // total task count and then with the unmet count.
        no_standard_title.setText(String.format(no_standard_title.getText().toString(), total_task_num, un_standard_task_num));
        standard_title.setText(String.format(standard_title.getText().toString(), standard_task_num));
        // Unmet categories go into no_standard_layout and met ones into standard_layout. Rows are
        // appended, so the containers start from whatever they already hold.
        checkCategoryStandard(un_standard_task, 0);
        checkCategoryStandard(standard_task, 1);
    }

    /**
     * 检测报告标准
     *
     * @param standard_task
     * @param standard      0表示不达标，1表示达标
     */
    private void checkCategoryStandard(JsonData standard_task, int standard) {
        // The loop walks typeArray rather than the JSON keys, so row order is fixed and keys
        // outside the array are ignored.
        for (String type : typeArray) {
            // A category absent from this group produces no row.
            if (standard_task.has(type)) {
                if (0 == standard) { // 不达标
                    addNoStandardItem(standard_task.optJson(type), type);
                } else { // 达标
                    addStandardItem(standard_task.optJson(type), type);
                }
            }
        }
    }

    private void addNoStandardItem(JsonData data, String type) {
        // The row is inflated without a parent and attached to the container at the end of this
        // method.
        View no_standard_item = inflater.inflate(R.layout.no_standard_layout, null);
        ImageView category_icon = (ImageView) no_standard_item.findViewById(R.id.category_icon);
        TextView no_standard_title = (TextView) no_standard_item.findViewById(R.id.no_standard_title);
        TextView right_text = (TextView) no_standard_item.findViewById(R.id.right_text);
        TextView content = (TextView) no_standard_item.findViewById(R.id.content);
        // checkCategory fills this row's icon with the unmet variant and its title with the
        // category name.
        checkCategory(type, 0, category_icon, no_standard_title);
        // task_feedback becomes the body text and task_value the text on the right.
        String question_feedback = ContainUtil.getContainedStringValue(data, "task_feedback");
        String question_value = ContainUtil.getContainedStringValue(data, "task_value");
        content.setText(question_feedback);
        right_text.setText(question_value);
        no_standard_layout.addView(no_standard_item);
    }

    private void addStandardItem(JsonData data, String type) {
        // Met rows show only the category and task_value. The total view is looked up but left at
        // its layout text.
        View standard_item = inflater.inflate(R.layout.standard_layout, null);
        ImageView category_icon = (ImageView) standard_item.findViewById(R.id.category_icon);
        TextView category = (TextView) standard_item.findViewById(R.id.category);
        TextView total = (TextView) standard_item.findViewById(R.id.total);
        TextView frequency = (TextView) standard_item.findViewById(R.id.frequency);
        // A standard of 1 selects the met icon from standardIconArray.
        checkCategory(type, 1, category_icon, category);
        String question_value = ContainUtil.getContainedStringValue(data, "task_value");
        frequency.setText(question_value);
        standard_layout.addView(standard_item);
    }

    /**
     * 类别判断
     *
     * @param type
     * @param standard     0表示不达标，1表示达标
     * @param category_img
     * @param category
     */
    private void checkCategory(String type, int standard, ImageView category_img, TextView category) {
        // i follows the position in typeArray, so the same index picks both the icon and the name.
        // For example, "task_rou" is at index 3, giving "肉" and the meat icon. Both night-waking
        // keys map to the same name and icon. The loop does not stop at a match, and an unknown
        // type leaves the row's defaults.
        int i = 0;
        for (String key : typeArray) {
            if (key.equals(type)) {
                // 图标
                if (0 == standard) {
                    category_img.setImageResource(noStandardIconArray[i]);
                } else {
                    category_img.setImageResource(standardIconArray[i]);
                }
                category.setText(typeNameArray[i]);
            }
            i++;
        }
    }

    /**
     * AndroidAnnotations runs this on the UI thread 100 ms after the call. The click handler calls
     * it before making the list visible, so the 500-pixel downward scroll happens after the list
     * is shown.
     */
    @UiThread(delay = 100)
    public void scrollToPosition() {
        scroll_view.scrollBy(0, 500);
    }

    @Click({R.id.no_standard_title_layout, R.id.standard_title_layout, R.id.left_img})
    public void viewClicked(View view) {
        switch (view.getId()) {
            case R.id.no_standard_title_layout:
                // A group with no items ignores taps, so its header cannot open an empty list.
                if (0 != un_standard_task_num) {
                    // GONE is the collapsed state. Expanding shows the list and its divider line
                    // and points the arrow up; collapsing reverses all three.
                    if (no_standard_layout.getVisibility() == View.GONE) {
                        // 移动到指定位置
                        scrollToPosition();
                        no_standard_layout.setVisibility(View.VISIBLE);
                        red_arrow_icon.setImageResource(R.drawable.red_arrow_up);
                        second_line.setVisibility(View.VISIBLE);
                    } else {
                        no_standard_layout.setVisibility(View.GONE);
                        red_arrow_icon.setImageResource(R.drawable.red_arrow_down);
                        second_line.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.standard_title_layout:
                if (0 != standard_task_num) {
                    // Same toggle as the unmet group, using the green arrow and stander_line.
                    if (standard_layout.getVisibility() == View.GONE) {
                        // 移动到指定位置
                        scrollToPosition();
                        standard_layout.setVisibility(View.VISIBLE);
                        stander_line.setVisibility(View.VISIBLE);
                        green_arrow_icon.setImageResource(R.drawable.green_arrow_up);
                    } else {
                        standard_layout.setVisibility(View.GONE);
                        stander_line.setVisibility(View.GONE);
                        green_arrow_icon.setImageResource(R.drawable.green_arrow_down);
                    }
                }
                break;
            case R.id.left_img:
                // The left header image acts as a back button and closes the page.
                finish();
                break;
        }
    }
}
