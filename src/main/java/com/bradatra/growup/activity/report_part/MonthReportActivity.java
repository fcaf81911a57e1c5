/*
 * Renders a monthly growth report from one JSON response. When the jsonData extra is non-empty it
 * is parsed at once; otherwise a height-prediction request is issued behind a loading dialog, and
 * the onEvent handlers close that dialog. showData fills the height, BMI and growth-speed badges,
 * the predicted adult height range and the parent-height comparison, then passes chart_data to
 * handleChartData for the percentile-curve chart. It next calls addSchemeData, in array order, for
 * each allPlanKey entry the response contains, and each call appends one collapsible section. The
 * sex field set by showData is read by the mood section, and sleep_shichang_ref_value is written
 * by the sleep and sports sections and read by addBarData, so these steps rely on that order.
 */
package com.bradatra.growup.activity.report_part;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.BaseActivity;
import com.bradatra.growup.customeview.HWChart;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.RequestAddress;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 月报告页面
 */
@EActivity(R.layout.activity_month_report)
public class MonthReportActivity extends BaseActivity {
    @ViewById
    LinearLayout wait_layout;
    @ViewById
    TextView summarize, header_title;
    @ViewById
    ScrollView scroll_view;
    @ViewById
    ImageView left_img;
    /**
     * Container that receives one inflated section per plan key, appended by addSchemeData in
     * allPlanKey order.
     */
    @ViewById
    LinearLayout heigh_method_layout;
    /**
     * Percentile-curve chart that handleChartData fills with the 3rd and 97th percentile lines and
     * the child's height points.
     */
    @ViewById
    CombinedChart combineChart;
    /**
     * title goes into the header; a non-empty jsonData is rendered directly instead of making a
     * network request.
     */
    @Extra
    String title, jsonData;
    /**
     * Receives the scatter chart of each section that has daily chart data.
     */
    private ArrayList<Chart> chartList = new ArrayList<>();
    /**
     * Response keys of the five plan sections. addSchemeData picks its branch by index position,
     * and this order fixes both the order of sections on screen and that sleep (index 0) is
     * handled before sports (index 2).
     */
    private String[] allPlanKey = {"group_sleep", "group_food", "group_sports", "group_supplements", "group_mood"};

    /**
     * Reference that addBarData compares each bar with; -1 means no reference, and every bar is
     * then drawn green. The sleep section stores its reference here, and the sports section resets
     * it to -1 before building its bars.
     */
    private int sleep_shichang_ref_value = -1;
    /**
     * Child's sex from source_data, set in showData; the mood section picks boy icons only for
     * "boy" and girl icons for any other value, including null.
     */
    private String sex;
    /**
     * Custom chart that initChart configures through a map of named series.
     */
    @ViewById
    HWChart myChart;
    @ViewById
    TextView height_level, height_score,
            height_evaluate, predict_height, current_height, current_weight,
            bmi_level, bmi_score, speed_level, height_speed,
            ba_height, predict_height_circle, height_score_text,
            height_speed_text, current_height_text, current_weight_text,
            bmi_score_text;
    @ViewById
    ScatterChart scatterChart;
    @ViewById
    ImageView compare_icon;
    @ViewById
    RelativeLayout scheme_title;
    @ViewById
    TextView environment_evaluate;
    @ViewById
    BarChart barChart;

