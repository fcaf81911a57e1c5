/*
 * Shows a child's first growth report from a JSON response: height and BMI scores, a predicted
 * adult height range, lists of met and unmet lifestyle items, and a growth chart. initView either
 * parses the JSON passed in as an extra or requests it, and the response then arrives in onEvent.
 * showData fills the text views, builds one inflated row per category through
 * checkCategoryStandard and checkCategory, and hands chart_data to handleChartData, which builds
 * percentile lines and height dots. requestIndex is shared between viewClicked and onEvent and
 * decides whether a response is displayed here or forwarded to TabHostActivity_.
 */
package com.bradatra.growup.activity.login_part;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.BaseActivity;
import com.bradatra.growup.activity.TabHostActivity_;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.RequestAddress;
import com.bradatra.growup.utils.TActivityManager;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_first_report)
public class FirstReportActivity extends BaseActivity {

    @ViewById
    TextView header_title;
    @ViewById
    TextView bmi_score, bmi_level, bmi_score_text;
    @ViewById
    ScrollView scroll_view;
    @ViewById
    TextView height_evaluate, ba_height, predict_height, predict_height_circle, height_score, height_score_text, height_level, environment_evaluate, summarize, no_standard_title, standard_title;
    @ViewById
    Button grow_secret_btn;
    @ViewById
    ImageView left_img, red_arrow_icon, compare_icon, green_arrow_icon;
    /**
     * Starts at 0, so the report response is rendered here; the growth button sets it to 1 so the
     * next successful response opens TabHostActivity_ instead.
     */
    private int requestIndex;
    @ViewById
    LinearLayout standard_layout, no_standard_layout;
    @ViewById
    View stander_line, second_line;
    @Extra
    String jsonData, comeFrom; //comeFrom 值为analyze时，显示返回键
    // "0" until the report is shown, so a title tapped while it loads or after it failed opens nothing.
    private String standardNumber = "0";
    private String noStandardNumber = "0";
    @ViewById
    CombinedChart combineChart;
    private ArrayList<Chart> chartList = new ArrayList<Chart>();

    /**
     * Parallel arrays: position i in typeArray matches position i in typeNameArray,
     * standardIconArray and noStandardIconArray, so all four must keep 13 entries in the same
     * order. The order here is also the order in which category rows are added, whatever order the
     * JSON uses.
     */
    private String[] typeArray = {"get_up_in_night", "vatamin_1", "meet_1", "milk_1", "sick_1", "egg_1", "sleep_hours", "zn_1", "calcum_1", "nap", "mood", "sports_1", "in_sleep_time"};
    private String[] typeNameArray = {"夜醒次数", "维生素", "肉", "奶", "疾病", "蛋", "睡眠时长", "锌", "钙", "午睡", "心情", "运动", "入睡时间"};
    private int[] standardIconArray = {R.drawable.standard_up_icon, R.drawable.standard_vd_icon, R.drawable.standard_meat_icon, R.drawable.standard_milk_icon,
            R.drawable.standard_sick_icon, R.drawable.standard_egg_icon, R.drawable.standard_sleep_icon, R.drawable.standard_zn_icon,
            R.drawable.standard_ca_icon, R.drawable.standard_snap_icon, R.drawable.standard_mood_icon, R.drawable.standard_sport_icon, R.drawable.standard_sleep_icon};
    private int[] noStandardIconArray = {R.drawable.no_standard_up_icon, R.drawable.no_standard_vd_icon, R.drawable.no_standard_meat_icon, R.drawable.no_standard_milk_icon,
            R.drawable.no_standard_sick_icon, R.drawable.no_standard_egg_icon, R.drawable.no_standard_sleep_icon, R.drawable.no_standard_zn_icon,
            R.drawable.no_standard_ca_icon, R.drawable.no_standard_snap_icon, R.drawable.no_standard_mood_icon, R.drawable.no_standard_sport_icon, R.drawable.no_standard_sleep_icon};

    @Override
    public void initView() {
        header_title.setText("初次报告");
        if ("analyze".equals(comeFrom)) {
            left_img.setVisibility(View.VISIBLE);
            grow_secret_btn.setVisibility(View.GONE);
        } else {
            // This runs only when the screen was not opened from the analyze flow; LoginActivity_
            // is passed to TActivityManager.finishOtherActivity.
            TActivityManager.getAppManager().finishOtherActivity(LoginActivity_.class);
        }
        if (TextUtils.isEmpty(jsonData)) {
            loadingDialog.show();
            app.requestModel.getData(RequestAddress.GET_FIRST_REPORT);
        } else {
            showData(JsonData.create(jsonData));
        }
    }

