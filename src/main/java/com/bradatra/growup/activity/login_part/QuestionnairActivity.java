/*
 * Runs a four-tab questionnaire screen in which each tab holds three category slots, then submits
 * the answers and opens the first-report screen. The questionnaire JSON comes from the jsonData
 * extra or from a GET_QUESTIONNAIRS request. The current category label then picks a parent
 * question, and possibly a child question, out of that response. Option clicks record answers in
 * selectedMap and completion flags in selectedStatuArray, and showNextCategory moves to the next
 * slot once a category is complete. checkIsFinishedBefore re-highlights saved answers whenever a
 * category is shown again, and requestIndex sequences the load, commit, first-report fetch and
 * reload-dialog retries.
 */
package com.bradatra.growup.activity.login_part;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.BaseActivity;
import com.bradatra.growup.utils.ContainUtil;
import com.bradatra.growup.utils.OtherUtil;
import com.bradatra.growup.utils.RequestAddress;

import in.srain.cube.request.FailData;
import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_questionnair)
public class QuestionnairActivity extends BaseActivity {

    @ViewById
    LinearLayout up_question_layout, down_question_layout, instruction_layout, third_part;
    @ViewById
    View divider_line;
    /**
     * Five parent (up_) and five child (down_) answer slots; initView puts them in lists so that
     * option_N always maps to list index N-1.
     */
    @ViewById
    RelativeLayout up_item_1, up_item_2, up_item_3, up_item_4, up_item_5,
            down_item_1, down_item_2, down_item_3, down_item_4, down_item_5;
    /**
     * The normal_/pressed_/text_ groups are the four tab buttons; first_/second_/third_ text and
     * img are the three category slots, which are relabelled on every tab switch.
     */
    @ViewById
    TextView up_text_1, up_text_2, up_text_3, up_text_4, up_text_5,
            down_text_1, down_text_2, down_text_3, down_text_4, down_text_5,
            normal_first, pressed_first, text_first, normal_second, pressed_second, text_second, normal_third, pressed_third, text_third, normal_fourth, pressed_fourth, text_fourth, parent_title, child_title, first_text, second_text, third_text;
    /**
     * triangle_indicator slides under the current category slot; question_guide is an overlay that
     * a tap hides.
     */
    @ViewById
    ImageView up_img_1, up_img_2, up_img_3, up_img_4, up_img_5, down_img_1, down_img_2, down_img_3, down_img_4, down_img_5,
            first_img, second_img, third_img, question_guide, triangle_indicator;
    @ViewById
    Button btn_next;
    /**
     * When non-empty, its "response" object is rendered directly and the initial request is
     * skipped.
     */
    @Extra
    String jsonData;

    /**
     * In each of these lists, index i is the slot for key "option_{i+1}", matching optionArray.
     */
    private ArrayList<RelativeLayout> upItemList = new ArrayList<>();
    private ArrayList<RelativeLayout> downItemList = new ArrayList<>();

    private ArrayList<TextView> upTextList = new ArrayList<>();
    private ArrayList<TextView> downTextList = new ArrayList<>();
    private ArrayList<ImageView> upImgList = new ArrayList<>();
    private ArrayList<ImageView> downImgList = new ArrayList<>();
    /**
     * Category slot image currently highlighted; when it is left, it is set to the finished or
     * unselected icon.
     */
    private ImageView lastSelectedImg;
    /**
     * Label and pressed background of the active tab, kept so a tab switch can restore the
     * previous tab's look.
     */
    private TextView showingText;
    private View showingView;
    /**
     * The questionnaire "response" object; each category's parent and child questions are read
     * from it by key.
     */
    private JsonData responseData;
    /**
     * Label of the category on screen; it starts as categoryArray[0][0], the slot that initView
     * highlights.
     */
    private String currentSelected = "奶";
    /**
     * Category labels as [tab][slot]. They are shown in the slot texts and read back into
     * currentSelected, so each label needs a matching branch in getParentData and getChildData.
     */
    private String[][] categoryArray = {{"奶", "蛋", "肉"}, {"钙", "维D", "锌"}, {"午睡", "夜睡", "起夜"}, {"运动", "心情", "疾病"}};
    /**
     * Same [tab][slot] shape as categoryArray; used for the slot being viewed.
     */
    private int[][] selectedIconArray = {{R.drawable.milk_selected_icon, R.drawable.egg_selected_icon, R.drawable.meat_selected_icon},
            {R.drawable.calsium_selected_icon, R.drawable.vd_selected_icon, R.drawable.zinc_selected_icon},
            {R.drawable.snap_selected_icon, R.drawable.night_sleep_selected_icon, R.drawable.up_selected_icon},
            {R.drawable.sport_selected_icon, R.drawable.mood_selected_icon, R.drawable.sick_selected_icon}};
    /**
     * Used for a slot that is left while still incomplete.
     */
    private int[][] unselectIconArray = {{R.drawable.milk_unselect_icon, R.drawable.egg_unselect_icon, R.drawable.meat_unselect_icon},
            {R.drawable.calcium_unselect_icon, R.drawable.vd_unselect_icon, R.drawable.zinc_unselect_icon},
            {R.drawable.snap_unselect_icon, R.drawable.night_sleep_unselect_icon, R.drawable.up_unselect_icon},
            {R.drawable.sport_unselect_icon, R.drawable.mood_unselect_icon, R.drawable.sick_unselect_icon}};//    注意 ： 当当前category没有点击或者没有完成的时候
    /**
     * Indexed by tabIndex only, so every completed slot in a tab gets that tab's single finished
     * icon; four entries for four tabs.
     */
    private int[] finishIconArray = {R.drawable.finished_1_icon, R.drawable.finished_1_icon, R.drawable.finished_2_icon, R.drawable.finished_3_icon};
    /**
     * tabIndex (0–3) and categoryIndex (0–2) together select the row and column in the label, icon
     * and completion arrays.
     */
    private int tabIndex = 0;
    private int categoryIndex = 0;
    /**
     * Slot last clicked in the current parent or child list, or -1 after a category or tab change;
     * the next click uses it to clear the old highlight.
     */
    private int lastSelectedParentIndex = -1;
    private int lastSelectedChildIndex = -1;
    /**
     * Set only when checkIsFinishedBefore restores a saved answer, which leaves
     * lastSelectedParentIndex at -1; the click handlers clear this view as well so the restored
     * highlight goes away.
     */
    private ImageView lastParentSelectedImg;
    private TextView lastParentSelectedTxt;
    /**
     * Child counterpart of the pair above; addChildView resets it to null for each newly built
     * child list.
     */
    private ImageView lastChildSelectedImg;
    private TextView lastChildSelectedTxt;
    /**
     * question_id of the parent question on screen, used as the selectedMap key; addParentView
     * sets it.
     */
    private String currentQuestionId = "";
    /**
     * Parent option key whose child list the child clicks edit; set by a parent click or by
     * restoring a saved answer.
     */
    private String currentParentOption = "";
    /**
     * Question id → (chosen parent option → chosen child options). This is the source for the
     * submitted answer; selectedStatuArray says which categories are complete.
     */
    private HashMap<String, HashMap<String, ArrayList<String>>> selectedMap = new HashMap<>();
    /**
     * Position i holds "option_{i+1}", so indexOf turns a saved key back into a slot index, e.g.
     * "option_3" gives 2.
     */
    private String[] optionArray = {"option_1", "option_2", "option_3", "option_4", "option_5", "option_6"};
    /**
     * Indexed [tabIndex][categoryIndex]. The shown code writes and reads only columns 0–2 of the
     * four rows, so isAllFinished needs those twelve flags to be true.
     */
    private boolean[][] selectedStatuArray = new boolean[4][12];
    /**
     * Reset to 0 when the 夜睡 parent data is fetched and incremented on every night-sleep parent or
     * child click.
     */
    private int sleepSelectedNumber;
    /**
     * Body of the last commit, kept so the reload dialog can post the same answer again.
     */
    private HashMap<String, Object> dataMap;

