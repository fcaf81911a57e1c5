/*
 * Draws a growth chart in the custom HWChart view from a JSON string passed as an extra. initView
 * parses it, showData fills the labels and list fields, and initChart turns the x_value list into
 * the child's own series and builds reference curves from advice_value: seven for height
 * (current_type task_shengao) and three for any other type. The index range of the child's values,
 * found in initChart, also sets the range each curve covers, the starting scroll position and the
 * y-axis bounds.
 */
package com.bradatra.growup.activity.mine_part;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.BaseActivity;
import com.bradatra.growup.customeview.HWChart;
import com.bradatra.growup.utils.ContainUtil;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.hw_chart_layout)
@WindowFeature({Window.FEATURE_NO_TITLE})
public class HWChartActivity extends BaseActivity
{

    @ViewById
    TextView bottom_date;  //日期（月）

    @ViewById
    HWChart myChart; //图表显示view

    @ViewById
    TextView header_title; //第一标题

    @ViewById
    TextView current_text; //当前实际数据说明

    @ViewById
    TextView stander_text;  //参考标准说明

    @ViewById
    TextView chart_yvalue_unit; //y轴单位

    @ViewById
    ImageView left_img; //左侧返回按钮

    // Raw response text; its response object carries the titles, axis lists and advice_value.
    @Extra
    String jsonData; //显示数据

    @Extra
    String current_type; //  指定当前显示内容



    LinkedHashMap adviceValueMap; //建议数据,LinkedHashMap有序集合

    ArrayList xTitleList;//x轴坐标标签

    ArrayList xValueList; //x轴坐标数据

    ArrayList yTitleList; //y轴标题

    ArrayList yValueList;//y轴坐标数据

    private JsonData adviceValueData;  //建议数据实体

    private String max_y_value;  //y轴范围    -- 最大值

    private String min_y_value;  //y轴范围    -- 最小值

    private int monthAge;  //月龄

    private float maxValue;  //表格最大值

    private float minValue; //表格最小值

    private float currentMaxValue; //当前最大值

    private float currentMinValue; //当前最小值

    // Set by the scan in initChart: the count of non-empty x values and the indexes of the first
    // and last; they stay 0 when all are empty, and getData reads them, so curves must be built
    // after the scan.
    private int valueCount;
    private int firstMinIndex;
    private int lastValueIndex;

    private String currentType; //当前显示放置类型

    private int indexOfAdvice; //建议数据指数






    @Override
    public void initView() {
        left_img.setVisibility(View.VISIBLE);
        bottom_date.setText("日期（月）");

        currentType =  current_type; //指定类型
        JsonData data = JsonData.create(jsonData);
        showData(data);

    }



