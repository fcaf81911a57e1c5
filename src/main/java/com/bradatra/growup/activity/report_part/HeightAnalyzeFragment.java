/*
 * Shows the report tab: a collapsible section with height-prediction and first-report entries,
 * plus collapsible daily and monthly report lists. Each tap sets shared fields (requestIndex,
 * dataMap, currentList, currentReportType, intent) and then sends a request through the app's
 * request model. The reply comes back over the event bus to onEvent, which reads requestIndex to
 * decide whether to fill a list or open a detail screen. Those fields must be set before each
 * request, because they are only read when the reply arrives. A failed request opens a dialog
 * whose retry resends the request from the same fields.
 */
package com.bradatra.growup.activity.report_part;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.TabHostActivity;
import com.bradatra.growup.activity.login_part.FirstReportActivity_;
import com.bradatra.growup.activity.login_part.HeightPredictActivity_;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.RequestAddress;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

// 全部报告的fragment
@EFragment(R.layout.activity_height_analyze)
public class HeightAnalyzeFragment extends Fragment {
    public final String tag = getClass().getName();
    private String[] itemArray = new String[]{"身高分析 ", "初次报告"};
    /**
     * Parameters of the most recent request, kept as a field so the retry button in
     * showReloadDialog can resend the same map.
     */
    private HashMap<String, Object> dataMap;

    private TabHostActivity activity;

    /**
     * Tells onEvent what the next reply is: 0 report list, 1 height prediction, 2 first report, 3
     * daily detail, 4 monthly detail; it is set before each request.
     */
    private int requestIndex;
    /**
     * Either "daily" or "monthly"; it chooses which shown count and which footer onEvent updates.
     */
    private String currentReportType;
    /**
     * Replaced by a new instance on every list reply, so it only holds the most recent list.
     */
    private HeighAnalysisAdapter adapter;
    /**
     * Page number and page count from the last list reply; every list request asks for page 1, so
     * currentPage < maxPage means more reports exist beyond those loaded.
     */
    private int currentPage = 1;
    private int maxPage;

    /**
     * Footer rows added under each list; tapping one reloads that list with loadPerTime more
     * items.
     */
    private View dailyFooterView;
    private View monthFooterView;
    /**
     * List and arrow icon of the section last opened from its header; showReportList shows that
     * list and flips that arrow.
     */
    private ListView currentList;
    private ImageView currentArrowImg;

    /**
     * Number of extra reports requested on each section open or footer tap.
     */
    private int loadPerTime = 5;
    /**
     * How many daily or monthly reports have been loaded, capped at the size of the last reply;
     * reopening a section asks for this count plus loadPerTime.
     */
    private int dailyShownCount;
    private int monthShownCount;
    /**
     * Total report count taken from the reply's "result" field; footer taps only send a request
     * while fewer items than this are shown.
     */
    private int totoalItem;

    private Intent intent; // 日报或月报详情页的intent，请求成功后跳转

    @ViewById
    TextView header_title, daily_red_circle, monthly_red_circle;

    @ViewById
    ImageView first_right_img, second_right_img, third_right_img;

    @ViewById
    LinearLayout include_layout;

    @ViewById
    ListView second_list, third_list;