    @Override
    public void initView() {
        // Tab 0 starts out as the pressed tab; a tab switch hides showingView and recolours
        // showingText, so these must point at tab 0's views.
        showingView = pressed_first;
        showingText = text_first;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The guide overlay is decoded down-sampled to the screen size; tapping it recycles this
        // bitmap.
        Bitmap bitmap = app.imageProvider.decodeSampledBitmapFromResource(R.drawable.question_guide, dm.widthPixels, dm.heightPixels);
        question_guide.setImageBitmap(bitmap);
        // The order of these adds fixes the slot-to-option mapping, with item_1 at index 0 for
        // option_1.
        upItemList.add(up_item_1);
        upItemList.add(up_item_2);
        upItemList.add(up_item_3);
        upItemList.add(up_item_4);
        upItemList.add(up_item_5);
        downItemList.add(down_item_1);
        downItemList.add(down_item_2);
        downItemList.add(down_item_3);
        downItemList.add(down_item_4);
        downItemList.add(down_item_5);
        upTextList.add(up_text_1);
        upTextList.add(up_text_2);
        upTextList.add(up_text_3);
        upTextList.add(up_text_4);
        upTextList.add(up_text_5);
        downTextList.add(down_text_1);
        downTextList.add(down_text_2);
        downTextList.add(down_text_3);
        downTextList.add(down_text_4);
        downTextList.add(down_text_5);
        upImgList.add(up_img_1);
        upImgList.add(up_img_2);
        upImgList.add(up_img_3);
        upImgList.add(up_img_4);
        upImgList.add(up_img_5);
        downImgList.add(down_img_1);
        downImgList.add(down_img_2);
        downImgList.add(down_img_3);
        downImgList.add(down_img_4);
        downImgList.add(down_img_5);
        // The category slots start with tab 0's labels so that currentSelected, "奶", names the
        // first slot.
        first_text.setText(categoryArray[tabIndex][0]);
        second_text.setText(categoryArray[tabIndex][1]);
        third_text.setText(categoryArray[tabIndex][2]);
        lastSelectedImg = first_img;
        // From 0 to 0 the animation does not slide; it just places the triangle under the first
        // slot.
        moveIndicator(0, 0);
        // requestIndex is still 0 here, so the response handler renders the fetched questionnaire.
        if (TextUtils.isEmpty(jsonData)) {
            loadingDialog.show();
            app.requestModel.getData(RequestAddress.GET_QUESTIONNAIRS);
        } else {
            // With the extra present, the questionnaire is rendered at once without a network
            // round trip or loading dialog.
            responseData = JsonData.create(jsonData).optJson("response");
            addParentView(responseData);
        }
    }

