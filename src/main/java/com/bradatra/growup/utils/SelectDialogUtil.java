/*
 * Shows a bottom dialog with up to four wheel pickers and reports the chosen values through a
 * SelectFinish callback. The constructor inflates one layout and wraps it in one Dialog, which
 * each show method then reuses. showDatePicker fills year, month and day wheels, showCustomePicker
 * fills one wheel per supplied column, and showCityPicker links a province wheel to a city wheel.
 * Wheel listeners keep customeMap (custom modes) or the wheels themselves (date mode) current, and
 * the OK handler reads one or the other according to pickerType.
 */
package com.bradatra.growup.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatra.growup.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * 时间选择器弹框
 * <p/>
 * type=0：日期
 * type=1：自定义
 */
public class SelectDialogUtil {
    /**
     * Receives the confirmed values or the cancel notice; it must be non-null, because both
     * buttons call it without a check.
     */
    private SelectFinish selectFinish;

    private Dialog dialog;

    private WheelView leftPicker;
    private WheelView middlePicker;
    private WheelView rightPicker;

    private View dialogView;
    /**
     * Parallel arrays of the four layout and wheel slots; column i of a custom picker uses entry i
     * of each, which caps custom pickers at four columns.
     */
    private static int pickersLayoutId[] = {R.id.left_layout, R.id.middle_left_layout, R.id.middle_right_layout, R.id.right_layout};
    private static int pickersId[] = {R.id.left_picker, R.id.middle_left_picker, R.id.middle_right_picker, R.id.right_picker};
    private int currentYear;
    private int minYear;
    /**
     * Decides how the OK handler builds its result; each show method sets it before showing the
     * dialog.
     */
    private int pickerType = 0; //0：日期,1：自定义
    private Context context;
    private ArrayList<Integer> selectItemList;
    /**
     * Maps column index to selected wheel index; keys are put in the order 0, 1, 2 and so on, and
     * that insertion order is the order the values are returned in.
     */
    private LinkedHashMap<Integer, Integer> customeMap;
    private String selectItem;

    public SelectDialogUtil(Context context, String title, SelectFinish selectFinish) {
        this.context = context;

        this.selectFinish = selectFinish;
        customeMap = new LinkedHashMap<>();
        // initView must run first: initDialog adds dialogView to the dialog, and dialogView is
        // only inflated in initView.
        initView(title);
        initDialog();
    }