    @AfterViews
    public void initView() {
        // The cast requires the host to be a TabHostActivity, whose inflater, app, loading dialog
        // and unread counters are used throughout.
        activity = (TabHostActivity) this.getActivity();
        MobclickAgent.onEvent(activity, "report_click_height_analysis"); // umeng

        header_title.setText("分析报告");
        dailyFooterView = activity.inflater.inflate(R.layout.report_list_footer_layout,
                null);
        LinearLayout dailyFooterLayout = (LinearLayout) dailyFooterView.findViewById(R.id.footer_layout);
        dailyFooterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A footer tap sets the same shared state as opening the daily section, because
                // its reply goes through the same list branch of onEvent.
                currentList = second_list;
                currentReportType = "daily";
                requestIndex = 0;
                // getAdapter() returns the adapter wrapped together with the footer, so its count
                // includes the footer row; subtracting 1 leaves the number of reports shown.
                int currentShowCount = second_list.getAdapter().getCount() - 1;

                // Example: with 5 shown and totoalItem 12, the request asks for page 1 with 10 per
                // page, so the reply carries the first 10 reports and replaces the list; with 12
                // of 12 shown nothing is sent.
                if (currentShowCount < totoalItem) {
                    dataMap = new HashMap<String, Object>();
                    dataMap.put("report_type", currentReportType);
                    dataMap.put("current_page", 1);
                    Log.d("dure", "child count = " + currentShowCount);
                    dataMap.put("per_page_count", currentShowCount + loadPerTime);
                    activity.app.requestModel.getData(RequestAddress.GET_REPORT_LIST,
                            dataMap);
                }
            }
        });

        monthFooterView = activity.inflater.inflate(R.layout.report_list_footer_layout,
                null);
        LinearLayout monthFooterLayout = (LinearLayout) monthFooterView.findViewById(R.id.footer_layout);
        monthFooterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the daily footer, but for the monthly list.
                currentList = third_list;
                currentReportType = "monthly";
                requestIndex = 0;
                int currentShowCount = third_list.getAdapter().getCount() - 1;
                if (currentShowCount < totoalItem) {
                    dataMap = new HashMap<String, Object>();
                    dataMap.put("report_type", currentReportType);
                    dataMap.put("current_page", 1);
                    Log.d("dure", "child count = " + currentShowCount);
                    dataMap.put("per_page_count", currentShowCount + loadPerTime);
                    activity.app.requestModel.getData(RequestAddress.GET_REPORT_LIST,
                            dataMap);
                }
            }
        });
        // Footers are added here, before showReportList sets any adapter, and are removed once a
        // reply reports the last page.
        second_list.addFooterView(dailyFooterView);
        third_list.addFooterView(monthFooterView);

        // Header red dots follow the unread counts kept on the activity; item clicks lower those
        // counts.
        if (activity.unreadDailyCount > 0) {
            daily_red_circle.setVisibility(View.VISIBLE);
        }
        if (activity.unreadMonthlyCount > 0) {
            monthly_red_circle.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onResume() {
        // Registering in onResume and unregistering in onPause means replies only reach onEvent
        // while the fragment is in the foreground; isRegistered guards against registering twice.
        super.onResume();
        // 只注册一次
        if (!activity.app.eventBus.isRegistered(this))
            activity.app.eventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (activity.app.eventBus.isRegistered(this))
            activity.app.eventBus.unregister(this);
    }

    /**
     * Receives each successful reply from the event bus. The loading dialog is closed first
     * whatever the outcome, and replies that ContainUtil flags as errors stop there. The branch
     * follows requestIndex as set by the tap that sent the request.
     */
    @SuppressWarnings("unchecked")
    public void onEvent(JsonData jsonData) {
        activity.loadingDialog.close();
        if (!ContainUtil.containError(activity, jsonData)) {
            if (requestIndex == 0) {

                // 获取报告列表
                JsonData responseData = jsonData.optJson("response");
                // The request always asks for page 1, so these values show how the page size sent
                // compares with the total.
                maxPage = ContainUtil.getContainedIntValue(responseData, "max_page");
                currentPage = ContainUtil.getContainedIntValue(responseData, "current_page");
                totoalItem = ContainUtil.getContainedIntValue(responseData, "result");
                JsonData reportListData = responseData.optJson("report_list");
                ArrayList<JsonData> dataList = reportListData.toArrayList();

                // An empty report list leaves the list hidden and its footer unchanged.
                if (dataList.size() != 0) {

                    if (currentReportType.equals("daily")) {
                        // Example: 5 shown and a reply of 10 gives 10; a reply of only 7 caps the
                        // count at 7, so the next reopen asks for 12.
                        dailyShownCount += loadPerTime;
                        if (dailyShownCount > dataList.size()) {
                            dailyShownCount = dataList.size();
                        }
                    } else {
                        monthShownCount += loadPerTime;
                        if (monthShownCount > dataList.size()) {
                            monthShownCount = dataList.size();
                        }
                    }

                    showReportList(currentList, dataList);

                    // The footer stays while more pages remain; on the last page it is removed
                    // from that list, and nothing here adds it back.
                    if (currentPage < maxPage) {
                        showLoadMore(currentList);
                    } else {
                        if (currentReportType.equals("daily")) {
                            currentList.removeFooterView(dailyFooterView);
                        } else {
                            currentList.removeFooterView(monthFooterView);
                        }
                    }
                }

            } else if (requestIndex == 1) {

                // The height-prediction and first-report screens are opened with the raw reply as
                // a JSON string and "analyze" as the origin.
                Intent intent = new Intent(activity, HeightPredictActivity_.class);
                intent.putExtra("comeFrom", "analyze");
                intent.putExtra("jsonData", jsonData.getRawData().toString());
                activity.goToNextActivity(intent);

            } else if (requestIndex == 2) {
                Intent intent = new Intent(activity, FirstReportActivity_.class);
                intent.putExtra("comeFrom", "analyze");
                intent.putExtra("jsonData", jsonData.getRawData().toString());
                activity.goToNextActivity(intent);
            } else if (requestIndex == 3) {
                // Daily and monthly details reuse the intent built in the item click, which
                // already carries the report title.
                intent.putExtra("jsonData", jsonData.getRawData().toString());
                activity.goToNextActivity(intent);
            } else if (requestIndex == 4) {
                intent.putExtra("jsonData", jsonData.getRawData().toString());
                activity.goToNextActivity(intent);
            }

        }
    }

    /**
     * Any failed request closes the loading dialog and offers a retry.
     */
    public void onEvent(FailData failData) {
        activity.loadingDialog.close();
        showReloadDialog();
    }

    /**
     * The footer is chosen by currentReportType rather than by the list argument.
     */
    private void showLoadMore(ListView pullListView) {
        if (currentReportType.equals("daily")) {
            dailyFooterView.setVisibility(View.VISIBLE);
        } else {
            monthFooterView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fresh adapter for the whole reply and wires item clicks. Each reply holds every
     * report loaded so far, so replacing the adapter instead of appending keeps items from
     * appearing twice.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void showReportList(final ListView pullListView, ArrayList dataList) {
        adapter = new HeighAnalysisAdapter(activity);
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                JsonData itemData = adapter.getItem(position);
                String reportId = itemData.optString("report_id");
                String reportTitle = itemData.optString("report_title");
                // read_count is raised locally so the row's red dot disappears at once. Going from
                // 0 to 1 marks the first read, which lowers the activity's unread count and hides
                // the header dot once that count reaches zero.
                int read_count = ContainUtil.getContainedIntValue(itemData, "read_count");
                read_count++;
                itemData.put("read_count", read_count);
                adapter.notifyDataSetChanged();
                dataMap = new HashMap<String, Object>();
                // The list's id decides between the daily and monthly detail request.
                switch (pullListView.getId()) {
                    case R.id.second_list:
                        MobclickAgent.onEvent(activity, "report_click_daily_report"); // umeng
                        // Event
                        if (read_count == 1) {
                            activity.unreadDailyCount--;
                            if (activity.unreadDailyCount <= 0) {
                                daily_red_circle.setVisibility(View.GONE);
                            }
                        }
                        // The detail intent is stored in the field and is only started when
                        // onEvent receives the GET_REPORT reply under requestIndex 3 or 4.
                        requestIndex = 3;
                        intent = new Intent(activity,
                                DayReportActivity_.class);
                        intent.putExtra("title", reportTitle);
                        dataMap.put("report_id", reportId);
                        dataMap.put("report_type", "daily");
                        activity.app.requestModel.getData(RequestAddress.GET_REPORT, dataMap);
                        break;

                    case R.id.third_list:
                        MobclickAgent.onEvent(activity, "report_click_month_report"); // umeng
                        // Event
                        if (read_count == 1) {
                            activity.unreadMonthlyCount--;
                            if (activity.unreadMonthlyCount <= 0) {
                                monthly_red_circle.setVisibility(View.GONE);
                            }
                        }
                        requestIndex = 4;
                        intent = new Intent(activity,
                                MonthReportActivity_.class);
                        intent.putExtra("title", reportTitle);
                        dataMap.put("report_id", reportId);
                        dataMap.put("report_type", "monthly");
                        activity.app.requestModel.getData(RequestAddress.GET_REPORT, dataMap);
                        break;

                    default:
                        break;
                }
            }
        });
        // The adapter is set after the listener; addData then fills it and notifies the list.
        pullListView.setAdapter(adapter);
        adapter.addData(dataList);
        // currentArrowImg must already have been set by a header tap, because footer taps do not
        // set it.
        if (dataList.size() > 0) {
            currentList.setVisibility(View.VISIBLE);
            currentArrowImg.setImageResource(R.drawable.report_up_arrow_icon);
        }
        Log.d("dure", "child count = " + adapter.getCount());
    }

    /**
     * Builds a title-less warning dialog with the given message; both buttons only dismiss it, and
     * touches outside do not.
     */
    private void noReportDialog(String content) {
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        View v = activity.inflater.inflate(
                R.layout.dialog_confirm_layout, null);
        TextView title = (TextView) v.findViewById(R.id.big_text);
        TextView subtitle = (TextView) v.findViewById(R.id.small_text);
        Button cancle_btn = (Button) v.findViewById(R.id.btn_cancel);
        Button ok_btn = (Button) v.findViewById(R.id.btn_login);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);

        ok_btn.setText("退出");
        cancle_btn.setText("取消");
        title.setText("提示");
        subtitle.setText(content);
        icon.setImageResource(R.drawable.red_warning_icon);

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * The retry button repeats the failed request from requestIndex and dataMap, so those must
     * still describe that request when it is tapped; height-prediction and first-report requests
     * carry no parameters.
     */
    private void showReloadDialog() {
        View v = activity.inflater.inflate(
                R.layout.dialog_confirm_layout, null);
        TextView big_text = (TextView) v.findViewById(R.id.big_text);
        TextView small_text = (TextView) v.findViewById(R.id.small_text);
        LinearLayout button_layout = (LinearLayout) v.findViewById(R.id.button_layout);
        Button cancle_btn = (Button) v.findViewById(R.id.btn_cancel);
        Button login_btn = (Button) v.findViewById(R.id.btn_login);
        Button ok_btn = (Button) v.findViewById(R.id.btn_confirm);

        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.red_warning_icon);

        // Shows the two-button row and hides the single confirm button of the shared layout.
        button_layout.setVisibility(View.VISIBLE);
        ok_btn.setVisibility(View.GONE);
        big_text.setText("网络加载失败");
        small_text.setText("请重试");
        login_btn.setText("重试");

        final Dialog dialog = new Dialog(activity, R.style.dialog);
        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Each retry shows the loading dialog again, since onEvent closes it when the
                // reply arrives.
                if (requestIndex == 0) {
                    activity.loadingDialog.show();
                    activity.app.requestModel.getData(RequestAddress.GET_REPORT_LIST,
                            dataMap);
                } else if (requestIndex == 1) { // 身高预测请求
                    activity.loadingDialog.show();
                    activity.app.requestModel.getData(RequestAddress.HEIGHT_PREDICT);
                } else if (requestIndex == 2) { // 初次报告请求
                    activity.loadingDialog.show();
                    activity.app.requestModel.getData(RequestAddress.GET_FIRST_REPORT);
                } else if (requestIndex == 3 || requestIndex == 4) { // 日报或者月报请求
                    activity.loadingDialog.show();
                    activity.app.requestModel.getData(RequestAddress.GET_REPORT, dataMap);
                }
            }
        });
        // Unlike noReportDialog, a touch outside dismisses this one.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * Handles taps on the three section headers and on the two entries of the first section; a new
     * dataMap is made for every tap, including taps that only collapse a section.
     */
    @Click({R.id.predict_include, R.id.first_report_layout, R.id.day_report_layout, R
            .id.first_report_include, R.id.month_report_layout})
    public void viewClicked(View v) {
        dataMap = new HashMap<String, Object>();
        switch (v.getId()) {

            case R.id.first_report_layout:
                // Opening the first section hides both report lists, so only one section is
                // expanded at a time.
                if (include_layout.getVisibility() == View.GONE) {
                    second_list.setVisibility(View.GONE);
                    third_list.setVisibility(View.GONE);
                    include_layout.setVisibility(View.VISIBLE);
                    first_right_img
                            .setImageResource(R.drawable.report_up_arrow_icon);
                } else {
                    include_layout.setVisibility(View.GONE);
                    first_right_img
                            .setImageResource(R.drawable.report_down_arrow_icon);
                }
                break;
            // The two entries send requests without parameters, and their screens are opened from
            // onEvent.
            case R.id.predict_include:
                MobclickAgent.onEvent(activity, "report_click_first_analysis"); // umeng
                // Event
                activity.loadingDialog.show();
                requestIndex = 1;
                activity.app.requestModel.getData(RequestAddress.HEIGHT_PREDICT);
                break;
            case R.id.first_report_include:
                MobclickAgent.onEvent(activity, "report_click_first_report"); // umeng
                activity.loadingDialog.show();
                requestIndex = 2;
                activity.app.requestModel.getData(RequestAddress.GET_FIRST_REPORT);
                break;


            case R.id.day_report_layout:
                // Opening the daily section resets currentPage and points currentList and
                // currentArrowImg at it, then requests page 1 with dailyShownCount + loadPerTime
                // items. The list becomes visible only if the reply has reports. Collapsing just
                // hides the list and resets its arrow.
                if (second_list.getVisibility() == View.GONE) {
                    include_layout.setVisibility(View.GONE);
                    third_list.setVisibility(View.GONE);
                    currentReportType = "daily";
                    currentList = second_list;
                    currentArrowImg = second_right_img;
                    currentPage = 1;
                    requestIndex = 0;
                    activity.loadingDialog.show();
                    dataMap.put("report_type", currentReportType);
                    dataMap.put("current_page", currentPage);
                    dataMap.put("per_page_count", dailyShownCount + loadPerTime);
                    activity.app.requestModel.getData(RequestAddress.GET_REPORT_LIST,
                            dataMap);
                } else {
                    second_list.setVisibility(View.GONE);
                    second_right_img
                            .setImageResource(R.drawable.report_down_arrow_icon);
                }
                break;

            // Same as the daily case, for the monthly list and monthShownCount.
            case R.id.month_report_layout:
                if (third_list.getVisibility() == View.GONE) {
                    include_layout.setVisibility(View.GONE);
                    second_list.setVisibility(View.GONE);
                    currentReportType = "monthly";
                    currentList = third_list;
                    currentArrowImg = third_right_img;
                    currentPage = 1;
                    requestIndex = 0;
                    activity.loadingDialog.show();
                    dataMap.put("report_type", currentReportType);
                    dataMap.put("current_page", currentPage);
                    dataMap.put("per_page_count", monthShownCount + loadPerTime);
                    activity.app.requestModel.getData(RequestAddress.GET_REPORT_LIST,
                            dataMap);
                } else {
                    third_list.setVisibility(View.GONE);
                    third_right_img
                            .setImageResource(R.drawable.report_down_arrow_icon);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adapter over report JSON objects; each row shows the report title and a red dot while
     * read_count is 0.
     */
    class HeighAnalysisAdapter extends BaseAdapter {
        private List<JsonData> list = new ArrayList<JsonData>();

        /**
         * The context argument is ignored; rows are inflated with the activity's inflater.
         */
        public HeighAnalysisAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public JsonData getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, and the ViewHolder stored as the tag saves repeating
            // findViewById.
            if (convertView == null) {
                convertView = activity.inflater.inflate(
                        R.layout.report_item_layout, null);
                holder = new ViewHolder();
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.red_cicle = (TextView) convertView.findViewById(R.id.red_cicle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            JsonData jsonData = getItem(position);
            String content = jsonData.optString("report_title");
            int read_count = ContainUtil.getContainedIntValue(jsonData, "read_count");
            if (read_count == 0) {
                holder.red_cicle.setVisibility(View.VISIBLE);
            } else {
                holder.red_cicle.setVisibility(View.GONE);
            }
            holder.content.setText(content);

            return convertView;
        }

        /**
         * A null list is ignored; otherwise the items are appended and the list is redrawn.
         */
        public void addData(List<JsonData> tempList) {
            if (tempList != null) {
                list.addAll(tempList);
                notifyDataSetChanged();
            }
        }

        public void clearData() {
            list.clear();
            notifyDataSetChanged();
        }

        class ViewHolder {
            TextView content, red_cicle;
        }
    }
}