    /**
     * Slides the triangle from one category slot to another. Each slot is a third of the screen,
     * and halfOffset is 1.2 times half a slot.
     */
    private void moveIndicator(int lastIndex, int currentIndex) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        int offset = screenW / 3;
        // Example: a 1080 px wide screen gives offset 360 and halfOffset (180 * 1.2) = 216, so
        // slot 0 sits at x 144, slot 1 at 504 and slot 2 at 864.
        int halfOffset = (int) ((offset / 2) * 1.2f);
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        triangle_indicator.setImageMatrix(matrix);
        Animation animation = new TranslateAnimation((lastIndex + 1) * offset - halfOffset, (currentIndex + 1) * offset - halfOffset, 0, 0);
        // Without fill-after the view would snap back to its start position when the 300 ms
        // animation ends.
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        triangle_indicator.startAnimation(animation);
    }

    /**
     * Records which request is in flight, so the shared response and failure handlers and the
     * retry button know what to do next.
     */
    private int requestIndex;// 0 initView , 1 点击完成按钮, 2 获取首次报告
    /**
     * Every outcome closes the loading dialog first; the branch on requestIndex only runs when
     * ContainUtil.containError reports no error.
     */
    public void onEvent(JsonData jsonData){
        loadingDialog.close();
        if (!ContainUtil.containError(this, jsonData)) {
            if (requestIndex == 0) {
                responseData = jsonData.optJson("response");
                addParentView(responseData);
            }else if (requestIndex == 1) {
                requestIndex = 2;
                loadingDialog.show();
                app.requestModel.getData(RequestAddress.GET_FIRST_REPORT);
            } else if (requestIndex == 2) {
                // The report's raw JSON is passed on as the jsonData extra, and finish() removes
                // this screen so Back does not return to the questionnaire.
                Intent intent = new Intent(this, FirstReportActivity_.class);
                intent.putExtra("jsonData", jsonData.getRawData().toString());
                goToNextActivity(intent);
                finish();
            }
        }
    }
    /**
     * On failure the dialog offers a retry, which reissues whichever request requestIndex names.
     */
    public void onEvent(FailData failData){
        loadingDialog.close();
        showReloadDialog();
    }

    @Override
    protected void onResume() {
        // Umeng session tracking is paired with the onPause call below.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Builds the parent question for currentSelected. The child section stays hidden until a
     * chosen option turns out to have a child question, or, for 夜睡, during rendering.
     */
    private void addParentView(JsonData responseData) {
        child_title.setVisibility(View.GONE);
        divider_line.setVisibility(View.GONE);
        down_question_layout.setVisibility(View.GONE);
        // getParentData also hides instruction_layout, and for 夜睡 it resets sleepSelectedNumber.
        final JsonData jsonData = getParentData(responseData, currentSelected);
        String question = jsonData.optString("question");
        parent_title.setText(question);
        currentQuestionId = jsonData.optString("question_id");
        // Options are looked up as option_1 to option_6, and a non-empty option_i goes into slot
        // i-1.
        for (int i = 1; i <= 6; i++) {
            final String parentOptionKey = "option_" + i;
            String option = jsonData.optString(parentOptionKey);
            if (!TextUtils.isEmpty(option)) {
                final RelativeLayout item = upItemList.get(i - 1);
                item.setVisibility(View.VISIBLE);
                final TextView contentView = upTextList.get(i - 1);
                final ImageView bgImg = upImgList.get(i - 1);
                contentView.setText(option);
                // Slots are reused across categories, so each shown slot is reset to the
                // unselected look before it is wired.
                bgImg.setImageResource(R.drawable.white_unselected_circle_icon);
                contentView.setTextColor(getResources().getColor(R.color.gray_description));
                // The listener captures index, parentOptionKey, bgImg and contentView per slot,
                // because the loop variable cannot be used inside it.
                final int index = i - 1;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //置反上一个被选择的item
                        if (lastSelectedParentIndex != -1) {
                            upImgList.get(lastSelectedParentIndex).setImageResource(R.drawable.white_unselected_circle_icon);
                            upTextList.get(lastSelectedParentIndex).setTextColor(getResources().getColor(R.color.gray_description));
                        }
                        // Clears the highlight that checkIsFinishedBefore restored, which
                        // lastSelectedParentIndex does not track.
                        if (lastParentSelectedImg != null) {
                            lastParentSelectedImg.setImageResource(R.drawable.white_unselected_circle_icon);
                            lastParentSelectedTxt.setTextColor(getResources().getColor(R.color.gray_description));
                        }
                        lastSelectedParentIndex = index;
                        bgImg.setImageResource(R.drawable.blue_selected_circle_icon);
                        contentView.setTextColor(getResources().getColor(R.color.white));
                        // Replacing the whole entry means a new parent choice drops any child
                        // answers saved under the earlier parent option.
                        selectedMap.remove(currentQuestionId);
                        HashMap<String, ArrayList<String>> parentMap = new HashMap<>();
                        currentParentOption = parentOptionKey;
                        parentMap.put(parentOptionKey, new ArrayList<String>());
                        selectedMap.put(currentQuestionId, parentMap);
                        // Not complete until a leaf answer or its child answer marks it again.
                        selectedStatuArray[tabIndex][categoryIndex] = false;
                        // Night sleep counts as done once both its answers exist: the parent
                        // (sleep_hours) and the child (in_sleep_time), in either order.
                        if ("夜睡".equals(currentSelected)) {
                            ++sleepSelectedNumber;
                            if (selectedMap.containsKey("sleep_hours") && selectedMap.containsKey("in_sleep_time")) {
                                selectedStatuArray[tabIndex][categoryIndex] = true;
                                showNextCategory();
                            }
                        } else {
                            // This key is the same string as parentOptionKey; the child check
                            // decides whether the category is complete now or waits for a child
                            // answer.
                            checkChild(jsonData, "option_" + (index + 1));
                        }
                    }
                });
                // For 夜睡, the child check runs for each shown option while rendering, so the
                // in_sleep_time child question can appear before any click; the last shown
                // option's result decides the child section's state.
                if ("夜睡".equals(currentSelected)) {
                    checkChild(jsonData, "option_" + i);
                }
            } else {
                // The guard matters for option_6, which has no sixth slot to hide.
                if (i - 1 < upItemList.size()) {
                    upItemList.get(i - 1).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Looks up key, an "option_N" string, in the parent question's "has_child" object. If present
     * it shows and builds the child question; if absent the parent answer is a leaf and the
     * category is complete.
     */
    private void checkChild(final JsonData jsonData, String key) {
        JsonData childData = jsonData.optJson("has_child");
        final boolean hasChild = childData.has(key);
        if (hasChild) {
            child_title.setVisibility(View.VISIBLE);
            divider_line.setVisibility(View.VISIBLE);
            down_question_layout.setVisibility(View.VISIBLE);
            // The child question comes from the full response by category label, not from the
            // clicked option, so every option listed in has_child leads to the same child
            // question.
            addChildView(getChildData(responseData, currentSelected));
        } else {
            child_title.setVisibility(View.GONE);
            divider_line.setVisibility(View.GONE);
            down_question_layout.setVisibility(View.GONE);
            // A leaf answer marks the category complete at once.
            selectedStatuArray[tabIndex][categoryIndex] = true;
            // Picking a leaf answer completes the category. The last category (疾病) does not
            // auto-advance; it only unlocks the next button once all categories are complete.
            if (!"疾病".equals(currentSelected)) {
                showNextCategory();
            } else {
                // 需要先做完所有的选择才能进入下一页
                if (isAllFinished()) {
                    //点击，进入下一页
                    btn_next.setBackgroundResource(R.drawable.btn_blue_drawable);
                    btn_next.setClickable(true);
                    btn_next.setEnabled(true);
                }
            }
        }
    }

    /**
     * Builds up to five child option slots for the given child question. Clicks either replace the
     * single answer or toggle entries in a check-box list under the current parent option.
     */
    private void addChildView(JsonData jsonData) {
        // Forgets a restored highlight from an earlier child list; checkIsFinishedBefore sets it
        // again after this call when it restores answers.
        lastChildSelectedImg = null;
        String question = jsonData.optString("question");
        child_title.setText(question);
        for (int i = 1; i <= 6; i++) {
            final String childOption = "option_" + i;
            String option = jsonData.optString(childOption);
            if (!TextUtils.isEmpty(option)) {
                final RelativeLayout item = downItemList.get(i - 1);
                item.setVisibility(View.VISIBLE);
                final TextView contentView = downTextList.get(i - 1);
                final ImageView bgImg = downImgList.get(i - 1);
                contentView.setText(option);
                bgImg.setImageResource(R.drawable.white_unselected_circle_icon);
                contentView.setTextColor(getResources().getColor(R.color.gray_description));
                // is_check_box equal to 0 means only one child option may be chosen.
                final boolean singleSelection = jsonData.optInt("is_check_box") == 0;
                final int index = i - 1;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Single choice: clear both the last clicked slot and any restored
                        // highlight before marking the new one.
                        if (singleSelection) {
                            //置反上一个被选择的item
                            if (lastSelectedChildIndex != -1) {
                                downImgList.get(lastSelectedChildIndex).setImageResource(R.drawable.white_unselected_circle_icon);
                                downTextList.get(lastSelectedChildIndex).setTextColor(getResources().getColor(R.color.gray_description));
                            }
                            if (lastChildSelectedImg != null) {
                                lastChildSelectedImg.setImageResource(R.drawable.white_unselected_circle_icon);
                                lastChildSelectedTxt.setTextColor(getResources().getColor(R.color.gray_description));
                            }
                        } else {
                            // Check-box mode: clicking an option already in the list deselects it.
                            // For example, "option_3" maps through optionArray to slot 2, which is
                            // unhighlighted and removed from the list.
                            HashMap<String, ArrayList<String>> parentOptionMap = selectedMap.get(currentQuestionId);
                            ArrayList<String> childOptionList = parentOptionMap.get(currentParentOption);
                            if (childOptionList != null && childOptionList.contains(childOption)) {
                                ArrayList<String> optionList = new ArrayList<>();
                                Collections.addAll(optionList, optionArray);
                                int index = optionList.indexOf(childOption);
                                downImgList.get(index).setImageResource(R.drawable.white_unselected_circle_icon);
                                downTextList.get(index).setTextColor(getResources().getColor(R.color.gray_description));
                                childOptionList.remove(childOption);
                                // Returning here skips the completion step below, so deselecting
                                // leaves the category's completion flag as it was.
                                return;
                            }
                        }
                        lastSelectedChildIndex = index;
                        bgImg.setImageResource(R.drawable.blue_selected_circle_icon);
                        contentView.setTextColor(getResources().getColor(R.color.white));
                        // Under the sleep_hours parent question, the child answer is stored as its
                        // own question, in_sleep_time, with the chosen option as its only key.
                        // This is what the 夜睡 completion check looks for.
                        if ("sleep_hours".equals(currentQuestionId)) {
                            HashMap<String, ArrayList<String>> parentMap = new HashMap<>();
                            parentMap.put(childOption, new ArrayList<String>());
                            selectedMap.put("in_sleep_time", parentMap);
                        } else {
                            HashMap<String, ArrayList<String>> parentOptionMap = selectedMap.get(currentQuestionId);
                            // If no parent option has been recorded for this question, the child
                            // click changes only the highlight.
                            if (parentOptionMap != null) {
                                ArrayList<String> childOptionList = parentOptionMap.get(currentParentOption);
                                if (childOptionList != null) {
                                    // Single choice keeps exactly one child option; a check box
                                    // appends, and the contains test keeps a repeated click from
                                    // adding the same option twice.
                                    if (singleSelection) {
                                        childOptionList.clear();
                                        childOptionList.add(childOption);
                                    } else {//check box
                                        if (!childOptionList.contains(childOption)) {//防止重复添加同一条目
                                            childOptionList.add(childOption);
                                        }
                                    }
                                }
                            }
                        }
                        // Night sleep completes only when both sleep_hours and in_sleep_time have
                        // entries in selectedMap.
                        if ("夜睡".equals(currentSelected)) {
                            ++sleepSelectedNumber;
                            if (selectedMap.containsKey("sleep_hours") && selectedMap.containsKey("in_sleep_time")) {
                                selectedStatuArray[tabIndex][categoryIndex] = true;
                                showNextCategory();
                            }
                        } else {
                            // For every other category, a child answer completes it, with the same
                            // advance-or-enable rule as a leaf answer in checkChild.
                            selectedStatuArray[tabIndex][categoryIndex] = true;
                            if (!"疾病".equals(currentSelected)) {
                                showNextCategory();
                            } else {
                                // 需要先做完所有的选择才能进入下一页
                                if (isAllFinished()) {
                                    //点击，进入下一页
                                    btn_next.setBackgroundResource(R.drawable.btn_blue_drawable);
                                    btn_next.setClickable(true);
                                    btn_next.setEnabled(true);
                                }
                            }
                        }
                    }
                });
            } else {
                if (i - 1 < downItemList.size()) {
                    downItemList.get(i - 1).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds a round option cell: a circular TextView sized from R.dimen.size_150 through
     * OtherUtil, with text split by checkText, wrapped in a horizontal LinearLayout.
     */
    private View getItemView(String itemContent) {
        TextView textView = new TextView(this);
        int size = (int) OtherUtil.convertDimensionInDifferentDevice(this, getResources().getDimension(R.dimen.size_150));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        textView.setBackgroundResource(R.drawable.white_unselected_circle_icon);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.gray_description));
        textView.setText(checkText(itemContent));
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams outerParams = new LinearLayout.LayoutParams(0, size);
        linearLayout.addView(textView, params);
        outerParams.weight = 1;
        outerParams.gravity = Gravity.CENTER;
        return linearLayout;
    }

    /**
     * Maps a category label to its parent question key in the response. A label with no branch
     * gives null, and every call hides instruction_layout.
     */
    private JsonData getParentData(JsonData jsonData, String currentSelected) {
        JsonData parentData = null;
        instruction_layout.setVisibility(View.GONE);
        if ("奶".equals(currentSelected)) {
            parentData = jsonData.optJson("milk_1");
        } else if ("蛋".equals(currentSelected)) {
            parentData = jsonData.optJson("egg_1");
        } else if ("肉".equals(currentSelected)) {
            parentData = jsonData.optJson("meet_1");
        } else if ("钙".equals(currentSelected)) {
            parentData = jsonData.optJson("calcum_1");
        } else if ("维D".equals(currentSelected)) {
            parentData = jsonData.optJson("vatamin_1");
        } else if ("锌".equals(currentSelected)) {
            parentData = jsonData.optJson("zn_1");
        } else if ("运动".equals(currentSelected)) {
            parentData = jsonData.optJson("sports_1");
        } else if ("心情".equals(currentSelected)) {
            parentData = jsonData.optJson("mood");
        } else if ("疾病".equals(currentSelected)) {
            parentData = jsonData.optJson("sick_1");
        } else if ("午睡".equals(currentSelected)) {
            parentData = jsonData.optJson("nap");
        } else if ("夜睡".equals(currentSelected)) {
            // Entering night sleep restarts this count, which the night-sleep parent and child
            // clicks increment.
            sleepSelectedNumber = 0;//利用该字段作为子选择之和
            parentData = jsonData.optJson("sleep_hours");
        } else if ("起夜".equals(currentSelected)) {
            parentData = jsonData.optJson("get_up_in_night");
        }
        return parentData;
    }

    /**
     * Maps a category label to its child question key; 心情, 午睡 and 起夜 have no branch and give null.
     * instruction_layout is shown only for 肉's child question.
     */
    private JsonData getChildData(JsonData jsonData, String currentSelected) {
        JsonData childData = null;
        instruction_layout.setVisibility(View.GONE);
        if ("奶".equals(currentSelected)) {
            childData = jsonData.optJson("milk_2");
        } else if ("蛋".equals(currentSelected)) {
            childData = jsonData.optJson("egg_2");
        } else if ("肉".equals(currentSelected)) {
            instruction_layout.setVisibility(View.VISIBLE);
            childData = jsonData.optJson("meet_2");
        } else if ("钙".equals(currentSelected)) {
            childData = jsonData.optJson("calcum_2");
        } else if ("维D".equals(currentSelected)) {
            childData = jsonData.optJson("vatamin_2");
        } else if ("锌".equals(currentSelected)) {
            childData = jsonData.optJson("zn_2");
        } else if ("运动".equals(currentSelected)) {
            childData = jsonData.optJson("sports_2");
        } else if ("疾病".equals(currentSelected)) {
            childData = jsonData.optJson("sick_2");
        } else if ("夜睡".equals(currentSelected)) {
            childData = jsonData.optJson("in_sleep_time");
        }
        return childData;
    }

    /**
     * Splits text longer than two characters into two lines, with the extra character of an odd
     * length on the top line. For example, 5 characters split 3/2 and 4 characters split 2/2; 1 or
     * 2 characters stay on one line.
     */
    private String checkText(String content) {
        Log.d("dure", "content length == " + content.length());
        if (content.length() > 2) {
            int spliteIndex;
            if (content.length() % 2 == 0) {
                spliteIndex = content.length() / 2;
            } else {
                spliteIndex = content.length() / 2 + 1;
            }
            String upText = content.substring(0, spliteIndex);
            String downText = content.substring(spliteIndex);
            content = upText + "\n" + downText;
        }
        return content;
    }

    /**
     * Serializes selectedMap into a JSON object string. Each question id maps to an array of the
     * parent option array followed by the child options array, e.g.
     * {"q":[["option_2"],["option_1","option_3"]]}.
     */
    private String getAllQuestionsTogether(HashMap<String, HashMap<String, ArrayList<String>>> selectedMap) {
        String answer = "{";
        int i = 0, size = selectedMap.size();
        // HashMap iteration order decides the order of question ids in the string.
        for (String question_id : selectedMap.keySet()) {
            answer += "\"" + question_id + "\":[";
            HashMap<String, ArrayList<String>> parentMap = selectedMap.get(question_id);
            // Only an entry with exactly one parent option writes its arrays; any other size
            // leaves the question as an empty array.
            if (parentMap.size() == 1) {
                for (String parentOption : parentMap.keySet()) {
                    answer += "[\"" + parentOption + "\"],";
                    answer += listToString(parentMap.get(parentOption));
                }
            }
            answer += "]";
            // i counts the entries written so far, so the comma goes after every entry except the
            // last of size.
            if (i < size - 1) {
                answer += ",";
            }
            ++i;
        }
        answer += "}";
        Log.d("dure", "answer = " + answer);
        return answer;
    }

    /**
     * Writes each value quoted and comma-separated inside brackets; an empty list gives "[]", so a
     * leaf answer serializes as [["option_2"],[]].
     */
    private String listToString(List<String> list) {
        String values = "[";
        int i = 0;
        for (String value : list) {
            values += "\"" + value + "\"";
            if (i < list.size() - 1) {
                values += ",";
            }
            ++i;
        }
        values += "]";
        return values;
    }

    /**
     * AndroidAnnotations runs this on the UI thread 100 ms after the call, so the click's
     * highlight shows briefly before the view moves on.
     */
    @UiThread(delay = 100)
    public void showNextCategory() {
        // The button unlocks only when all 12 categories are complete: a leaf answer, a parent
        // answer with its child answer, or for night sleep both sleep_hours and in_sleep_time. A
        // parent answer still waiting for its child answer does not count.
        if (isAllFinished()) {
            //点击，进入下一页
            btn_next.setBackgroundResource(R.drawable.btn_blue_drawable);
            btn_next.setClickable(true);
            btn_next.setEnabled(true);
        } else {
            //不做示，需要先做完所有的选择
            lastSelectedParentIndex = -1;
            lastSelectedChildIndex = -1;
            // Called only after the current category was marked complete, so its slot gets the
            // tab's finished icon.
            lastSelectedImg.setImageResource(finishIconArray[tabIndex]);// 完成完成 finish自己
            // After the third slot, the next tab's button is clicked in code. That call renders
            // the new tab's first category itself, and the steps below render it once more with
            // categoryIndex 0.
            if (categoryIndex == 2) {
                // The final slot of the final tab has nowhere to advance to.
                if (tabIndex == 3) {// 最后一个tab，没有下一个tab
                    return;
                } else if (tabIndex == 0) {
                    viewClicked(normal_second);
                } else if (tabIndex == 1) {
                    viewClicked(normal_third);
                } else if (tabIndex == 2) {
                    viewClicked(normal_fourth);
                }
                categoryIndex = 0;
            } else {
                // Within a tab, the triangle slides one slot right before the index moves.
                moveIndicator(categoryIndex, categoryIndex+1);
                ++categoryIndex;
            }
            if (categoryIndex == 0) {
                first_img.setImageResource(selectedIconArray[tabIndex][categoryIndex]);
                lastSelectedImg = first_img;
                currentSelected = first_text.getText().toString();
            } else if (categoryIndex == 1) {
                second_img.setImageResource(selectedIconArray[tabIndex][categoryIndex]);
                lastSelectedImg = second_img;
                currentSelected = second_text.getText().toString();
            } else if (categoryIndex == 2) {
                third_img.setImageResource(selectedIconArray[tabIndex][categoryIndex]);
                lastSelectedImg = third_img;
                currentSelected = third_text.getText().toString();
            }
            // addParentView must run first, because checkIsFinishedBefore reads the
            // currentQuestionId it sets.
            addParentView(responseData);
            checkIsFinishedBefore();
        }
    }

    /**
     * Checks slots 0–2 of each of the four rows; flags start false, so this is true only after all
     * twelve categories have been completed.
     */
    private boolean isAllFinished() {
        for (boolean[] tab : selectedStatuArray) {
            if (!tab[0] || !tab[1] || !tab[2]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reuses the confirm dialog layout as a network-failure prompt whose retry button reissues the
     * failed request.
     */
    private void showReloadDialog() {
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
        // The confirm button is hidden, and the login button is relabelled as the retry action
        // next to cancel.
        confirmBtn.setVisibility(View.GONE);
        bigText.setText("网络加载失败");
        smallText.setText("请重试");
        loginBtn.setText("重试");
        final Dialog dialog = new Dialog(this, R.style.dialog);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling issues nothing new, and the loading dialog was already closed by the
                // failure handler.
                dialog.cancel();
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Retry follows requestIndex: the questionnaire load, the commit with the saved
                // dataMap, or the first-report fetch.
                if (requestIndex == 0) {
                    loadingDialog.show();
                    app.requestModel.getData(RequestAddress.GET_QUESTIONNAIRS);
                } else if (requestIndex == 1) {
                    loadingDialog.show();
                    app.requestModel.postData(RequestAddress.COMMIT_QUESTIONNAIRE, dataMap);
                } else if (requestIndex == 2) {
                    loadingDialog.show();
                    app.requestModel.getData(RequestAddress.GET_FIRST_REPORT);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Handles category slot taps, tab switches, the next button and dismissal of the guide
     * overlay; showNextCategory also calls it with tab buttons to move to the next tab.
     */
    @Click({R.id.normal_first, R.id.normal_second, R.id.normal_third, R.id.normal_fourth,
            R.id.first_img, R.id.second_img, R.id.third_img, R.id.btn_next, R.id.question_guide})
    public void viewClicked(View view) {
        switch (view.getId()) {
            // Slot taps move the triangle, reset the clicked indices and give the slot being left
            // its finished or unselected icon. They then highlight the tapped slot, render its
            // question and restore saved answers. A tap on the current slot re-renders it.
            case R.id.first_img:
                moveIndicator(categoryIndex, 0);
                lastSelectedParentIndex = -1;
                lastSelectedChildIndex = -1;
                // categoryIndex still names the slot being left at this point, so the status check
                // applies to that slot.
                if (!selectedStatuArray[tabIndex][categoryIndex]) {
                    lastSelectedImg.setImageResource(unselectIconArray[tabIndex][categoryIndex]);
                } else {
                    lastSelectedImg.setImageResource(finishIconArray[tabIndex]);// 完成完成 finish自己
                }
                categoryIndex = 0;
                first_img.setImageResource(selectedIconArray[tabIndex][categoryIndex]);
                lastSelectedImg = first_img;
                currentSelected = first_text.getText().toString();
                addParentView(responseData);
                checkIsFinishedBefore();
                break;
            case R.id.second_img:
                moveIndicator(categoryIndex, 1);
                lastSelectedParentIndex = -1;
                lastSelectedChildIndex = -1;
                if (!selectedStatuArray[tabIndex][categoryIndex]) {
                    lastSelectedImg.setImageResource(unselectIconArray[tabIndex][categoryIndex]);
                } else {
                    lastSelectedImg.setImageResource(finishIconArray[tabIndex]);// 完成完成 finish自己
                }
                categoryIndex = 1;
                second_img.setImageResource(selectedIconArray[tabIndex][categoryIndex]);
                lastSelectedImg = second_img;
                currentSelected = second_text.getText().toString();
                addParentView(responseData);
                checkIsFinishedBefore();
                break;
            case R.id.third_img:
                moveIndicator(categoryIndex, 2);
                lastSelectedParentIndex = -1;
                lastSelectedChildIndex = -1;
                if (!selectedStatuArray[tabIndex][categoryIndex]) {
                    lastSelectedImg.setImageResource(unselectIconArray[tabIndex][categoryIndex]);
                } else {
                    lastSelectedImg.setImageResource(finishIconArray[tabIndex]);// 完成完成 finish自己
                }
                categoryIndex = 2;
                third_img.setImageResource(selectedIconArray[tabIndex][categoryIndex]);
                lastSelectedImg = third_img;
                currentSelected = third_text.getText().toString();
                addParentView(responseData);
                checkIsFinishedBefore();
                break;
            // Tab switches run only when the tab changes; they relabel the three slots for the new
            // row and open its first category.
            case R.id.normal_first:
                if (tabIndex != 0) {
                    tabIndex = 0;
                    categoryIndex = 0;
                    lastSelectedParentIndex = -1;
                    lastSelectedChildIndex = -1;
                    // The old tab's pressed background is hidden and its label turns white, and
                    // the new tab takes the pressed look.
                    showingView.setVisibility(View.INVISIBLE);
                    pressed_first.setVisibility(View.VISIBLE);
                    showingView = pressed_first;
                    showingText.setTextColor(getResources().getColor(R.color.white));
                    text_first.setTextColor(getResources().getColor(R.color.blue_title));
                    showingText = text_first;
                    first_text.setText(categoryArray[tabIndex][0]);
                    second_text.setText(categoryArray[tabIndex][1]);
                    third_text.setText(categoryArray[tabIndex][2]);
                    // The first slot always gets the selected icon because it becomes current;
                    // slots 1 and 2 show finished or unselected icons by their flags.
                    first_img.setImageResource(selectedIconArray[tabIndex][0]);//左侧底部的图标 自己
                    if (!selectedStatuArray[tabIndex][1]) {
                        second_img.setImageResource(unselectIconArray[tabIndex][1]);
                    } else {
                        second_img.setImageResource(finishIconArray[tabIndex]);// 完成完成
                    }
                    if (!selectedStatuArray[tabIndex][2]) {
                        third_img.setImageResource(unselectIconArray[tabIndex][2]);
                    } else {
                        third_img.setImageResource(finishIconArray[tabIndex]);// 完成完成
                    }
                    // categoryIndex was already set to 0 above, so this call only places the
                    // triangle under the first slot, without sliding.
                    moveIndicator(categoryIndex, 0);
                    categoryIndex = 0;
                    first_img.setImageResource(selectedIconArray[tabIndex][categoryIndex]);
                    lastSelectedImg = first_img;
                    currentSelected = first_text.getText().toString();
                    addParentView(responseData);
                    checkIsFinishedBefore();
                }
                break;
            // Same steps as the first tab, for row 1 of the label, icon and completion arrays.
            case R.id.normal_second:
                if (tabIndex != 1) {
                    tabIndex = 1;
                    categoryIndex = 0;
                    lastSelectedParentIndex = -1;
                    lastSelectedChildIndex = -1;
                    showingView.setVisibility(View.INVISIBLE);
                    pressed_second.setVisibility(View.VISIBLE);
                    showingView = pressed_second;
                    showingText.setTextColor(getResources().getColor(R.color.white));
                    text_second.setTextColor(getResources().getColor(R.color.blue_title));
                    showingText = text_second;
                    first_text.setText(categoryArray[tabIndex][0]);
                    second_text.setText(categoryArray[tabIndex][1]);
                    third_text.setText(categoryArray[tabIndex][2]);
                    first_img.setImageResource(selectedIconArray[tabIndex][0]);
                    if (!selectedStatuArray[tabIndex][1]) {
                        second_img.setImageResource(unselectIconArray[tabIndex][1]);
                    } else {
                        second_img.setImageResource(finishIconArray[tabIndex]);// 完成完成
                    }
                    if (!selectedStatuArray[tabIndex][2]) {
                        third_img.setImageResource(unselectIconArray[tabIndex][2]);
                    } else {
                        third_img.setImageResource(finishIconArray[tabIndex]);// 完成完成
                    }
                    moveIndicator(categoryIndex, 0);
                    categoryIndex = 0;
                    first_img.setImageResource(selectedIconArray[tabIndex][categoryIndex]);
                    lastSelectedImg = first_img;
                    currentSelected = first_text.getText().toString();
                    addParentView(responseData);
                    checkIsFinishedBefore();
                }
                break;
            // Same steps as the first tab, for row 2.
            case R.id.normal_third:
                if (tabIndex != 2) {
                    tabIndex = 2;
                    categoryIndex = 0;
                    lastSelectedParentIndex = -1;
                    lastSelectedChildIndex = -1;
                    showingView.setVisibility(View.INVISIBLE);
                    pressed_third.setVisibility(View.VISIBLE);
                    showingView = pressed_third;
                    showingText.setTextColor(getResources().getColor(R.color.white));
                    text_third.setTextColor(getResources().getColor(R.color.blue_title));
                    showingText = text_third;
                    first_text.setText(categoryArray[tabIndex][0]);
                    second_text.setText(categoryArray[tabIndex][1]);
                    third_text.setText(categoryArray[tabIndex][2]);
                    first_img.setImageResource(selectedIconArray[tabIndex][0]);
                    if (!selectedStatuArray[tabIndex][1]) {
                        second_img.setImageResource(unselectIconArray[tabIndex][1]);
                    } else {
                        second_img.setImageResource(finishIconArray[tabIndex]);// 完成完成
                    }
                    if (!selectedStatuArray[tabIndex][2]) {
                        third_img.setImageResource(unselectIconArray[tabIndex][2]);
                    } else {
                        third_img.setImageResource(finishIconArray[tabIndex]);// 完成完成
                    }
                    moveIndicator(categoryIndex, 0);
                    categoryIndex = 0;
                    first_img.setImageResource(selectedIconArray[tabIndex][categoryIndex]);
                    lastSelectedImg = first_img;
                    currentSelected = first_text.getText().toString();
                    addParentView(responseData);
                    checkIsFinishedBefore();
                }
                break;
            // Same steps as the first tab, for row 3, the last tab.
            case R.id.normal_fourth:
                if (tabIndex != 3) {
                    tabIndex = 3;
                    categoryIndex = 0;
                    lastSelectedParentIndex = -1;
                    lastSelectedChildIndex = -1;
                    showingView.setVisibility(View.INVISIBLE);
                    pressed_fourth.setVisibility(View.VISIBLE);
                    showingView = pressed_fourth;
                    showingText.setTextColor(getResources().getColor(R.color.white));
                    text_fourth.setTextColor(getResources().getColor(R.color.blue_title));
                    showingText = text_fourth;
                    first_text.setText(categoryArray[tabIndex][0]);
                    second_text.setText(categoryArray[tabIndex][1]);
                    third_text.setText(categoryArray[tabIndex][2]);
                    first_img.setImageResource(selectedIconArray[tabIndex][0]);
                    if (!selectedStatuArray[tabIndex][1]) {
                        second_img.setImageResource(unselectIconArray[tabIndex][1]);
                    } else {
                        second_img.setImageResource(finishIconArray[tabIndex]);// 完成完成
                    }
                    if (!selectedStatuArray[tabIndex][2]) {
                        third_img.setImageResource(unselectIconArray[tabIndex][2]);
                    } else {
                        third_img.setImageResource(finishIconArray[tabIndex]);// 完成完成
                    }
                    moveIndicator(categoryIndex, 0);
                    categoryIndex = 0;
                    first_img.setImageResource(selectedIconArray[tabIndex][categoryIndex]);
                    lastSelectedImg = first_img;
                    currentSelected = first_text.getText().toString();
                    addParentView(responseData);
                    checkIsFinishedBefore();
                }
                break;
            // The Umeng event is logged, then the answers are serialized and posted with the
            // account fields held by the app object.
            case R.id.btn_next:
                MobclickAgent.onEvent(this, "regist_click_finish_questionnair");
                loadingDialog.show();
                String answer = getAllQuestionsTogether(selectedMap);
                // The body is kept in a field so the reload dialog's retry can post the same data.
                dataMap = new HashMap<>();
                dataMap.put("answer", answer);
                dataMap.put("actor_id", app.actor_id);
                dataMap.put("access_token", app.access_token);
                dataMap.put("user_agent", app.user_agent);
                dataMap.put("version", app.version);
                // requestIndex is set before posting, so the reply is handled as a commit and
                // leads to the first-report request.
                requestIndex = 1;
                app.requestModel.postData(RequestAddress.COMMIT_QUESTIONNAIRE, dataMap);
                break;
            // The overlay was filled with setImageBitmap in initView, so its drawable is a
            // BitmapDrawable. It is recycled after being hidden, so the overlay must not be shown
            // again.
            case R.id.question_guide:
                question_guide.setVisibility(View.GONE);
                BitmapDrawable drawable = (BitmapDrawable) question_guide.getDrawable();
                Bitmap bitmap = drawable.getBitmap();
                bitmap.recycle();
                break;
        }
    }

    /**
     * Re-highlights the saved parent answer of the current question and, when that option has a
     * child question, rebuilds it and re-highlights the saved child options.
     */
    private void checkIsFinishedBefore() {
        // Fetching the parent data again also hides instruction_layout, and for 夜睡 it resets
        // sleepSelectedNumber.
        JsonData parentData = getParentData(responseData, currentSelected);
        // No entry means the question was never answered, and the freshly rendered unselected
        // slots stay as they are.
        HashMap<String, ArrayList<String>> parentMap = selectedMap.get(currentQuestionId);
        ArrayList<String> optionList = new ArrayList<>();
        Collections.addAll(optionList, optionArray);
        if (parentMap != null) {
            // The click handlers always store exactly one parent option per question, so this loop
            // restores at most one.
            for (String key : parentMap.keySet()) {
                int parentSelectedIndex = optionList.indexOf(key);
                if (parentSelectedIndex != -1) {
                    // The restored views are recorded as lastParentSelected so that the next
                    // parent click can unhighlight them.
                    lastParentSelectedImg = upImgList.get(parentSelectedIndex);
                    lastParentSelectedTxt = upTextList.get(parentSelectedIndex);
                    // Restoring the parent option also directs later child clicks to its child
                    // list.
                    currentParentOption = key;
                    upImgList.get(parentSelectedIndex).setImageResource(R.drawable.blue_selected_circle_icon);
                    upTextList.get(parentSelectedIndex).setTextColor(getResources().getColor(R.color.white));
                    JsonData childData = parentData.optJson("has_child");
                    // As in checkChild, only the restored option's key decides whether its child
                    // question shows.
                    boolean hasChild = childData.has(key);
                    if (hasChild) {
                        child_title.setVisibility(View.VISIBLE);
                        divider_line.setVisibility(View.VISIBLE);
                        down_question_layout.setVisibility(View.VISIBLE);
                        // addChildView resets every child slot and nulls lastChildSelectedImg, so
                        // the saved child highlights are applied afterwards.
                        addChildView(getChildData(responseData, currentSelected));
                        ArrayList<String> childOptionList = parentMap.get(key);
                        // Each saved child option is highlighted, and the last one becomes the
                        // highlight that a single-choice click clears.
                        for (String childKey : childOptionList) {
                            int childSelectedIndex = optionList.indexOf(childKey);
                            lastChildSelectedImg = downImgList.get(childSelectedIndex);
                            lastChildSelectedTxt = downTextList.get(childSelectedIndex);
                            downImgList.get(childSelectedIndex).setImageResource(R.drawable.blue_selected_circle_icon);
                            downTextList.get(childSelectedIndex).setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                }
            }
        }
    }
}