    /**
     * Handles a JSON response for either request this screen sends. The loading dialog closes
     * before the error check, so it also closes on an error response, and nothing else happens
     * unless ContainUtil.containError reports no error.
     */
    public void onEvent(JsonData jsonData) {
        loadingDialog.close();
        if (!ContainUtil.containError(this, jsonData)) {
            if (requestIndex == 0) {
                showData(jsonData);
            } else if (requestIndex == 1) {
                Intent intent = new Intent(this, TabHostActivity_.class);
                // The raw response is forwarded as a string, and the target screen receives it
                // under the same "jsonData" extra name this screen reads.
                intent.putExtra("jsonData", jsonData.getRawData().toString());
                goToNextActivity(intent);
                finish();
            }
        }
    }

    /**
     * A failed request only closes the dialog, leaving the views empty and both counts at "0", so
     * the section titles stay inert.
     */
    public void onEvent(FailData failData) {
        loadingDialog.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng page calls are paired: each onResume call has a matching onPause call for the
        // same activity.
        MobclickAgent.onResume(FirstReportActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(FirstReportActivity.this);
    }

    /**
     * Reads every field from the "response" object first, then styles the height and BMI blocks
     * and fills the predicted height, the comparison icon, the summary, the section titles, the
     * category rows and the chart. It also sets the two count fields that viewClicked checks.
     */
    private void showData(JsonData data) {
        JsonData responseData = data.optJson("response");
        JsonData chartData = responseData.optJson("chart_data");
        String heightType = ContainUtil.getContainedStringValue(responseData, "height_type");
        String heightColor = ContainUtil.getContainedStringValue(responseData, "height_color");
        String heightScore = ContainUtil.getContainedStringValue(responseData, "height_score");
        ContainUtil.getContainedStringValue(responseData, "height_score_desc");
        String heightSummary = ContainUtil.getContainedStringValue(responseData, "height_summery");
        String weightType = ContainUtil.getContainedStringValue(responseData, "weight_type");
        String weightColor = ContainUtil.getContainedStringValue(responseData, "weight_color");
        String bmiValue = ContainUtil.getContainedStringValue(responseData, "bmi_value");
        ArrayList adultHeightList = ContainUtil.getContainedListValue(responseData, "adult_height");
        double baHeight = ContainUtil.getContainedDoubleValue(chartData, "parent_height");
        String evaluate = ContainUtil.getContainedStringValue(responseData, "evaluate");
        String totalQuestionNumber = ContainUtil.getContainedStringValue(responseData, "total_question_num");
        noStandardNumber = ContainUtil.getContainedStringValue(responseData, "un_standard_question_num");
        standardNumber = ContainUtil.getContainedStringValue(responseData, "standard_question_num");
        JsonData noStandardData = responseData.optJson("un_standard_question_info");
        JsonData standardData = responseData.optJson("standard_question_info");
        ContainUtil.getContainedStringValue(responseData, "height_env_summery");

        // Only the exact string "red" gives red styling; any other value, including a missing one,
        // falls through to green.
        if ("red".equals(heightColor)) {
            height_score_text.setTextColor(getResources().getColor(R.color.red_btn));
            height_score.setTextColor(getResources().getColor(R.color.red_btn));
            height_level.setBackgroundResource(R.drawable.level_red_bg);
        } else {
            height_score_text.setTextColor(getResources().getColor(R.color.green_deep));
            height_score.setTextColor(getResources().getColor(R.color.green_deep));
            height_level.setBackgroundResource(R.drawable.level_green_bg);
        }
        height_score.setText(heightScore);
        height_level.setText(heightType);

        if ("red".equals(weightColor)) {
            bmi_score.setTextColor(getResources().getColor(R.color.red_btn));
            bmi_level.setBackgroundResource(R.drawable.level_red_bg);
            bmi_score_text.setTextColor(getResources().getColor(R.color.red_btn));
        } else {
            bmi_score.setTextColor(getResources().getColor(R.color.green_deep));
            bmi_level.setBackgroundResource(R.drawable.level_green_bg);
            bmi_score_text.setTextColor(getResources().getColor(R.color.green_deep));
        }
        bmi_score.setText(bmiValue);
        bmi_level.setText(weightType);
        height_evaluate.setText("注：" + heightSummary);

        // JSON numbers may come back as Integer or Double, so each element is widened to double
        // either way; the list needs at least three entries. For example [160, 172.5, 50] gives
        // 160.0, 172.5 and 50.0.
        double adultFirstValue, adultSecondValue, adultThirdValue;
        if (adultHeightList.get(0) instanceof Integer) {
            adultFirstValue = (Integer) adultHeightList.get(0);
        } else {
            adultFirstValue = (double) adultHeightList.get(0);
        }
        if (adultHeightList.get(1) instanceof Integer) {
            adultSecondValue = (Integer) adultHeightList.get(1);
        } else {
            adultSecondValue = (double) adultHeightList.get(1);
        }
        if (adultHeightList.get(2) instanceof Integer) {
            adultThirdValue = (Integer) adultHeightList.get(2);
        } else {
            adultThirdValue = (double) adultHeightList.get(2);
        }
        // The third value picks the wording. Using first=160.0, second=172.5: third 1.5 gives "<=
        // 172.5cm", third 96 gives ">= 160.0cm", and third 50 gives "160.0cm ~ 172.5cm", split
        // over three lines in the circle view. The text is appended to the label the layout
        // already holds.
        if (adultThirdValue <= 2.0) {
            predict_height.setText(predict_height.getText().toString() + "<= " + String.format("%.1f", adultSecondValue) + "cm");
            predict_height_circle.setText("<=" + String.format("%.1f", adultSecondValue) + "cm");
        } else if (adultThirdValue >= 95.0) {
            predict_height.setText(predict_height.getText().toString() + ">= " + String.format("%.1f", adultFirstValue) + "cm");
            predict_height_circle.setText(">=" + String.format("%.1f", adultFirstValue) + "cm");
        } else {
            predict_height.setText(predict_height.getText().toString() + String.format("%.1f", adultFirstValue) + "cm ~ " + String.format("%.1f", adultSecondValue) + "cm");
            predict_height_circle.setText(String.format("%.1f", adultFirstValue) + "cm\n~\n" + String.format("%.1f", adultSecondValue) + "cm");
        }
        // Compares parent_height against the predicted range: below the first bound shows
        // grater_than_icon, above the second shows less_than_icon, and inside the range (bounds
        // included) shows the gray arrow.
        if (baHeight < adultFirstValue) {
            compare_icon.setImageResource(R.drawable.grater_than_icon);
        } else if (baHeight > adultSecondValue) {
            compare_icon.setImageResource(R.drawable.less_than_icon);
        } else {
            compare_icon.setImageResource(R.drawable.arrow_gray_icon);
        }
        ba_height.setText(String.format("%.1f", baHeight) + "cm");
        summarize.setText(evaluate);
        // The layout text of each title acts as a format pattern: the unmet title takes the total
        // question count and then the unmet count, and the met title takes the met count.
        no_standard_title.setText(String.format(no_standard_title.getText().toString(), totalQuestionNumber, noStandardNumber));
        standard_title.setText(String.format(standard_title.getText().toString(), standardNumber));

        checkCategoryStandard(noStandardData, 0);
        checkCategoryStandard(standardData, 1);
        handleChartData(chartData);
    }

    /**
     * Keys are visited in typeArray order and only keys that typeArray lists become rows; other
     * keys in the JSON are ignored. standard 0 sends rows to the unmet list and any other value to
     * the met list.
     */
    private void checkCategoryStandard(JsonData standardData, int standard) {
        for (String key : typeArray) {
            if (standardData.has(key)) {
                if (standard == 0) {
                    addNoStandardItem(standardData.optJson(key), key);
                } else {
                    addStandardItem(standardData.optJson(key), key);
                }
            }
        }
    }

    /**
     * Inflated without a parent, so the row is sized by no_standard_layout when it is added. Each
     * call appends, so running it again for the same data adds duplicate rows.
     */
    private void addNoStandardItem(JsonData data, String type) {
        View view = inflater.inflate(R.layout.no_standard_layout, null);
        ImageView categoryImg = (ImageView) view.findViewById(R.id.category_icon);
        TextView title = (TextView) view.findViewById(R.id.no_standard_title);
        TextView rightText = (TextView) view.findViewById(R.id.right_text);
        TextView content = (TextView) view.findViewById(R.id.content);
        // Sets the category icon and name on the row; the feedback text and value come from this
        // item's own JSON.
        checkCategory(type, 0, categoryImg, title);
        String question_feedback = ContainUtil.getContainedStringValue(data, "question_feedback");
        String question_value = ContainUtil.getContainedStringValue(data, "question_value");
        content.setText(question_feedback);
        rightText.setText(question_value);
        no_standard_layout.addView(view);
    }

    /**
     * The met row shows only the category and question_value; the total view is looked up but left
     * as the layout sets it.
     */
    private void addStandardItem(JsonData data, String type) {
        View view = inflater.inflate(R.layout.standard_layout, null);
        ImageView categoryImg = (ImageView) view.findViewById(R.id.category_icon);
        TextView category = (TextView) view.findViewById(R.id.category);
        TextView total = (TextView) view.findViewById(R.id.total);
        TextView frequency = (TextView) view.findViewById(R.id.frequency);
        checkCategory(type, 1, categoryImg, category);
        String question_value = ContainUtil.getContainedStringValue(data, "question_value");
        frequency.setText(question_value);
        standard_layout.addView(view);
    }

    /**
     * Finds the index of type in typeArray and uses it to pick the icon and name. Example:
     * "milk_1" is at index 3, giving "奶" and the milk icon from the array chosen by standard. An
     * unknown type leaves both views unchanged.
     */
    private void checkCategory(String type, int standard, ImageView categoryView, TextView titleView) {
        int i = 0;
        for (String key : typeArray) {
            if (key.equals(type)) {
                if (standard == 0) {
                    categoryView.setImageResource(noStandardIconArray[i]);
                } else {
                    categoryView.setImageResource(standardIconArray[i]);
                }
                titleView.setText(typeNameArray[i]);
            }
            i++;
        }
    }

    /**
     * Runs on the UI thread 100 ms after the call, so the scroll happens after the section being
     * opened has been made visible and laid out, not before.
     */
    @UiThread(delay = 100)
    public void scrollToPosition() {
        scroll_view.scrollBy(0, 500);
    }

    @Click(value = {R.id.grow_secret_btn, R.id.no_standard_title_layout, R.id.standard_title_layout, R.id.left_img,
            R.id.predict_height_help, R.id.bmi_help})
    public void viewClicked(View view) {
        switch (view.getId()) {
            case R.id.grow_secret_btn:
                MobclickAgent.onEvent(this, "regist_click_manager_now");
                // Must be set before the request so that onEvent routes the response to
                // TabHostActivity_ rather than redrawing the report.
                requestIndex = 1;
                loadingDialog.show();
                app.requestModel.getData(RequestAddress.GET_TASK_LIST);
                break;
            case R.id.no_standard_title_layout:
                // A count of zero keeps the section closed; otherwise each tap toggles the list,
                // its divider line and the arrow between up and down.
                if (Integer.valueOf(noStandardNumber) != 0) {
                    if (no_standard_layout.getVisibility() == View.GONE) {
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
                if (Integer.valueOf(standardNumber) != 0) {
                    if (standard_layout.getVisibility() == View.GONE) {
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
                finish();
                break;
        }
    }

    /**
     * Combined chart with the month age on the x axis and height on a fixed 30 to 225 left axis;
     * the right axis is hidden and touch is off, so the chart is static.
     */
    private void handleChartData(JsonData chartData) {
        combineChart.setDescription("");
        combineChart.setBackgroundColor(Color.WHITE);
        combineChart.setDrawGridBackground(true);
        combineChart.setDragEnabled(true);
        combineChart.getLegend().setEnabled(false);
        combineChart.setTouchEnabled(false);
        // SCATTER comes last, so the height dots are drawn on top of the percentile lines.
        combineChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER
        });
        XAxis xAxis = combineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelsToSkip(1);
        // 12 matches the twelve slots per year that getXTitleList creates.
        xAxis.myLabelModulus = 12;
        YAxis rightAxis = combineChart.getAxisRight();
        rightAxis.setEnabled(false);
        YAxis leftAxis = combineChart.getAxisLeft();
        leftAxis.setLabelCount(6);
        leftAxis.setStartAtZero(false);
        leftAxis.setAxisMinValue(30);
        leftAxis.setAxisMaxValue(225);
        CombinedData combinedData = new CombinedData(getXTitleList());
        // Keys "3" and "97" hold the two percentile curves; history_height, height_data and the
        // single parent height point become the dots.
        ArrayList percent3DataList = ContainUtil.getContainedListValue(chartData, "3");
        ArrayList percent97DataList = ContainUtil.getContainedListValue(chartData, "97");
        ArrayList historyHeightDataList = ContainUtil.getContainedListValue(chartData, "history_height");
        ArrayList currentHeightDataList = ContainUtil.getContainedListValue(chartData, "height_data");
        double targetHeight = ContainUtil.getContainedDoubleValue(chartData, "parent_height");
        ArrayList targetDataList = new ArrayList();
        HashMap targetJsonData = new HashMap();
        // 216 is 18 × 12, the last year label, so the parent height dot is drawn at that label,
        // near the right edge of the chart.
        targetJsonData.put("age_month", 216);
        targetJsonData.put("height", targetHeight);
        targetDataList.add(targetJsonData);

        ArrayList<ArrayList<JsonData>> alllineList = new ArrayList<>();
        alllineList.add(percent3DataList);
        alllineList.add(percent97DataList);
        // Colours go by position: the "3" curve gets green_header and the "97" curve gets
        // red_line.
        combinedData.setData(generateLineData(alllineList, new int[]{getResources().getColor(R.color.green_header), getResources().getColor(R.color.red_line)}));

        ArrayList<ArrayList<JsonData>> allScatterList = new ArrayList<>();
        allScatterList.add(historyHeightDataList);
        allScatterList.add(currentHeightDataList);
        allScatterList.add(targetDataList);
        // Three colours for three sets in order: gray history, blue_title current height and
        // yellow_dot parent height.
        combinedData.setData(generateScatterData(allScatterList, new int[]{Color.GRAY, getResources().getColor(R.color.blue_title), getResources().getColor(R.color.yellow_dot)}));

        combineChart.setData(combinedData);
        combineChart.invalidate();
    }

    /**
     * Builds 19 × 12 = 228 labels, one per month from 0 to 227, where only each year's first month
     * carries text. For example index 0 is "0", 12 is "1" and 216 is "18", and every other slot is
     * blank, so an x index is a month age.
     */
    private ArrayList<String> getXTitleList() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i <= 18; i++) {
            list.add("" + i);
            for (int j = 1; j < 12; j++) {
                list.add("");
            }
        }
        return list;
    }

    /**
     * Each inner list becomes one circle data set, and color needs one entry per list. age_month
     * is used directly as the x index, so 30 months lands between labels "2" and "3".
     */
    protected ScatterData generateScatterData(ArrayList<ArrayList<JsonData>> scatterData, int[] color) {
        ScatterData d = new ScatterData();
        for (int index = 0; index < scatterData.size(); index++) {
            ArrayList<Entry> entries = new ArrayList<Entry>();
            ArrayList<JsonData> dataList = scatterData.get(index);
            for (int i = 0; i < dataList.size(); i++) {
                JsonData heightData = JsonData.create(dataList.get(i));
                float height = (float) ContainUtil.getContainedDoubleValue(heightData, "height");
                int monthAge = ContainUtil.getContainedIntValue(heightData, "age_month");
                entries.add(new Entry(height, monthAge));
            }
            ScatterDataSet set = new ScatterDataSet(entries, "Scatter DataSet");
            set.getCustomScatterShape();
            set.setColor(color[index]);
            set.setScatterShapeSize(10f);
            set.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
            // Only the first set (the history dots) hides its numbers; the current and parent
            // height dots print their values.
            if (index == 0) {
                set.setDrawValues(false);
            } else {
                set.setDrawValues(true);
            }
            set.setValueTextSize(10f);
            d.addDataSet(set);
        }
        return d;
    }

    /**
     * Unlike the dots, these points carry age in whole years, so they are multiplied by 12 to
     * reach the month index: age 5 is drawn at index 60, under label "5".
     */
    private LineData generateLineData(ArrayList<ArrayList<JsonData>> dataList, int[] color) {
        LineData d = new LineData();
        for (int index = 0; index < dataList.size(); index++) {
            ArrayList<Entry> entries = new ArrayList<Entry>();
            ArrayList<JsonData> jsonDataList = dataList.get(index);
            for (int i = 0; i < jsonDataList.size(); i++) {
                JsonData data = JsonData.create(jsonDataList.get(i));
                float height = (float) ContainUtil.getContainedDoubleValue(data, "height");
                int age = ContainUtil.getContainedIntValue(data, "age");
                entries.add(new Entry(height, age * 12));
            }
            LineDataSet set = new LineDataSet(entries, "label" + index);
            set.setColor(color[index]);
            set.setLineWidth(2.5f);
            // The curves are plain lines with no point markers and no value labels, tied to the
            // left axis with its fixed range.
            set.setDrawCircles(false);
            set.setDrawValues(false);
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            d.addDataSet(set);
        }
        return d;
    }

}