    public void initView(String title) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.time_picker_layout, null);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.title);
        dialogTitle.setText(title);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_btn);
        Button okBtn = (Button) dialogView.findViewById(R.id.ok_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancel dismisses before notifying and passes no values.
                dialog.dismiss();
                selectFinish.selectCanceled();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The same list object is cleared and refilled on each confirm, so a caller that
                // keeps it sees it change on the next OK.
                if (selectItemList == null)
                    selectItemList = new ArrayList<>();
                selectItemList.clear();
                if (pickerType == 0) {
                    // Year wheel index 0 is minYear, so with current year Y and minYear Y-15,
                    // index 15 yields Y; month and day indices are zero-based, hence the +1.
                    selectItemList.add(minYear + leftPicker.getCurrentItem());//获取被选中的年
                    selectItemList.add(middlePicker.getCurrentItem() + 1); // adding 1 to make it from 1 to 12
                    selectItemList.add(rightPicker.getCurrentItem() + 1);
                } else {
                    // Custom modes return stored wheel indices, not the displayed text; the caller
                    // maps them back to its own lists.
                    for (Integer key : customeMap.keySet()) {
                        selectItemList.add(customeMap.get(key));
                    }
                }
                // The callback runs before dismiss, so the dialog is still showing while the
                // caller handles the values.
                selectFinish.selectFinish(selectItemList);
                dialog.dismiss();

            }
        });
    }

    /**
     * 从ArrayList<ArrayList<String>>中获取选项生成数据
     * 如果String能转int可以根据首尾整形生成数字列表
     * 如果String不能转int，则根据每个String生成字符串列表
     */
    public void showCustomePicker(UpdatePicker updatePicker, int position, ArrayList<ArrayList<String>> selectList) {
        pickerType = 1; //1：自定义
        customeMap.clear();
        List<WheelView> pickerList = new ArrayList<WheelView>();
        // Each column must be non-empty, since get(0) is read, and there may be at most four
        // columns. A column's map entry starts at 0 and is overwritten below for text columns.
        for (int i = 0; i < selectList.size(); i++) {
            customeMap.put(i, 0);
            ((LinearLayout)dialogView.findViewById(pickersLayoutId[i])).setVisibility(View.VISIBLE);
            WheelView picker = (WheelView) dialogView.findViewById(pickersId[i]);
            try {
                // Only the first and last strings are parsed, and a numeric column shows the full
                // range between them: ["3","5","9"] shows 3 to 9, and the middle entries are
                // ignored. If either string fails to parse, the catch falls back to a text wheel.
                int firstNumber = Integer.valueOf(selectList.get(i).get(0));
                int lastNumber = Integer.valueOf(selectList.get(i).get(selectList.get(i).size() - 1));
                NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context, firstNumber, lastNumber);
                picker.setViewAdapter(numericWheelAdapter);
            }catch (NumberFormatException e){
                String s[] = new String[selectList.get(i).size()];
                s = selectList.get(i).toArray(s);
                ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context,s);
                adapter.setTextSize(25);
                adapter.setTextColor(context.getResources().getColor(R.color.black));
                picker.setViewAdapter(adapter);
                // Text wheels start in the middle, so five entries select index 2. The map is set
                // to match, so an untouched wheel still reports what it shows; numeric wheels keep
                // index 0.
                picker.setCurrentItem(s.length/2);
                customeMap.put(i,s.length/2);
            }
            // Copied to a final local so the anonymous listener can record its own column.
            final int j = i;
            picker.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    customeMap.put(j,newValue);
                }
            });
            pickerList.add(picker);
        }
        showDialog();
    }

    public void showCityPicker(UpdatePicker updatePicker, int position, final ArrayList<ArrayList> selectList) {
        pickerType = 1; //1：自定义
        // selectList.get(0) holds the province names and selectList.get(1) holds, for each
        // province, the list of its cities; only the left and middle-left slots are used.
        customeMap.put(0, 0);
        ((LinearLayout)dialogView.findViewById(pickersLayoutId[0])).setVisibility(View.VISIBLE);
        // These local variables shadow the date-mode fields, so those fields are not touched here.
        final WheelView leftPicker = (WheelView) dialogView.findViewById(pickersId[0]);
        String s[] = new String[selectList.get(0).size()];
        s = (String[]) selectList.get(0).toArray(s);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context,s);
        adapter.setTextSize(25);
        adapter.setTextColor(context.getResources().getColor(R.color.black));
        leftPicker.setViewAdapter(adapter);
        leftPicker.setCurrentItem(0);
        customeMap.put(0,0);

        ((LinearLayout)dialogView.findViewById(pickersLayoutId[1])).setVisibility(View.VISIBLE);
        final WheelView rightPicker = (WheelView) dialogView.findViewById(pickersId[1]);
        // The city wheel starts with the first province's cities, which matches the province
        // wheel's initial index 0.
        ArrayList citiesList = (ArrayList) selectList.get(1).get(0);
        s = new String[citiesList.size()];
        s = (String[]) citiesList.toArray(s);
        ArrayWheelAdapter<String> rightAdapter = new ArrayWheelAdapter<String>(context,s);
        rightAdapter.setTextSize(25);
        rightAdapter.setTextColor(context.getResources().getColor(R.color.black));
        rightPicker.setViewAdapter(rightAdapter);
        rightPicker.setCurrentItem(0);
        customeMap.put(1,0);

        leftPicker.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                customeMap.put(0,newValue);
                // Changing the province rebuilds the city wheel and resets its stored index to 0.
                updateCities(leftPicker, rightPicker, selectList.get(1));
            }
        });
        rightPicker.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                customeMap.put(1,newValue);
            }
        });
        showDialog();
    }

    public void showDatePicker() {
        pickerType = 0; //0：日期
        LinearLayout middleLeftLayout = (LinearLayout) dialogView.findViewById(R.id.middle_left_layout);
        LinearLayout rightLayout = (LinearLayout) dialogView.findViewById(R.id.right_layout);
        middleLeftLayout.setVisibility(View.VISIBLE);
        rightLayout.setVisibility(View.VISIBLE);

        leftPicker = (WheelView) dialogView.findViewById(R.id.left_picker);
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        minYear = currentYear - 15;
        // Sixteen years, from minYear through the current year; setCurrentItem(15) below selects
        // the current year.
        leftPicker.setViewAdapter(new NumericWheelAdapter(context, minYear, currentYear));
        middlePicker = (WheelView) dialogView.findViewById(R.id.middle_left_picker);
        middlePicker.setViewAdapter(new NumericWheelAdapter(context, 1, 12, "%02d"));
        middlePicker.setCyclic(true);
        rightPicker = (WheelView) dialogView.findViewById(R.id.right_picker);
        leftPicker.setCurrentItem(15);

        // Called once before showing, so the month and day wheels get their adapters and limits
        // for the initial year.
        updateDays(leftPicker, middlePicker, rightPicker);

        // Only year and month changes recompute the days; the day wheel needs no listener because
        // OK reads its current item directly.
        leftPicker.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(leftPicker, middlePicker, rightPicker);
            }
        });

        middlePicker.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(leftPicker, middlePicker, rightPicker);
            }
        });
        showDialog();
    }

    private void initDialog() {
        // requestWindowFeature is called before any content is added, as Android requires. The
        // window is pinned to the bottom and the content spans the full width.
        dialog = new Dialog(context, R.style.dialog);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.anim.push_bottom_in);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        dialog.addContentView(dialogView, lp);
    }

    /**
     * Toggles: if the dialog is already showing, this dismisses it rather than showing it again.
     */
    public void showDialog() {
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            } else {
                dialog.dismiss();
            }
        }
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Uses the same offset as minYear, so a wheel index maps to the same year the OK handler
        // reports.
        int selYear = year.getCurrentItem() + currentYear - 15;
        if (selYear == currentYear) {//同年
            // Calendar.MONTH is zero-based, so in the current year the month wheel lists 01
            // through the current month, and the selection is clamped if it pointed past it.
            month.setViewAdapter(new NumericWheelAdapter(context, 1, currentMonth + 1, "%02d"));
            month.setCyclic(false);
            if (currentMonth < month.getCurrentItem()) {
                month.setCurrentItem(currentMonth);
            }
        } else {
            month.setViewAdapter(new NumericWheelAdapter(context, 1, 12, "%02d"));
            month.setCyclic(true);
        }
        // Setting the selected year and month lets getActualMaximum account for month length and
        // leap years, for example 29 for February in a leap year.
        calendar.set(Calendar.YEAR, selYear);
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // In the current month of the current year, the day wheel stops at today and selects it:
        // with today the 10th, it lists 01 to 10 and selects index 9.
        if (selYear == currentYear && month.getCurrentItem() == currentMonth && maxDays > currentDay) {
            day.setViewAdapter(new NumericWheelAdapter(context, 1, currentDay, "%02d"));
            day.setCyclic(false);
            day.setCurrentItem(currentDay - 1, true);
        } else {
            day.setViewAdapter(new NumericWheelAdapter(context, 1, maxDays, "%02d"));
            day.setCyclic(true);
            // Otherwise the previous day is kept but clamped: moving from day 31 to a 30-day month
            // gives min(30, 31) = 30, which is index 29.
            int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
            day.setCurrentItem(curDay - 1, true);
        }
    }

    //城市列表修改
    private void updateCities(WheelView stateView, WheelView cityView, ArrayList allCities) {
        // The province index selects the matching city list in allCities, so both lists must be in
        // the same order.
        int pCurrent = stateView.getCurrentItem();
        ArrayList currentCityList = (ArrayList) allCities.get(pCurrent);
        String s[] = new String[currentCityList.size()];
        s = (String[]) currentCityList.toArray(s);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context,s);
        adapter.setTextSize(25);
        adapter.setTextColor(context.getResources().getColor(R.color.black));
        cityView.setViewAdapter(adapter);
        // Both the wheel and the map are reset to the first city, so the stored index is always
        // valid for the new list.
        cityView.setCurrentItem(0);
        customeMap.put(1,0);
    }

    /**
     * Receives the values on OK and a notice on cancel.
     */
    public interface SelectFinish {
        public void selectFinish(List<Integer> selectList);

        public void selectCanceled();
    }

    public interface UpdatePicker {
        public void updatePicker(List<WheelView> selectList);
    }

}