    /**
     * Sets the header and back button, then either parses the jsonData extra or shows the loading
     * dialog and requests HEIGHT_PREDICT; in the second case nothing is drawn until
     * onEvent(JsonData) receives a response.
     */
    @Override
    public void initView() {
        header_title.setText(title);
        left_img.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(jsonData)) {
            loadingDialog.show();
            app.requestModel.getData(RequestAddress.HEIGHT_PREDICT);
        } else {
            showData(JsonData.create(jsonData));
        }
    }

    /**
     * 网络请求成功
     *
     * @param jsonData
     */
    public void onEvent(JsonData jsonData) {
        // The dialog is closed before the error check, so it also goes away when the response
        // carries an error; showData runs only when ContainUtil.containError returns false.
        loadingDialog.close();
        if (!ContainUtil.containError(this, jsonData)) {
            showData(jsonData);
        }
    }


    /**
     * 网络请求失败
     *
     * @param failData
     */
    public void onEvent(FailData failData) {
        // A failed request only closes the dialog and leaves the report views as the layout
        // defines them.
        loadingDialog.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking; this call is paired with MobclickAgent.onPause in
        // onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 绑定数据
     */
    private void showData(JsonData data) {
        // Every value below comes from the response object. The colour fields are compared with
        // "red" only, so any other value, including a missing one, selects the green styling.
        JsonData responseData = data.optJson("response");
        JsonData chartData = responseData.optJson("chart_data");//折线图的数据
        String height_type = ContainUtil.getContainedStringValue(responseData, "height_type");//身高类型
        String height_color = ContainUtil.getContainedStringValue(responseData, "height_color");//身高的color
        String height_score_value = ContainUtil.getContainedStringValue(responseData, "height_score");//成长评分
        String height_score_desc = ContainUtil.getContainedStringValue(responseData, "height_score_desc");//成长描述
        String height_forecast_desc = ContainUtil.getContainedStringValue(responseData, "height_forecast_desc");//成人遗传身高评价
        String report_summery = ContainUtil.getContainedStringValue(responseData, "report_summery");//报告总结
        String weight_type = ContainUtil.getContainedStringValue(responseData, "weight_type");//体重类型
        String weight_color = ContainUtil.getContainedStringValue(responseData, "weight_color");//体重类型的颜色
        String bmi_value = ContainUtil.getContainedStringValue(responseData, "bmi_value");//bmi值
        String grow_speed_color = ContainUtil.getContainedStringValue(responseData, "grow_speed_color");//身高速度color
        String grow_speed = ContainUtil.getContainedStringValue(responseData, "grow_speed");//生长速度值
        String grow_speed_desc = ContainUtil.getContainedStringValue(responseData, "grow_speed_desc");//生长速度描述
        ArrayList adult_height = ContainUtil.getContainedListValue(responseData, "adult_height");//遗传身高
        //孩子爸爸的身高
        double parent_height = ContainUtil.getContainedDoubleValue(chartData, "parent_height");
        JsonData source_data = responseData.optJson("source_data");//用户的基本信息的数据
        sex = ContainUtil.getContainedStringValue(source_data, "sex");
        //孩子的身高体重
        ArrayList<Object> height_data = ContainUtil.getContainedListValue(chartData, "height_data");

        // Only the first entries of height_data and weight_data are shown as the current height
        // and weight; an empty list makes get(0) throw.
        JsonData heightJsonData = JsonData.create(height_data.get(0));
        double height = ContainUtil.getContainedDoubleValue(heightJsonData, "height");
        ArrayList<Object> weight_data = ContainUtil.getContainedListValue(chartData, "weight_data");

        JsonData weightJsonData = JsonData.create(weight_data.get(0));
        double weight = ContainUtil.getContainedDoubleValue(weightJsonData, "weight");
        // height_color styles the score together with both the current height and current weight
        // rows, while the BMI badge below follows weight_color.
        if ("red".equals(height_color)) {
            height_score_text.setTextColor(getResources().getColor(R.color.red_btn));
            height_score.setTextColor(getResources().getColor(R.color.red_btn));
            height_level.setBackgroundResource(R.drawable.level_red_bg);
            current_height_text.setTextColor(getResources().getColor(R.color.red_btn));
            current_height.setTextColor(getResources().getColor(R.color.red_btn));
            current_weight_text.setTextColor(getResources().getColor(R.color.red_btn));
            current_weight.setTextColor(getResources().getColor(R.color.red_btn));
        } else {
            height_score_text.setTextColor(getResources().getColor(R.color.green_deep));
            height_score.setTextColor(getResources().getColor(R.color.green_deep));
            height_level.setBackgroundResource(R.drawable.level_green_bg);
            current_height_text.setTextColor(getResources().getColor(R.color.green_deep));
            current_height.setTextColor(getResources().getColor(R.color.green_deep));
            current_weight_text.setTextColor(getResources().getColor(R.color.green_deep));
            current_weight.setTextColor(getResources().getColor(R.color.green_deep));
        }
        height_score.setText(height_score_value);
        height_level.setText(height_type);
        // The doubles are concatenated with Java's default formatting, so a height of 120 is shown
        // as "120.0cm".
        current_height.setText(height + "cm");
        current_weight.setText(weight + "kg");
        // The BMI badge colour follows weight_color, and its level label shows weight_type.
        if ("red".equals(weight_color)) {
            bmi_score.setTextColor(getResources().getColor(R.color.red_btn));
            bmi_level.setBackgroundResource(R.drawable.level_red_bg);
            bmi_score_text.setTextColor(getResources().getColor(R.color.red_btn));
        } else {
            bmi_score.setTextColor(getResources().getColor(R.color.green_deep));
            bmi_level.setBackgroundResource(R.drawable.level_green_bg);
            bmi_score_text.setTextColor(getResources().getColor(R.color.green_deep));
        }
        bmi_score.setText(bmi_value);
        bmi_level.setText(weight_type);

        // The growth-speed badge follows grow_speed_color and shows grow_speed, with
        // grow_speed_desc as its level label.
        if ("red".equals(grow_speed_color)) {
            height_speed_text.setTextColor(getResources().getColor(R.color.red_btn));
            height_speed.setTextColor(getResources().getColor(R.color.red_btn));
            speed_level.setBackgroundResource(R.drawable.level_red_bg);
        } else {
            height_speed_text.setTextColor(getResources().getColor(R.color.green_deep));
            height_speed.setTextColor(getResources().getColor(R.color.green_deep));
            speed_level.setBackgroundResource(R.drawable.level_green_bg);
        }
        height_speed.setText(grow_speed);
        speed_level.setText(grow_speed_desc);
        height_evaluate.setText(height_forecast_desc);
        double min_adult, max_adult;
        // JSON numbers arrive as Integer or Double depending on whether they have a fraction, so
        // each adult_height entry is unboxed by its runtime type. The list needs at least three
        // entries: the minimum, the maximum and a flag.
        if (adult_height.get(0) instanceof Integer) {
            min_adult = (Integer) adult_height.get(0);
        } else {
            min_adult = (Double) adult_height.get(0);
        }
        if (adult_height.get(1) instanceof Integer) {
            max_adult = (Integer) adult_height.get(1);
        } else {
            max_adult = (Double) adult_height.get(1);
        }

        double adult_height_flag;
        if (adult_height.get(2) instanceof Integer) {
            adult_height_flag = (Integer) adult_height.get(2);
        } else {
            adult_height_flag = (Double) adult_height.get(2);
        }
        // The flag chooses the wording: 2 or less shows an upper bound, 95 or more shows a lower
        // bound, and anything between shows a range. In both bounded cases predict_height prints
        // max_adult while the circle prints min_adult. predict_height appends to its current text,
        // so the layout's prefix stays in front.
        if (adult_height_flag <= 2) {
            predict_height.setText(predict_height.getText().toString()
                    + "<= " + String.format("%.1f", max_adult) + "cm");
            predict_height_circle.setText("<=" + String.format("%.1f", min_adult) + "cm");
        } else if (adult_height_flag >= 95) {
            predict_height.setText(predict_height.getText().toString()
                    + ">= " + String.format("%.1f", max_adult) + "cm");
            predict_height_circle.setText(">=" + String.format("%.1f", min_adult) + "cm");
        } else {
            // For flag 50 with 165.0 and 172.5, this appends "165.0cm ~ 172.5cm" using raw double
            // formatting, and the circle shows "165.0cm", "~" and "172.5cm" on three lines using
            // %.1f.
            predict_height.setText(predict_height.getText().toString()
                    + min_adult + "cm ~ " + max_adult + "cm");
            predict_height_circle.setText(String.format("%.1f", min_adult) + "cm\n~\n" + String.format("%.1f", max_adult) + "cm");
        }

        // The parent height is compared with the predicted range: below min_adult selects
        // grater_than_icon, above max_adult selects less_than_icon, and within the range, bounds
        // included, selects the gray arrow. With a range of 165 to 172, a parent height of 160
        // gets grater_than_icon.
        if (parent_height < min_adult) {
            compare_icon.setImageResource(R.drawable.grater_than_icon);
        } else if (parent_height > max_adult) {
            compare_icon.setImageResource(R.drawable.less_than_icon);
        } else {
            compare_icon.setImageResource(R.drawable.arrow_gray_icon);
        }
        // The parent height is always printed with one decimal, so 170 becomes "170.0cm".
        ba_height.setText(String.format("%.1f", parent_height) + "cm");
        summarize.setText(report_summery);
        // Chart setup runs after the text views are filled and before the sections are added, and
        // it reads the same chart_data object.
        handleChartData(chartData);

        // Sections are added only for keys present in the response, in allPlanKey order, so a
        // missing key leaves its section out.
        for (int i = 0; i < allPlanKey.length; i++) {
            if (responseData.has(allPlanKey[i])) {
                addSchemeData(responseData, allPlanKey[i]);
            }
        }
    }


    /**
     * Builds the series map for myChart. "97%" and "3%" hold percentile curves from getData,
     * "current" holds the first height_data point, "target" holds the parent height at x 18, and
     * "history0", "history1" and so on hold one point per history entry. Fixed ranges are set
     * afterwards, then invalidate redraws the chart.
     */
    public void initChart(JsonData chartData) {
        ArrayList percent3 = ContainUtil.getContainedListValue(chartData, "3");//3百分比的数据
        ArrayList percent97 = ContainUtil.getContainedListValue(chartData, "97");//97百分比的数据
        ArrayList height_data = ContainUtil.getContainedListValue(chartData, "height_data");//孩子的数据
        ArrayList history_height = ContainUtil.getContainedListValue(chartData, "history_height");//历史身高
        //孩子爸爸的身高
        double parent_height = ContainUtil.getContainedDoubleValue(chartData, "parent_height");

        myChart.setXTitleList(getXTitleList());//x轴的值
        myChart.setYTitleList(getYTitleList());//y轴的值
        HashMap<String, LinkedHashMap<Integer, Float>> mDataMap = new HashMap<>();//数据

        // Both percentile curves go through getData, which keys each point by age_month, or by
        // list position and age.
        mDataMap.put("97%", getData(percent97));
        mDataMap.put("3%", getData(percent3));

        //当前孩子的身高
        int age_month;
        float currentHeight = 0;

        LinkedHashMap<Integer, Float> currentData = new LinkedHashMap<>();
        // Only the first height_data entry is used; an empty list makes get(0) throw.
        age_month = ContainUtil.getContainedIntValue(JsonData.create(height_data.get(0)), "age_month");
        currentHeight = ContainUtil.getContainedIntValue(JsonData.create(height_data.get(0)), "height");//身高
        currentData.put(age_month, currentHeight);
        mDataMap.put("current", currentData);

        //目标身高
        LinkedHashMap<Integer, Float> targetData = new LinkedHashMap<>();
        // 6 * 3 places the target point at x index 18.
        targetData.put(6 * 3, (float) parent_height);
        mDataMap.put("target", targetData);

        //历史身高
        for (int i = 0; i < history_height.size(); i++) {
            JsonData jsonData1 = JsonData.create(history_height.get(i));
            LinkedHashMap<Integer, Float> typeData = new LinkedHashMap<>();
            double height = ContainUtil.getContainedDoubleValue(jsonData1, "height");
            int age_month2 = ContainUtil.getContainedIntValue(jsonData1, "age_month");
            typeData.put(age_month2, (float) height);
            mDataMap.put("history" + i, typeData);
        }
        myChart.setDataMap(mDataMap);
        // The x range 0 to 9 and the y range 35 to 210 with six labels are fixed here and do not
        // depend on the data.
        myChart.setXMinIndex(0);
        myChart.setXMaxIndex(9);
        myChart.setMinYValue(35);
        myChart.setMaxYValue(210);
        myChart.setNumberOfYShown(6);

        myChart.invalidate();
    }

    /**
     * Returns 228 labels, 12 per year for years 0 through 18: the year number sits at every
     * twelfth position with empty strings between, so index 12 * n carries label n. An x index
     * counted in months therefore lines up with its year, for example month 36 under "3".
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
     * Returns the six labels 35, 70, 105, 140, 175 and 210, stepping by 35 up to 35 * 6.
     */
    private ArrayList<String> getYTitleList() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 35; i <= 35 * 6; i = i + 35) {
            list.add("" + i);
        }
        return list;
    }

    /**
     * Converts JSON objects holding height and either age_month or age into an insertion-ordered
     * map from x index to height. With age_month the key is that value; without it the key is i *
     * 12 + age, where i is the 1-based list position, so the second object with age 5 maps to 29.
     * A null list gives an empty map, an unreadable object is skipped after its stack trace is
     * printed, and a repeated key keeps the later height.
     */
    private LinkedHashMap<Integer, Float> getData(ArrayList<JSONObject> objects) {
        LinkedHashMap<Integer, Float> typeData = new LinkedHashMap<>();
        ArrayList<Float> data = new ArrayList<>();
        for (int i = 1; objects != null && i <= objects.size(); i++) {
            JSONObject dataMap = objects.get(i - 1);
            double height = 0;
            try {
                height = dataMap.getDouble("height");
                if (!dataMap.has("age_month")) {
                    int age = dataMap.getInt("age");
                    typeData.put(i * 12 + age, (float) height);
                } else {
                    int age_month = dataMap.getInt("age_month");
                    typeData.put(age_month, (float) height);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return typeData;
    }

    /**
     * The annotation runs this on the UI thread 100 ms after the call. It scrolls the page down by
     * 500 pixels and is called when a section is expanded, which brings the opened content into
     * view after that delay.
     */
    @UiThread(delay = 100)
    public void scrollToPosition() {
        scroll_view.scrollBy(0, 500);
    }


    /**
     * Configures combineChart as a static chart without a legend, filled with two line series and
     * three scatter series from chart_data. The x axis uses the 228 month-based labels from
     * getXTitleList, so every series supplies month indices as x values. The left axis is fixed to
     * 30 through 225 with six labels, and the right axis is hidden.
     */
    private void handleChartData(JsonData chartData) {
        combineChart.setDescription("");
        combineChart.setBackgroundColor(Color.WHITE);
        combineChart.setDrawGridBackground(true);
        combineChart.setDragEnabled(true);
        combineChart.getLegend().setEnabled(false);
        // With touch turned off, the chart is display only.
        combineChart.setTouchEnabled(false);

        // draw bars behind lines
        combineChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER
        });

        XAxis xAxis = combineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelsToSkip(1);
        // myLabelModulus is set to 12, the spacing of the non-empty labels from getXTitleList.
        xAxis.myLabelModulus = 12;
        YAxis rightAxis = combineChart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = combineChart.getAxisLeft();
        leftAxis.setLabelCount(6);
        leftAxis.setStartAtZero(false);
        leftAxis.setAxisMinValue(30);
        leftAxis.setAxisMaxValue(225);

        CombinedData data = new CombinedData(getXTitleList());
        ArrayList percent3 = ContainUtil.getContainedListValue(chartData, "3");//3百分比的数据
        ArrayList percent97 = ContainUtil.getContainedListValue(chartData, "97");//97百分比的数据
        ArrayList history_height = ContainUtil.getContainedListValue(chartData, "history_height");//历史身高
        ArrayList height_data = ContainUtil.getContainedListValue(chartData, "height_data");//当前孩子身高
        //孩子爸爸的身高
        double parent_height = ContainUtil.getContainedDoubleValue(chartData, "parent_height");

        //目标身高
        ArrayList parent_heightList = new ArrayList<>();
        // The parent height becomes a one-point list shaped like the other scatter inputs;
        // age_month 6 * 18 * 2 = 216 is the index that carries label "18" in getXTitleList.
        HashMap<String, Object> parent_heightMap = new HashMap<>();
        parent_heightMap.put("age_month", 6 * 18 * 2);
        parent_heightMap.put("height", parent_height);
        parent_heightList.add(parent_heightMap);
        //3和97条曲线的数据
        ArrayList<ArrayList<JsonData>> alllineList = new ArrayList<>();

        // Colour i goes to list i, so percent3 is drawn in green_header and percent97 in red_line.
        alllineList.add(percent3);
        alllineList.add(percent97);
        data.setData(generateLineData(alllineList, new int[]{getResources().getColor(R.color.green_header),
                getResources().getColor(R.color.red_line)}));
        //历史身高、现在的身高和目标身高
        ArrayList<ArrayList<JsonData>> allScatterList = new ArrayList<>();

        // History, current and target points take gray, blue_title and yellow_dot, in that order.
        // generateScatterData hides values only for the first set, so history points show no
        // number while current and target heights are labelled.
        allScatterList.add(history_height);
        allScatterList.add(height_data);
        allScatterList.add(parent_heightList);
        data.setData(generateScatterData(allScatterList, new int[]{Color.GRAY, getResources().getColor(R.color.blue_title), getResources().getColor(R.color.yellow_dot)}));
        // CombinedData keeps its line and scatter parts separately, so both setData calls above
        // remain in effect when the combined data is handed to the chart.
        combineChart.setData(data);
        combineChart.invalidate();
    }

    /**
     * 散点图
     *
     * @param scatterData
     * @param color
     * @return
     */
    protected ScatterData generateScatterData(ArrayList<ArrayList<JsonData>> scatterData, int[] color) {

        // Builds one data set per input list, using height as the y value and age_month as the x
        // index, so x counts months on the 228-label axis. color needs at least as many entries as
        // scatterData, since set index picks the colour.
        ScatterData d = new ScatterData();

        for (int index = 0; index < scatterData.size(); index++) {
            ArrayList<Entry> entries = new ArrayList<Entry>();
            ArrayList<JsonData> dataList = scatterData.get(index);

            for (int i = 0; i < dataList.size(); i++) {
                JsonData data = JsonData.create(dataList.get(i));
                float val = (float) ContainUtil.getContainedDoubleValue(data, "height");
                int ageMonth = ContainUtil.getContainedIntValue(data, "age_month");
                entries.add(new Entry(val, ageMonth));
            }

            ScatterDataSet set = new ScatterDataSet(entries, "Scatter DataSet");
            set.getCustomScatterShape();

            set.setColor(color[index]);
            set.setScatterShapeSize(10f);
            set.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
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
     * 曲线数据
     *
     * @param dataList
     * @return
     */
    private LineData generateLineData(ArrayList<ArrayList<JsonData>> dataList, int[] color) {

        // Each list becomes a line whose x index is 12 * age, placing whole years on month
        // positions: age 3 lands on index 36, under label "3". Lines are drawn against the left
        // axis without circles or values, and color[index] must exist for every list.
        LineData d = new LineData();
        for (int index = 0; index < dataList.size(); index++) {
            ArrayList<Entry> entries = new ArrayList<Entry>();
            ArrayList<JsonData> jsonDataList = dataList.get(index);
            for (int i = 0; i < jsonDataList.size(); i++) {
                JsonData data = JsonData.create(jsonDataList.get(i));
                float val = (float) ContainUtil.getContainedDoubleValue(data, "height");
                int ageYears = ContainUtil.getContainedIntValue(data, "age");
                entries.add(new Entry(val, 12 * ageYears));
            }
            LineDataSet set = new LineDataSet(entries, "label" + index);
            set.setColor(color[index]);
            set.setLineWidth(2.5f);
            set.setDrawCircles(false);
            set.setDrawValues(false);
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            d.addDataSet(set);
        }

        return d;
    }

    /**
     * Inflates one section from heigh_method_part_layout, fills it according to the allPlanKey
     * entry that plan equals, and appends it to heigh_method_layout. Each branch checks is_display
     * first. When it is false, only the section's wait_layout becomes visible. Otherwise
     * data_layout shows the date range, recorded days, per-item rows, joined feedback and the
     * section's chart or mood images. A plan matching no key still gets an empty section appended.
     */
    private void addSchemeData(JsonData responseData, String plan) {
        View view = inflater.inflate(R.layout.heigh_method_part_layout, null);
        View top_line = view.findViewById(R.id.top_line);

        //标题布局
        RelativeLayout title_layout = (RelativeLayout) view.findViewById(R.id.title_layout);
        ImageView category_img = (ImageView) view.findViewById(R.id.category_img);
        TextView taskTitle = (TextView) view.findViewById(R.id.taskTitle);
        ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
        //内容布局
        LinearLayout content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
        // This wait_layout belongs to the inflated section and hides the activity field of the
        // same name inside this method.
        LinearLayout wait_layout = (LinearLayout) view.findViewById(R.id.wait_layout);
        //正常显示数据的布局
        LinearLayout data_layout = (LinearLayout) view.findViewById(R.id.data_layout);
        RelativeLayout chartLayout = (RelativeLayout) view.findViewById(R.id.report_chart_layout);//图表
        TextView chart_desc = (TextView) view.findViewById(R.id.chart_desc);//图标的标题
        TextView low_value = (TextView) view.findViewById(R.id.low_value);
        TextView heigh_value = (TextView) view.findViewById(R.id.heigh_value);
        BarChart barChart = (BarChart) view.findViewById(R.id.bar_chart);
        ScatterChart scatterChart = (ScatterChart) view.findViewById(R.id.scatter_chart);
        LinearLayout mood_layout = (LinearLayout) view.findViewById(R.id.mood_layout);//心情给的文字建议
        // Tapping the title toggles this section's content. Expanding swaps in the up arrow and
        // calls scrollToPosition; collapsing hides the content and restores the down arrow.
        title_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (content_layout.getVisibility() == View.GONE) {
                    content_layout.setVisibility(View.VISIBLE);
                    arrow.setImageResource(R.drawable.report_up_arrow_icon);
                    scrollToPosition();
                } else {
                    content_layout.setVisibility(View.GONE);
                    arrow.setImageResource(R.drawable.report_down_arrow_icon);
                }
            }
        });


        LinearLayout userDataLayout = (LinearLayout) view.findViewById(R.id.userDataLayout);//孩子的数据布局
        TextView start_end_time = (TextView) view.findViewById(R.id.start_end_time);
        TextView record_day = (TextView) view.findViewById(R.id.record_day);
        TextView advice_title = (TextView) view.findViewById(R.id.advice_title);//建议标题
        TextView advice = (TextView) view.findViewById(R.id.advice);//建议

        // Food section; top_line is made visible here and hidden in the sleep branch.
        if (plan.equals(allPlanKey[1])) {
            top_line.setVisibility(View.VISIBLE);
            chart_desc.setText("饮食情况(最近一个月)");
            advice_title.setText("饮食建议");
            taskTitle.setText("饮食状况");
            category_img.setImageResource(R.drawable.report_food_icon);

            JsonData foodData = responseData.optJson(plan);
            boolean isDispaly = ContainUtil.getContainedBooleanValue(foodData, "is_display");
            if (!isDispaly) {
                wait_layout.setVisibility(View.VISIBLE);
            } else {
                data_layout.setVisibility(View.VISIBLE);
                String task_start_time = ContainUtil.getContainedStringValue(foodData, "task_start_time");
                String task_end_time = ContainUtil.getContainedStringValue(foodData, "task_end_time");
                ArrayList<Object> daily_food_list = ContainUtil.getContainedListValue(foodData, "daily_food_list");

                JsonData food_avg_info = foodData.optJson("food_avg_info");//第一块布局的数据
                String task_record_num = ContainUtil.getContainedStringValue(foodData, "task_record_num");
                record_day.setText(task_record_num + "天");
                // Hyphens in both dates become slashes, which keeps the hyphen that separates
                // start and end distinguishable.
                task_start_time = task_start_time.replace("-", "/");
                task_end_time = task_end_time.replace("-", "/");
                start_end_time.setText("记录起止日期：" + task_start_time + "-" + task_end_time);
                // foodArray and foodNameArray are parallel: the key at position i is shown under
                // the name at position i, and only keys present in food_avg_info get a row.
                String[] foodArray = new String[]{"task_jidan", "task_niunai", "task_rou", "task_zhushi"};
                String[] foodNameArray = new String[]{"鸡蛋", "牛奶", "肉", "主食"};
                String allAdvice = "";
                for (int i = 0; i < foodArray.length; i++) {
                    if (food_avg_info.has(foodArray[i])) {
                        JsonData infoData = food_avg_info.optJson(foodArray[i]);
                        String color = ContainUtil.getContainedStringValue(infoData, "color");
                        String feedback = ContainUtil.getContainedStringValue(infoData, "feedback");
                        int ref_value = ContainUtil.getContainedIntValue(infoData, "ref_value");
                        String avg_value = ContainUtil.getContainedStringValue(infoData, "avg_value");
                        // Non-empty feedback strings are each joined with a trailing newline, so
                        // two feedbacks a and b yield "a\nb\n" in the advice view.
                        if (!TextUtils.isEmpty(feedback)) {
                            allAdvice = allAdvice + feedback + "\n";
                        }
                        View itemView = inflater.inflate(R.layout.user_data_item_layout, null);
                        TextView left_content = (TextView) itemView.findViewById(R.id.left_content);
                        TextView right_content = (TextView) itemView.findViewById(R.id.right_content);
                        left_content.setText(foodNameArray[i]);
                        right_content.setText(avg_value + "");
                        // Status colours map to drawables: "gray" selects the green badge, "red"
                        // the red badge, and any other value, including a missing one, the yellow
                        // badge.
                        if ("gray".equals(color)) {
                            right_content.setBackgroundResource(R.drawable.green_item_icon);
                        } else if ("red".equals(color)) {
                            right_content.setBackgroundResource(R.drawable.red_item_icon);
                        } else {
                            right_content.setBackgroundResource(R.drawable.yellow_item_icon);
                        }
                        userDataLayout.addView(itemView);
                    }
                }

                advice.setText(allAdvice);
                // Without daily records the whole chart block is hidden; otherwise the icon
                // scatter chart is shown in place of the bar chart.
                if (daily_food_list == null || daily_food_list.size() == 0) {
                    chartLayout.setVisibility(View.GONE);
                } else {

                    // food_records in each daily item lists the icon keys that addScatterData
                    // turns into images.
                    initScatterChart(scatterChart, daily_food_list, "food_records");

                    barChart.setVisibility(View.GONE);
                    scatterChart.setVisibility(View.VISIBLE);
                    chartList.add(scatterChart);
                }
            }
        } else if (plan.equals(allPlanKey[3])) {
            // Supplements section: same flow as food, with three supplement keys,
            // supplements_records icons and "3h" in heigh_value.
            chart_desc.setText("营养状况(最近一个月)");
            advice_title.setText("营养建议");
            taskTitle.setText("营养状况");
            heigh_value.setText("3h");
            category_img.setImageResource(R.drawable.report_suplement_icon);
            JsonData implementData = responseData.optJson(plan);
            boolean isDispaly = ContainUtil.getContainedBooleanValue(implementData, "is_display");
            if (!isDispaly) {
                wait_layout.setVisibility(View.VISIBLE);
            } else {
                data_layout.setVisibility(View.VISIBLE);
                String task_start_time = ContainUtil.getContainedStringValue(implementData, "task_start_time");
                String task_end_time = ContainUtil.getContainedStringValue(implementData, "task_end_time");
                ArrayList<Object> daily_supplements_list = ContainUtil.getContainedListValue(implementData, "daily_supplements_list");

                JsonData supplements_avg_info = implementData.optJson("supplements_avg_info");//第一块布局的数据
                task_start_time = task_start_time.replace("-", "/");
                task_end_time = task_end_time.replace("-", "/");
                start_end_time.setText("记录起止日期：" + task_start_time + "-" + task_end_time);
                String task_record_num = ContainUtil.getContainedStringValue(implementData, "task_record_num");
                record_day.setText(task_record_num + "天");

                // Parallel arrays again: supplement key i is labelled with name i.
                String[] supplementArray = new String[]{"task_bugai", "task_buxin", "task_weishengsu"};
                String[] nameArray = new String[]{"钙", "锌", "维生素D"};
                String allAdvice = "";
                for (int i = 0; i < supplementArray.length; i++) {
                    if (supplements_avg_info.has(supplementArray[i])) {
                        JsonData infoData = supplements_avg_info.optJson(supplementArray[i]);
                        String color = ContainUtil.getContainedStringValue(infoData, "color");
                        String feedback = ContainUtil.getContainedStringValue(infoData, "feedback");
                        int ref_value = ContainUtil.getContainedIntValue(infoData, "ref_value");
                        String avg_value = ContainUtil.getContainedStringValue(infoData, "avg_value");
                        if (!TextUtils.isEmpty(feedback)) {
                            allAdvice = allAdvice + feedback + "\n";
                        }
                        View itemView = inflater.inflate(R.layout.user_data_item_layout, null);
                        TextView left_content = (TextView) itemView.findViewById(R.id.left_content);
                        TextView right_content = (TextView) itemView.findViewById(R.id.right_content);
                        left_content.setText(nameArray[i]);
                        right_content.setText(avg_value + "");
                        if ("gray".equals(color)) {
                            right_content.setBackgroundResource(R.drawable.green_item_icon);
                        } else if ("red".equals(color)) {
                            right_content.setBackgroundResource(R.drawable.red_item_icon);
                        } else {
                            right_content.setBackgroundResource(R.drawable.yellow_item_icon);
                        }
                        userDataLayout.addView(itemView);
                    }
                }

                advice.setText(allAdvice);
                if (daily_supplements_list == null || daily_supplements_list.size() == 0) {
                    chartLayout.setVisibility(View.GONE);
                } else {
                    initScatterChart(scatterChart, daily_supplements_list, "supplements_records");
                    barChart.setVisibility(View.GONE);
                    scatterChart.setVisibility(View.VISIBLE);
                    chartList.add(scatterChart);
                }
            }

        } else if (plan.equals(allPlanKey[0])) {
            // Sleep section; its chart is a bar chart of task_value entries coloured against
            // sleep_shichang_ref_value.
            top_line.setVisibility(View.GONE);
            chart_desc.setText("夜间睡眠时间(最近一个月)");
            advice_title.setText("睡眠建议");
            taskTitle.setText("睡眠状况");
            category_img.setImageResource(R.drawable.report_sleep_icon);
            JsonData jsonData = responseData.optJson(plan);
            boolean isDispaly = ContainUtil.getContainedBooleanValue(jsonData, "is_display");
            if (!isDispaly) {
                wait_layout.setVisibility(View.VISIBLE);
            } else {
                data_layout.setVisibility(View.VISIBLE);
                String task_start_time = ContainUtil.getContainedStringValue(jsonData, "task_start_time");
                String task_end_time = ContainUtil.getContainedStringValue(jsonData, "task_end_time");
                ArrayList<Object> sleep_shichang_list = ContainUtil.getContainedListValue(jsonData, "sleep_shichang_list");
                //睡眠时长的参考值，用于柱状图着色
                sleep_shichang_ref_value = ContainUtil.getContainedIntValue(jsonData, "sleep_shichang_ref_value");
                String task_record_num = ContainUtil.getContainedStringValue(jsonData, "task_record_num");
                record_day.setText(task_record_num + "天");
                JsonData sleep_avg_info = jsonData.optJson("sleep_avg_info");

                task_start_time = task_start_time.replace("-", "/");
                task_end_time = task_end_time.replace("-", "/");
                start_end_time.setText("记录起止日期：" + task_start_time + "-" + task_end_time);
                // sleepArray and nameArray are parallel; the last two keys share one label, so
                // when both are present they appear as two rows with identical text.
                String[] sleepArray = new String[]{"task_shuimianshichang", "task_zaoshui",
                        "task_wushui", "task_jianshaoyexin1", "task_jianshaoyexin2"};
                String[] nameArray = new String[]{"平均睡眠时间", "入睡时间", "平均午睡时间", "平均夜醒次数", "平均夜醒次数"};
                String allAdvice = "";
                for (int i = 0; i < sleepArray.length; i++) {
                    if (sleep_avg_info.has(sleepArray[i])) {
                        JsonData infoData = sleep_avg_info.optJson(sleepArray[i]);
                        String color = ContainUtil.getContainedStringValue(infoData, "color");
                        String feedback = ContainUtil.getContainedStringValue(infoData, "feedback");
                        int ref_value = ContainUtil.getContainedIntValue(infoData, "ref_value");
                        String avg_value = ContainUtil.getContainedStringValue(infoData, "avg_value");
                        if (!TextUtils.isEmpty(feedback)) {
                            allAdvice = allAdvice + feedback + "\n";
                        }
                        View itemView = inflater.inflate(R.layout.user_data_item_layout, null);
                        TextView left_content = (TextView) itemView.findViewById(R.id.left_content);
                        TextView right_content = (TextView) itemView.findViewById(R.id.right_content);
                        left_content.setText(nameArray[i]);
                        if ("gray".equals(color)) {
                            right_content.setBackgroundResource(R.drawable.green_item_icon);
                        } else if ("red".equals(color)) {
                            right_content.setBackgroundResource(R.drawable.red_item_icon);
                        } else {
                            right_content.setBackgroundResource(R.drawable.yellow_item_icon);
                        }
                        right_content.setText(avg_value + "");
                        userDataLayout.addView(itemView);
                    }
                }

                advice.setText(allAdvice);

                if (sleep_shichang_list == null || sleep_shichang_list.size() == 0) {
                    chartLayout.setVisibility(View.GONE);
                } else {
                    // The bars built here are coloured against the sleep reference assigned above.
                    initBarChart(sleep_shichang_ref_value, barChart, sleep_shichang_list, "task_value");
                    barChart.setVisibility(View.VISIBLE);
                    scatterChart.setVisibility(View.GONE);
                    chartList.add(scatterChart);
                }
            }

        } else if (plan.equals(allPlanKey[2])) {
            // Sports section: one task_yundong entry yields two rows, sport types and average
            // time, plus bars from daily_sports_list.
            chart_desc.setText("运动状况(最近一个月)");
            advice_title.setText("运动建议");
            taskTitle.setText("运动状况");
            heigh_value.setText("3h");
            category_img.setImageResource(R.drawable.report_sport_icon);
            JsonData jsonData = responseData.optJson(plan);
            boolean isDispaly = ContainUtil.getContainedBooleanValue(jsonData, "is_display");
            if (!isDispaly) {
                wait_layout.setVisibility(View.VISIBLE);
            } else {
                data_layout.setVisibility(View.VISIBLE);
                String task_start_time = ContainUtil.getContainedStringValue(jsonData, "task_start_time");
                String task_end_time = ContainUtil.getContainedStringValue(jsonData, "task_end_time");
                ArrayList<Object> daily_sports_list = ContainUtil.getContainedListValue(jsonData, "daily_sports_list");
                int sports_ref_value = ContainUtil.getContainedIntValue(jsonData, "sports_ref_value");
                String task_record_num = ContainUtil.getContainedStringValue(jsonData, "task_record_num");
                record_day.setText(task_record_num + "天");
                // Reset to -1 so addBarData draws every sports bar green instead of reusing the
                // reference the earlier sleep section stored.
                sleep_shichang_ref_value = -1;

                JsonData sports_avg_info = jsonData.optJson("sports_avg_info");

                task_start_time = task_start_time.replace("-", "/");
                task_end_time = task_end_time.replace("-", "/");
                start_end_time.setText("记录起止日期：" + task_start_time + "-" + task_end_time);
                String[] sportArray = new String[]{"task_yundong"};
                // sportKindArray and sportKindNameArray are parallel, with 15 entries each.
                String[] sportKindArray = new String[]{"easy_sports", "funny_sports", "run_jump_sports", "ball", "skipping_rope", "kicking_shuttlecock", "swim",
                        "runing", "skating", "clump", "dancing", "ticao", "hulaquan", "huaxue", "taiquandao"};
                String[] sportKindNameArray = new String[]{"适宜运动", "趣味运动", "跑跳运动", "球类", "跳绳", "踢毽子", "游泳",
                        "跑步", "轮滑", "爬山", "跳舞", "体操", "呼啦圈", "滑雪", "跆拳道"};
                String allAdvice = "";
                for (int i = 0; i < sportArray.length; i++) {
                    if (sports_avg_info.has(sportArray[i])) {
                        JsonData infoData = sports_avg_info.optJson(sportArray[i]);
                        String color = ContainUtil.getContainedStringValue(infoData, "color");
                        String feedback = ContainUtil.getContainedStringValue(infoData, "feedback");
                        int ref_value = ContainUtil.getContainedIntValue(infoData, "ref_value");
                        String avg_value = ContainUtil.getContainedStringValue(infoData, "avg_value");

                        JsonData sportKindData = infoData.optJson("sports_kind");
                        if (!TextUtils.isEmpty(feedback)) {
                            allAdvice = allAdvice + feedback + "\n";
                        }
                        String rightText = "";
                        // Concatenates "name:count" for each kind present in sports_kind with no
                        // separator, so two kinds give text like "跳绳:3游泳:2".
                        for (int j = 0; j < sportKindArray.length; j++) {
                            String sportItem = sportKindArray[j];
                            if (sportKindData.has(sportItem)) {
                                rightText = rightText + sportKindNameArray[j] + ":"
                                        + ContainUtil.getContainedIntValue(sportKindData, sportKindArray[j]);
                            }
                        }
                        // Two rows follow: the first has a fixed green badge, and the second,
                        // average time, picks its badge from color by the same gray, red or other
                        // rule as the other sections.
                        String[] addContent = new String[]{"运动类型", "平均运动时间"};
                        String[] addValueContent = new String[]{rightText, avg_value + ""};
                        for (int k = 0; k < addContent.length; k++) {
                            View itemView = inflater.inflate(R.layout.user_data_item_layout, null);
                            TextView left_content = (TextView) itemView.findViewById(R.id.left_content);
                            TextView right_content = (TextView) itemView.findViewById(R.id.right_content);
                            right_content.setBackgroundResource(R.drawable.green_item_icon);
                            left_content.setText(addContent[k]);
                            right_content.setText(addValueContent[k]);
                            if (k == 1) {
                                if ("gray".equals(color)) {
                                    right_content.setBackgroundResource(R.drawable.green_item_icon);
                                } else if ("red".equals(color)) {
                                    right_content.setBackgroundResource(R.drawable.red_item_icon);
                                } else {
                                    right_content.setBackgroundResource(R.drawable.yellow_item_icon);
                                }
                            }
                            userDataLayout.addView(itemView);
                        }
                    }
                }

                advice.setText(allAdvice);

                if (daily_sports_list == null || daily_sports_list.size() == 0) {
                    chartLayout.setVisibility(View.GONE);
                } else {
                    // The bar colours come from sleep_shichang_ref_value, which is -1 at this
                    // point, so every bar is green.
                    initBarChart(sports_ref_value, barChart, daily_sports_list, "sports_value");

                    barChart.setVisibility(View.VISIBLE);
                    scatterChart.setVisibility(View.GONE);
                    chartList.add(scatterChart);
                }

            }


        } else if (plan.equals(allPlanKey[4])) {
            // Mood section: no chart; it shows up to three count rows and three face images sized
            // by how the day counts rank against each other.
            chart_desc.setText("心情状况(最近一个月)");
            advice_title.setText("心情建议");
            taskTitle.setText("心情状况");
            category_img.setImageResource(R.drawable.report_mood_icon);
            JsonData jsonData = responseData.optJson(plan);
            boolean isDispaly = ContainUtil.getContainedBooleanValue(jsonData, "is_display");
            if (!isDispaly) {
                wait_layout.setVisibility(View.VISIBLE);
            } else {
                data_layout.setVisibility(View.VISIBLE);
                String task_start_time = ContainUtil.getContainedStringValue(jsonData, "task_start_time");
                String task_end_time = ContainUtil.getContainedStringValue(jsonData, "task_end_time");
                JsonData mood_avg_info = jsonData.optJson("mood_avg_info");
                // mood_kind maps the keys "3", "2" and "1" to day counts, which moodArray pairs
                // with the names at the same positions.
                JsonData task_xinqing = mood_avg_info.optJson("task_xinqing");

                JsonData mood_kind = task_xinqing.optJson("mood_kind");
                String feedback = ContainUtil.getContainedStringValue(task_xinqing, "feedback");
                String task_record_num = ContainUtil.getContainedStringValue(jsonData, "task_record_num");
                record_day.setText(task_record_num + "天");

                task_start_time = task_start_time.replace("-", "/");
                task_end_time = task_end_time.replace("-", "/");
                start_end_time.setText("记录起止日期：" + task_start_time + "-" + task_end_time);

                advice.setText(feedback);

                // The chart block is always hidden for mood, and mood_layout is shown in its
                // place.
                chartLayout.setVisibility(View.GONE);
                mood_layout.setVisibility(View.VISIBLE);

                ImageView leftImg = (ImageView) view.findViewById(R.id.left_img);
                ImageView middleImg = (ImageView) view.findViewById(R.id.middle_img);
                ImageView rightImg = (ImageView) view.findViewById(R.id.right_img);
                String[] moodArray = new String[]{"3", "2", "1"};
                String[] moodNameArary = new String[]{"开心", "一般", "很差"};

                for (int i = 0; i < moodArray.length; i++) {
                    if (mood_kind.has(moodArray[i])) {
                        View itemView = inflater.inflate(R.layout.user_data_item_layout, null);
                        TextView left_content = (TextView) itemView.findViewById(R.id.left_content);
                        TextView right_content = (TextView) itemView.findViewById(R.id.right_content);

                        left_content.setText(moodNameArary[i]);
                        right_content.setText(mood_kind.optInt(moodArray[i]) + "天");
                        // Only the first row, for key "3", gets the green badge; the other two get
                        // the red one.
                        if (i == 0) {
                            right_content.setBackgroundResource(R.drawable.green_item_icon);
                        } else {
                            right_content.setBackgroundResource(R.drawable.red_item_icon);
                        }
                        userDataLayout.addView(itemView);

                    }

                }

                // The three counts are sorted ascending, so a count's position in tempList becomes
                // its size rank: 0 little, 1 middle, 2 big. Counts 10, 5 and 2 sort to [2, 5, 10],
                // giving the "3" face the big icon, the "2" face middle and the "1" face little.
                // optInt yields 0 for a missing key.
                ArrayList<Integer> tempList = new ArrayList<>();

                int happy_days = mood_kind.optInt("3");
                int normal_days = mood_kind.optInt("2");
                int sad_days = mood_kind.optInt("1");

                tempList.add(happy_days);
                tempList.add(normal_days);
                tempList.add(sad_days);
                Collections.sort(tempList);


                int[] happyImgs = new int[3];
                int[] normalImgs = new int[3];
                int[] sadImgs = new int[3];

                // Icon sets depend on sex: "boy" gets boy icons, and any other value gets girl
                // icons.
                if ("boy".equals(sex)) {
                    happyImgs[0] = R.drawable.boy_happy_little_icon;
                    happyImgs[1] = R.drawable.boy_happy_middle_icon;
                    happyImgs[2] = R.drawable.boy_happy_big_icon;

                    normalImgs[0] = R.drawable.boy_normal_little_icon;
                    normalImgs[1] = R.drawable.boy_normal_middle_icon;
                    normalImgs[2] = R.drawable.boy_normal_big_icon;

                    sadImgs[0] = R.drawable.boy_sad_little_icon;
                    sadImgs[1] = R.drawable.boy_sad_middle_icon;
                    sadImgs[2] = R.drawable.boy_sad_big_icon;

                } else {
                    happyImgs[0] = R.drawable.girl_happy_little_icon;
                    happyImgs[1] = R.drawable.girl_happy_middle_icon;
                    happyImgs[2] = R.drawable.girl_happy_big_icon;

                    normalImgs[0] = R.drawable.girl_normal_little_icon;
                    normalImgs[1] = R.drawable.girl_normal_middle_icon;
                    normalImgs[2] = R.drawable.girl_normal_big_icon;

                    sadImgs[0] = R.drawable.girl_sad_little_icon;
                    sadImgs[1] = R.drawable.girl_sad_middle_icon;
                    sadImgs[2] = R.drawable.girl_sad_big_icon;
                }
                int[] imgArrays = new int[3];
                // When all three counts are equal, every face uses its middle icon; without this
                // case indexOf would return 0 for each and pick the little icons.
                if (happy_days == normal_days && normal_days == sad_days) {
                    imgArrays[0] = happyImgs[1];
                    imgArrays[1] = normalImgs[1];
                    imgArrays[2] = sadImgs[1];

                } else {
                    // indexOf returns the first match, so tied counts share a rank: counts 5, 5
                    // and 1 sort to [1, 5, 5], and both tied faces get the middle icon.
                    int indexOfHappy = tempList.indexOf(happy_days);
                    imgArrays[0] = happyImgs[indexOfHappy];

                    int indexOfNormal = tempList.indexOf(normal_days);
                    imgArrays[1] = normalImgs[indexOfNormal];

                    int indexOfSad = tempList.indexOf(sad_days);
                    imgArrays[2] = sadImgs[indexOfSad];

                }


                // A face whose count is 0 is hidden instead of being shown at its rank.
                if (happy_days != 0) {
                    leftImg.setImageResource(imgArrays[0]);
                } else {
                    leftImg.setVisibility(View.GONE);
                }

                if (normal_days != 0) {
                    middleImg.setImageResource(imgArrays[1]);
                } else {
                    middleImg.setVisibility(View.GONE);
                }

                if (sad_days != 0) {
                    rightImg.setImageResource(imgArrays[2]);
                } else {
                    rightImg.setVisibility(View.GONE);
                }

            }


        }
        // Appended after every branch, so a section that is not yet displayable still shows its
        // title and wait layout.
        heigh_method_layout.addView(view);
    }


    /**
     * Prepares a white bar chart with x grid lines and no axis labels, no y axes, no legend and no
     * scaling, then fills it from addBarData with the value under key in each list item. Bar
     * colours come from addBarData's comparison with sleep_shichang_ref_value, so callers set that
     * field before calling.
     */
    public void initBarChart(int targetValue, BarChart barChart, ArrayList dataList, String key) {
        barChart.setBackgroundColor(Color.WHITE);

        barChart.setDescription("");
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.myLabelModulus = 1;
        xAxis.setDrawLabels(false);


        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setEnabled(false);
        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);
        barChart.getLegend().setEnabled(false);//去除图例

        barChart.setData(addBarData(dataList, key));
        //去除缩放
        barChart.setScaleEnabled(false);
        barChart.setHighlightIndicatorEnabled(false);
        // Sets 31 as the entry limit above which the chart stops drawing value labels.
        barChart.setMaxVisibleValueCount(31);


    }


    /**
     * 添加数据
     *
     * @return
     */
    private BarData addBarData(ArrayList<Object> dataList, String key) {
        // Creates one BarEntry per item at x index i with the value under key, plus a parallel
        // colour list. With reference 9, a value of 8.5 is yellow, 10 is blue and 9 is green; with
        // the -1 sentinel every bar is green. All entries go into one data set with 35 percent bar
        // spacing.
        ArrayList<BarDataSet> sets = new ArrayList<BarDataSet>();
        ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
        ArrayList<Integer> color_list = new ArrayList<Integer>();
        for (int i = 0; i < dataList.size(); i++) {
            JsonData dataMap = JsonData.create(dataList.get(i));
            float sleep_shichang = (float) ContainUtil.getContainedDoubleValue(dataMap, key);
            barEntries.add(new BarEntry(sleep_shichang, i));
            if (sleep_shichang_ref_value != -1) {
                if (sleep_shichang < sleep_shichang_ref_value) {

                    color_list.add(Color.YELLOW);
                } else if (sleep_shichang > sleep_shichang_ref_value) {

                    color_list.add(Color.BLUE);
                } else {
                    color_list.add(Color.GREEN);
                }
            } else {
                color_list.add(Color.GREEN);
            }
        }

        BarDataSet barDataSet1 = new BarDataSet(barEntries, "");
        barDataSet1.setBarSpacePercent(35f);
        barDataSet1.setColors(color_list);

        sets.add(barDataSet1);
        // generateXVals(1, n + 1) yields n labels starting at "1", one per entry.
        return new BarData(ChartData.generateXVals(1, dataList.size() + 1), sets);
    }

    /**
     * Prepares a white scatter chart with hidden axis labels, a left axis capped at 10, no right
     * axis and no legend, then fills it from addScatterData. It zooms x by 2 from the origin, so
     * about half the days are visible, and only afterwards disables scaling, so the zoom stays
     * while pinch gestures are off.
     */
    public void initScatterChart(ScatterChart scatterChart, ArrayList dataList, String key) {
        scatterChart.setDescription("");
        scatterChart.setBackgroundColor(Color.WHITE);
        XAxis xAxis = scatterChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawLabels(false);//不显示x轴文字

        YAxis leftAxis = scatterChart.getAxisLeft();
        leftAxis.setDrawLabels(false);
        // A maximum of 10 fits the icon heights 2, 4, 6, 8 and 10 that addScatterData gives the
        // first five icons of a day.
        leftAxis.setAxisMaxValue(10);


        leftAxis.setDrawGridLines(false);
        YAxis rightAxis = scatterChart.getAxisRight();
        rightAxis.setEnabled(false);

        scatterChart.getLegend().setEnabled(false);//去除图例

        scatterChart.setData(addScatterData(dataList, key));
        scatterChart.zoom(2f, 1f, 0, 0);
        //去除缩放
        scatterChart.setScaleEnabled(false);


    }

    /**
     * 添加数据
     *
     * @return
     */
    private ScatterData addScatterData(ArrayList<Object> arrayList, String key) {
        // Each list item is one day whose value under key is a list of icon keys. Day i becomes x
        // index i, and its icons are stacked upward at y = 2 * j. Every icon gets its own
        // single-entry data set, because each set carries one bitmap; an unrecognised key produces
        // a set with no bitmap assigned.
        ArrayList<ScatterDataSet> sets = new ArrayList<ScatterDataSet>();
        for (int i = 0; i < arrayList.size(); i++) {
            JsonData dataMap = JsonData.create(arrayList.get(i));
            ArrayList<String> foodIcons = ContainUtil.getContainedListValue(dataMap, key);
            // A day with no icons adds no sets, but it still counts toward the x labels, which
            // come from arrayList.size().
            if (foodIcons.size() == 0) {
                continue;
            }
            int j = 0;
            for (String foodIcon : foodIcons) {
                ArrayList<Entry> scatterEntries = new ArrayList<Entry>();
                j++;
                // j starts at 1 for the first icon, so the lowest icon sits at y 2 rather than 0.
                scatterEntries.add(new Entry(j * 2, i));
                ScatterDataSet iconDataSet = new ScatterDataSet(scatterEntries, "");
                iconDataSet.setDrawValues(false);
                iconDataSet.setScatterShape(ScatterChart.ScatterShape.IMAGE);

                // The icon size converts the size_50 dimension from pixels to dp before handing it
                // to the chart.
                iconDataSet.setScatterShapeSize(Utils.convertPixelsToDp(getResources().getDimension(R.dimen.size_50)));
                if ("task_jidan".equals(foodIcon)) {
                    iconDataSet.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.egg_icon));
                } else if ("task_niunai".equals(foodIcon)) {
                    iconDataSet.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.milk_icon));
                } else if ("task_rou".equals(foodIcon)) {
                    iconDataSet.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.meat_small_icon));
                } else if ("task_zhushi".equals(foodIcon)) {
                    iconDataSet.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.main_food_icon));
                } else if ("task_bugai".equals(foodIcon)) {
                    iconDataSet.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.calcium_icon));
                } else if ("task_buxin".equals(foodIcon)) {
                    iconDataSet.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.zinc_icon));
                } else if ("task_weishengsu".equals(foodIcon)) {
                    iconDataSet.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.d3_icon));
                }

                sets.add(iconDataSet);

            }


        }


        return new ScatterData(ChartData.generateXVals(1, arrayList.size() + 1), sets);
    }

    /**
     * Bound to four views, but only left_img acts, finishing the activity; the other ids reach the
     * default case.
     */
    @Click({R.id.left_img, R.id.height_score_text, R.id.bmi_score_text, R.id.height_speed_text})
    public void viewClicked(View v) {
        switch (v.getId()) {
            case R.id.left_img:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Adds rows to data_layout from one or two string lists rendered as HTML. With one list, each
     * string fills a row's left text and the right text is hidden. With two lists, row i pairs
     * firstList item i with secondList item i, so the second list needs at least as many items as
     * the first. Any other number of lists adds nothing.
     */
    private void addUserData(ArrayList<ArrayList<String>> userData, LinearLayout data_layout) {
        int size = userData.size();
        if (size == 1) {
            ArrayList<String> first = userData.get(0);
            for (String item :
                    first) {
                View view = inflater.inflate(R.layout.user_data_item_layout, null);
                TextView left_content = (TextView) view.findViewById(R.id.left_content);
                TextView right_content = (TextView) view.findViewById(R.id.right_content);
                left_content.setText(Html.fromHtml(item));
                right_content.setVisibility(View.GONE);
                data_layout.addView(view);
            }
        } else if (size == 2) {
            ArrayList<String> firstList = userData.get(0);
            ArrayList<String> secondList = userData.get(1);
            for (int i = 0; i < firstList.size(); i++) {
                View view = inflater.inflate(R.layout.user_data_item_layout, null);
                TextView left_content = (TextView) view.findViewById(R.id.left_content);
                TextView right_content = (TextView) view.findViewById(R.id.right_content);
                if (firstList == null || firstList.size() == 0) {
                    left_content.setVisibility(View.GONE);
                } else {
                    left_content.setText(Html.fromHtml(firstList.get(i)));
                }
                if (secondList == null || secondList.size() == 0) {
                    right_content.setVisibility(View.GONE);
                } else {
                    right_content.setText(Html.fromHtml(secondList.get(i)));
                }

                data_layout.addView(view);
            }
        }
    }
}