    private void showData(JsonData data) {

        JsonData responseData = data.optJson("response");

        String unite_desc = ContainUtil.getContainedStringValue(responseData, "unite_desc");//y轴单位
        xTitleList = ContainUtil.getContainedListValue(responseData, "x_title"); //x轴坐标标签
        String actual_data_desc = ContainUtil.getContainedStringValue(responseData, "actual_data_desc");
        yTitleList = ContainUtil.getContainedListValue(responseData, "y_title");
        String title = ContainUtil.getContainedStringValue(responseData, "title");
        yValueList = ContainUtil.getContainedListValue(responseData, "y_value");
        xValueList = ContainUtil.getContainedListValue(responseData, "x_value");
        String advice_data_desc = ContainUtil.getContainedStringValue(responseData, "advice_data_desc");
        adviceValueData = responseData.optJson("advice_value");
        max_y_value = ContainUtil.getContainedStringValue(responseData, "max_y_value");
        min_y_value = ContainUtil.getContainedStringValue(responseData, "min_y_value");



        header_title.setText(title); //大标题
        chart_yvalue_unit.setText(unite_desc); //y轴单位
        current_text.setText(actual_data_desc); //当前实际数据说明

        stander_text.setText(advice_data_desc); //参考数据


        initChart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Click({R.id.left_img,R.id.bottom_date,R.id.chart_yvalue_unit})
    public void viewClicked(View view){
        switch (view.getId()){
            case R.id.left_img: //标题左侧返回按钮
                finish();
                break;

            default:
                break;

        }

    }

    /* 初始化图表*/
    public void initChart(){
        //图表
        myChart.setXTitleList(xTitleList);
        LinkedHashMap<Integer, Float> currentDataMap = new LinkedHashMap<Integer, Float>();



        // Empty strings are gaps; e.g. x values "", "", "3.4", "", "5.1" give firstMinIndex 2,
        // lastValueIndex 4, valueCount 2 and a current map {2=3.4, 4=5.1}.
        for (int i = 0 ; i < xValueList.size(); i++){
            String value = (String) xValueList.get(i);
            if(!TextUtils.isEmpty(value)){
                if(valueCount == 0){
                    firstMinIndex = i;
                }
                lastValueIndex= i;
                valueCount++;
                currentDataMap.put(i,Float.parseFloat(value));
            }
        }

        int currentMaxIndex = lastValueIndex;

        HashMap<String, LinkedHashMap<Integer, Float>> dataMap = new HashMap<String, LinkedHashMap<Integer, Float>>();

        // Each curve is keyed by its percentile label; getData reads that same percentile from
        // every advice_value entry in range.
        if("task_shengao".equals(currentType)){ //如果为身高数据
            dataMap.put("97%", getData(97));
            dataMap.put("90%", getData(90));
            dataMap.put("75%", getData(75));
            dataMap.put("50%", getData(50));
            dataMap.put("25%", getData(25));
            dataMap.put("10%", getData(10));
            dataMap.put("3%", getData(3));

        }else { //体重
            dataMap.put("97%", getData(97));
            dataMap.put("50%", getData(50));
            dataMap.put("3%", getData(3));

        }

        // The child's own values sit in the same map under current, indexed by x position like the
        // curves.
        dataMap.put("current", currentDataMap);

        myChart.setDataMap(dataMap);


        myChart.setXMinIndex(firstMinIndex);
        myChart.setXMaxIndex(lastValueIndex);


        // Starts the view so the last value is near the right edge; e.g. with 6 columns shown and
        // lastValueIndex 10 it moves to 4, and the result is never below firstMinIndex.
        int start_moveto =lastValueIndex > myChart.getNumberOfXShown() ? (lastValueIndex - myChart.getNumberOfXShown()) : firstMinIndex;
        start_moveto = (start_moveto < firstMinIndex) ? firstMinIndex : start_moveto;
        myChart.moveXTo(start_moveto);


        LinkedHashMap<Integer, Float> minMap = dataMap.get("3%");
        // The lowest curve at the first measured index sets the y floor, less a margin of 15 for
        // height or 10 for weight and not below 0; e.g. 48.5 gives 33.5, cast to 33.
        float minYvalue = minMap.get(firstMinIndex);
        float start_y_span = 0f;

        if("task_shengao".equals(currentType)){ //如果为身高数据
            start_y_span = minYvalue >= 15 ? minYvalue - 15 : 0;
        }else{ //体重
            start_y_span = minYvalue >= 10 ? minYvalue - 10 : 0;
        }

        myChart.setMinYValue((int) start_y_span);


        LinkedHashMap<Integer, Float> maxMap = dataMap.get("97%");
        // The y ceiling uses the top curve at the last measured index, or at the right edge of the
        // first screen if that comes sooner; a margin is added and capped at 200 for height or 100
        // for weight.
        int yMaxIndex = currentMaxIndex;
        if(firstMinIndex+myChart.getNumberOfXShown() < currentMaxIndex){
            yMaxIndex = firstMinIndex+myChart.getNumberOfXShown();
        }

        float y_max_temp = maxMap.get(yMaxIndex);


        if("task_shengao".equals(currentType)){ //如果为身高数据
            float withMargin = y_max_temp + 15;
            y_max_temp = withMargin >= 200 ? 200 :withMargin;
        }else{ //体重
            float withMargin = y_max_temp + 10 ;

            y_max_temp = withMargin >= 100 ? 100 :withMargin;
        }


        myChart.setMaxYValue((int)y_max_temp);

        // One y step per unit between floor and ceiling; e.g. 33.5 to 75.5 gives 42.
        myChart.setNumberOfYShown((int)(y_max_temp-start_y_span));

        if(currentDataMap.size() != 0){
            myChart.setTipIcon(BitmapFactory.decodeResource(getResources(), R.drawable.bubble));
            // The tip bubble marks the position of the last entry in the child's series; it is
            // shown only when there is at least one value.
            myChart.setTipIndex(currentDataMap.size()-1);

            myChart.setShowTip(true);
        }

        myChart.invalidate();
    }


    //获取数据
    private LinkedHashMap<Integer, Float> getData(float key){
        LinkedHashMap<Integer, Float> dataMap = new LinkedHashMap<Integer, Float>();
        // Covers one index before the first value (when there is one) through one past the last,
        // and at least up to firstMinIndex + 6; e.g. values at indexes 3 to 5 give entries 2 to 9.
        int start_data = firstMinIndex > 0 ? firstMinIndex-1 : firstMinIndex;
        int end_data = (lastValueIndex < (firstMinIndex+5)) ? firstMinIndex+5 : lastValueIndex;

        for(int i = start_data ; i <= end_data+1 ; i++){
            // advice_value entries are keyed by index plus 12, e.g. index 2 reads "14", and each
            // holds values keyed by the percentile with one decimal, such as "97.0"; Locale.US
            // keeps the decimal point whatever the device locale.
            JsonData data = adviceValueData.optJson(""+(i+12));
            float value =(float) ContainUtil.getContainedDoubleValue(data, String.format(Locale.US, "%.1f", key));
            dataMap.put(i, value);
        }
        return dataMap;
    }

    //得到y轴标题
    private ArrayList<String> getYTitleList(int maxValue){

        ArrayList<String> mList = new ArrayList<>();
        for (int i = 0 ; i < maxValue; i++){
            mList.add(i+"");

        }
        return mList;
    }

}
