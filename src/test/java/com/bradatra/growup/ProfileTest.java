/*
 * Walks the profile flow and the reports that follow it: the three profile steps with the toast
 * for each empty field, the height analysis screen, retry after a failed profile submit, the
 * questionnaire's parent and child questions, and the first report with its lists and growth
 * chart. Each test creates its own server user. loggedIn() stores the login and runs the splash so
 * that the server's user info picks the first screen. Screens are brought up by open(), which
 * keeps a single controller in front and stops the previous one. walk() turns short tap codes into
 * option ids through the UP and DOWN tables.
 */
package com.bradatra.growup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatra.growup.activity.TabHostActivity_;
import com.bradatra.growup.activity.login_part.CompleteInfoFirstActivity_;
import com.bradatra.growup.activity.login_part.CompleteInfoSecondActivity_;
import com.bradatra.growup.activity.login_part.CompleteInfoThirdActivity_;
import com.bradatra.growup.activity.login_part.FirstReportActivity_;
import com.bradatra.growup.activity.login_part.HeightPredictActivity_;
import com.bradatra.growup.activity.login_part.QuestionnairActivity_;
import com.bradatra.growup.activity.login_part.StartActivity_;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterDataSet;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import growupserver.ProfileRoutes;
import growupserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends Host {

	/**
	 * The single screen in front. open() pauses and stops it before the next one is built.
	 */
	private ActivityController<? extends Activity> front;

	@Test
	public void profileStepsSendTheProfileAndOpenTheHeightAnalysis() throws Exception {
		// A user without a profile starts at the first profile step.
		Store.User user = server.store.create("13900000041", "secret1", "profile");
		Activity c1 = open(loggedIn(user));
		assertEquals(CompleteInfoFirstActivity_.class, c1.getClass());
		click(c1, R.id.btn_next_step, "请选择孩子出生日期");
		// Confirming the picker without moving it gives a birthday outside 1–15 years. That is
		// refused with a toast, and the field stays empty.
		pick(c1, -1);
		assertEquals("我们只管理1-15岁的宝宝", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(c1, R.id.input_child_birthday));
		// Year item 8 with the other wheels untouched gives January 1 of the year seven years
		// back.
		pick(c1, 8);
		assertEquals((LocalDate.now().getYear() - 7) + "-01-01", text(c1, R.id.input_child_birthday));
		// Each empty field is refused with its own toast, in the order the step checks them,
		// before the next one is filled.
		click(c1, R.id.btn_next_step, "请输入孩子出生身高");
		type(c1, R.id.input_child_height, "49");
		click(c1, R.id.btn_next_step, "请输入孩子出生孕周");
		type(c1, R.id.input_child_pregnant, "38");
		c1.findViewById(R.id.btn_girl).performClick();
		c1.findViewById(R.id.btn_next_step).performClick();

		Activity c2 = open(nextStarted());
		assertEquals(CompleteInfoSecondActivity_.class, c2.getClass());
		click(c2, R.id.btn_next_step, "请输入孩子当前身高");
		type(c2, R.id.input_current_height, "112");
		click(c2, R.id.btn_next_step, "请输入孩子当前体重");
		type(c2, R.id.input_current_weight, "17");
		c2.findViewById(R.id.btn_next_step).performClick();

		Activity c3 = open(nextStarted());
		assertEquals(CompleteInfoThirdActivity_.class, c3.getClass());
		click(c3, R.id.btn_next_step, "请输入母亲身高");
		type(c3, R.id.input_mother_height, "158");
		click(c3, R.id.btn_next_step, "请输入父亲身高");
		type(c3, R.id.input_father_height, "170");
		click(c3, R.id.btn_next_step, "请输入孩子期望身高");
		type(c3, R.id.input_expect_height, "165");
		c3.findViewById(R.id.btn_next_step).performClick();
		Intent hp = nextStarted();
		assertEquals(HeightPredictActivity_.class.getName(), hp.getComponent().getClassName());
		// the app holds the sex and birthday that the server accepted (the task tab's guide and push tag read them)
		MyApplication app = (MyApplication) c3.getApplication();
		assertEquals(Arrays.asList("girl", (LocalDate.now().getYear() - 7) + "-01-01"), Arrays.asList(app.child_sex, app.child_birthday));
		// The text form fixes both the key order and the value types: typed strings like "49"
		// arrive as doubles such as 49.0.
		assertEquals("{child_sex=girl, child_birthday=" + (LocalDate.now().getYear() - 7) + "-01-01, birth_height=49.0, child_birth_week=38.0, "
				+ "current_height=112.0, current_weight=17.0, mother_height=158.0, father_height=170.0, wish_height=165.0}", user.profile.toString());
	}

	@Test
	public void heightAnalysisShowsTheServerFiguresAndOpensTheQuestionnaire() throws Exception {
		Store.User user = server.store.create("13900000042", "secret1", "analysis");
		// The third step is sent directly, so the next started screen is the height analysis.
		submitLastStep(user);
		Activity hp = open(nextStarted());
		// The expected score texts come from the server route itself, computed for the same user.
		Map<String, Object> analysis = ProfileRoutes.heightAnalysis(user);
		assertEquals("当前身高：112.0cm", text(hp, R.id.current_height));
		assertEquals("当前体重：17.0kg", text(hp, R.id.current_weight));
		assertEquals("矮小", text(hp, R.id.evaluate));
		// "矮小" shows in red. BMI is 17 / 1.12² = 13.55, shown as "13.6", which counts as normal
		// and shows in deep green.
		assertEquals(color(R.color.red_btn), ((TextView) hp.findViewById(R.id.evaluate)).getCurrentTextColor());
		assertEquals(analysis.get("height_score"), text(hp, R.id.height_score));
		assertEquals(analysis.get("height_score_desc"), text(hp, R.id.height_level));
		// The expected figure equals (158 + 170 − 13) / 2 for these parents.
		assertEquals("遗传靶身高：157.5cm", text(hp, R.id.ba_height));
		assertEquals("13.6", text(hp, R.id.bmi_score));
		assertEquals("正常", text(hp, R.id.bmi_level));
		assertEquals(color(R.color.green_deep), ((TextView) hp.findViewById(R.id.bmi_score)).getCurrentTextColor());
		assertEquals(analysis.get("expert_tips"), text(hp, R.id.expert_mention));
		assertEquals(R.drawable.face_red, shadowOf(((ImageView) hp.findViewById(R.id.face_img)).getDrawable()).getCreatedFromResId());

		hp.findViewById(R.id.red_question).performClick();
		// The red question mark opens a popup window.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		hp.findViewById(R.id.btn_next).performClick();
		Intent questionnaire = nextStarted();
		assertEquals(QuestionnairActivity_.class.getName(), questionnaire.getComponent().getClassName());
		// The questionnaire intent carries the questions, including sleep_hours. The analysis
		// screen finishes as it opens it.
		assertTrue(questionnaire.getStringExtra("jsonData").contains("sleep_hours"));
		assertTrue(hp.isFinishing());
	}

	@Test
	public void failedProfileSubmitOffersARetryThatResendsIt() throws Exception {
		Store.User user = server.store.create("13900000043", "secret1", "retry");
		// A non-list height_records value makes the submit fail on the server. Removing it before
		// the retry lets the same profile through.
		user.data.put("height_records", "not a list: the route fails");
		submitLastStep(user);
		settle(1500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("网络加载失败", ((TextView) dialog.findViewById(R.id.big_text)).getText().toString());
		Button retry = (Button) dialog.findViewById(R.id.btn_login);
		assertEquals("重试", retry.getText().toString());
		user.data.remove("height_records");
		retry.performClick();
		assertEquals(HeightPredictActivity_.class.getName(), nextStarted().getComponent().getClassName());
		// The retried request resends the profile, so the current height arrives.
		assertEquals(112.0, user.profile.get("current_height"));
	}

	@Test
	public void questionnaireShowsChildQuestionsMovesOnAndCommitsAllAnswers() throws Exception {
		Store.User user = server.store.create("13900000044", "secret1", "questions");
		profile(user);
		// A full profile without answers opens the questionnaire.
		Activity q = open(loggedIn(user));
		q.findViewById(R.id.question_guide).performClick();
		View child = q.findViewById(R.id.down_question_layout);
		// The child question stays hidden until the first option is tapped.
		assertEquals(View.GONE, child.getVisibility());
		q.findViewById(UP[0]).performClick();
		assertEquals(View.VISIBLE, child.getVisibility());
		assertEquals("每次喝多少？", text(q, R.id.child_title));
		// meat: an option with a child question, the child left unanswered, and on to the next tab
		walk(q, "d2", "u1 d1", "u1");
		// The second tab jumps straight to the second category, with its tab shown as pressed.
		q.findViewById(R.id.normal_second).performClick();
		assertEquals("宝宝在补钙吗？", text(q, R.id.parent_title));
		assertEquals(View.VISIBLE, q.findViewById(R.id.pressed_second).getVisibility());
		walk(q, "u3", "u3", "u3", "u3");
		// night sleep: its child question shows at once; a changed mind on the hours does not finish it
		assertEquals("宝宝晚上几点入睡？", text(q, R.id.child_title));
		walk(q, "u2 u3");
		assertEquals("宝宝每晚睡几个小时？", text(q, R.id.parent_title));
		walk(q, "d1", "u1", "u1 d1", "u1");
		// The next button stays disabled while any category lacks an answer.
		assertFalse(q.findViewById(R.id.btn_next).isEnabled());
		walk(q, "u2 d1 d2 d1 d3");
		assertFalse(q.findViewById(R.id.btn_next).isEnabled());
		// back to milk: the amount chosen there now is the one sent; then meat gets a leaf answer
		q.findViewById(R.id.normal_first).performClick();
		walk(q, "d3");
		q.findViewById(R.id.third_img).performClick();
		walk(q, "u4");
		assertTrue(q.findViewById(R.id.btn_next).isEnabled());
		// back on meat its leaf answer shows no child question
		q.findViewById(R.id.first_img).performClick();
		q.findViewById(R.id.third_img).performClick();
		assertEquals(View.GONE, child.getVisibility());

		// Each answer is saved as [parent options, child options]. milk_1 keeps the later d3 child
		// answer (option_3), not the first d2. Meat's leaf answer option_4 has an empty child
		// list.
		q.findViewById(R.id.btn_next).performClick();
		assertEquals(FirstReportActivity_.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("{milk_1=[[option_1], [option_3]], egg_1=[[option_1], [option_1]], meet_1=[[option_4], []], calcum_1=[[option_3], []], "
				+ "vatamin_1=[[option_3], []], zn_1=[[option_3], []], nap=[[option_3], []], sleep_hours=[[option_3], []], "
				+ "in_sleep_time=[[option_1], []], get_up_in_night=[[option_1], []], sports_1=[[option_1], [option_1]], mood=[[option_1], []], "
				+ "sick_1=[[option_2], [option_2, option_3]]}", String.valueOf(user.data.get("answers")));
		assertTrue(q.isFinishing());
	}

	@Test
	public void firstReportShowsTheReportAndChartAndManageNowOpensTheTabs() throws Exception {
		// A 105 cm boy with profile() parents gives a short, overweight report: 21 / 1.05² =
		// 19.05, shown as "19.0".
		Activity fr = report("13900000045", 105.0);
		assertEquals("矮小", text(fr, R.id.height_level));
		assertEquals("超重", text(fr, R.id.bmi_level));
		assertEquals("19.0", text(fr, R.id.bmi_score));
		// far below the 3rd percentile: both texts give the range's top as the bound
		String high = text(fr, R.id.height_evaluate).replaceAll(".*~(.*)cm；.*", "$1");
		assertEquals("预测成年身高：<= " + high + "cm", text(fr, R.id.predict_height));
		assertEquals("<=" + high + "cm", text(fr, R.id.predict_height_circle));
		assertEquals("172.5cm", text(fr, R.id.ba_height));
		// 13 categories are rated: 9 unmet and 4 met, and the summary names the unmet ones.
		assertTrue(text(fr, R.id.summarize).endsWith("4项达标，待改善：奶、蛋、肉、钙、维生素D、锌、午睡、睡眠时长、运动。"));
		assertEquals("共评估13项，其中9项未达标", text(fr, R.id.no_standard_title));
		assertEquals("4项已达标", text(fr, R.id.standard_title));
		ViewGroup unmet = (ViewGroup) fr.findViewById(R.id.no_standard_layout);
		assertEquals(9, unmet.getChildCount());
		assertEquals("维生素", text(unmet.getChildAt(0), R.id.no_standard_title));
		assertEquals("从不补充", text(unmet.getChildAt(0), R.id.right_text));
		ViewGroup met = (ViewGroup) fr.findViewById(R.id.standard_layout);
		assertEquals("夜醒次数 从不", text(met.getChildAt(0), R.id.category) + " " + text(met.getChildAt(0), R.id.frequency));
		// Tapping a list's title once shows the list and tapping again hides it; both lists are
		// checked.
		for (ViewGroup list : new ViewGroup[] {unmet, met}) {
			View title = fr.findViewById(list == met ? R.id.standard_title_layout : R.id.no_standard_title_layout);
			title.performClick();
			assertEquals(View.VISIBLE, list.getVisibility());
			title.performClick();
			assertEquals(View.GONE, list.getVisibility());
		}
		CombinedData chart = ((CombinedChart) fr.findViewById(R.id.combineChart)).getData();
		List<LineDataSet> curves = chart.getLineData().getDataSets();
		// The first curve starts at (0, 47.1). The second curve's 19th point is (216, 184.7).
		assertEquals("Entry(0, 47.1) Entry(216, 184.7)", curves.get(0).getYVals().get(0) + " " + curves.get(1).getYVals().get(18));
		List<ScatterDataSet> dots = chart.getScatterData().getDataSets();
		// The three scatter sets hold the birth dot from birth_height 50.0, the current height
		// 105.0, and the target height 172.5 at x 216.
		assertEquals("[Entry(0, 50.0)] 105.0 [Entry(216, 172.5)]", dots.get(0).getYVals() + " " + dots.get(1).getYVals().get(0).getVal() + " " + dots.get(2).getYVals());

		fr.findViewById(R.id.grow_secret_btn).performClick();
		Intent main = nextStarted();
		assertEquals(TabHostActivity_.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getStringExtra("jsonData").contains("tasks"));
		assertTrue(fr.isFinishing());

		// opened from the analysis it fetches the report; when that is refused, a tapped title opens nothing
		server.store.byPhone("13900000045").data.remove("answers");
		Activity alone = open(new Intent(fr, FirstReportActivity_.class).putExtra("comeFrom", "analyze"));
		settle(1000);
		assertEquals("请先完成问卷", ShadowToast.getTextOfLatestToast());
		alone.findViewById(R.id.no_standard_title_layout).performClick();
		alone.findViewById(R.id.standard_title_layout).performClick();
		assertEquals(View.GONE, alone.findViewById(R.id.no_standard_layout).getVisibility());
	}

	@Test
	public void tallChildReportGivesTheRangeBottomInBothTexts() throws Exception {
		Activity fr = report("13900000046", 150.0);
		// The regex takes the value between "约为" and "cm~", the bottom of the range.
		String low = text(fr, R.id.height_evaluate).replaceAll(".*约为(.*)cm~.*", "$1");
		assertEquals("预测成年身高：>= " + low + "cm", text(fr, R.id.predict_height));
		assertEquals(">=" + low + "cm", text(fr, R.id.predict_height_circle));
	}

	// ---- helpers ----

	/** From a stored login, a boy of the given height answers the questionnaire: his first report. */
	private Activity report(String phone, double height) throws Exception {
		Store.User user = server.store.create(phone, "secret1", "report");
		profile(user);
		user.profile.put("current_height", height);
		Activity q = open(loggedIn(user));
		// One tap string per category in walk order. Categories with a child question get a child
		// tap, and the last one leaves the next button enabled.
		walk(q, "u3", "u4", "u4", "u3", "u3", "u3", "u1", "u1 d1", "u1", "u4", "u1", "u1");
		q.findViewById(R.id.btn_next).performClick();
		return open(nextStarted());
	}

	/** Taps options, u = the question's and d = the child question's (u2 = second option), category by category. */
	private static void walk(Activity q, String... categories) {
		// Each tap is a letter and a one-based digit: "d3" taps DOWN[2]. The 150 ms idle after
		// each category lets the screen's delayed posts run before the next category's taps.
		for (String taps : categories) {
			for (String tap : taps.split(" ")) {
				q.findViewById((tap.charAt(0) == 'u' ? UP : DOWN)[tap.charAt(1) - '1']).performClick();
			}
			idle(150);
		}
	}

	/** From a stored login, the last profile step as the second one opens it, filled in and sent. */
	private void submitLastStep(Store.User user) throws Exception {
		// Only the stored login and the splash run matter here: the intent it returns is dropped.
		// The third step is opened with the extras the second step would pass.
		loggedIn(user);
		Activity c3 = open(new Intent(RuntimeEnvironment.getApplication(), CompleteInfoThirdActivity_.class).putExtra("gender", "girl")
				.putExtra("birthday", LocalDate.now().minusYears(7).toString()).putExtra("birthHeight", "49").putExtra("pregnant", "38")
				.putExtra("currentHeight", "112").putExtra("currentWeight", "17"));
		type(c3, R.id.input_mother_height, "158");
		type(c3, R.id.input_father_height, "170");
		type(c3, R.id.input_expect_height, "165");
		c3.findViewById(R.id.btn_next_step).performClick();
	}

	/**
	 * Five option ids per row, so tap digits go from 1 to 5.
	 */
	private static final int[] UP = {R.id.up_item_1, R.id.up_item_2, R.id.up_item_3, R.id.up_item_4, R.id.up_item_5};
	private static final int[] DOWN = {R.id.down_item_1, R.id.down_item_2, R.id.down_item_3, R.id.down_item_4, R.id.down_item_5};

	/**
	 * The packed ARGB value of the color resource, compared with getCurrentTextColor.
	 */
	private static int color(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	/** A stored login whose user info leads on: the screen StartActivity opens. */
	private Intent loggedIn(Store.User user) throws Exception {
		// The login is stored before the splash starts, since the splash reads it on start. The
		// intent it then starts is returned unopened.
		storeLogin(user);
		open(new Intent(RuntimeEnvironment.getApplication(), StartActivity_.class));
		return nextStarted();
	}

	/** Brings the activity the intent names to the front; the one in front before it stops. */
	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) throws Exception {
		// The previous screen must stop before the next is set up, so late replies reach it in the
		// background.
		if (front != null) {
			front.pause().stop();
		}
		front = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		return front.get();
	}

	/** Opens the birthday picker, turns the year wheel to the item (unless -1) and confirms. */
	private static void pick(Activity activity, int yearItem) {
		// The picker is taken as the latest dialog, so it must be read right after the tap.
		activity.findViewById(R.id.input_child_birthday).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		if (yearItem >= 0) {
			((WheelView) picker.findViewById(R.id.left_picker)).setCurrentItem(yearItem);
		}
		picker.findViewById(R.id.ok_btn).performClick();
	}

	private static void click(Activity activity, int id, String toast) {
		// The toast is read right after the tap, since a refused step shows it without any
		// request.
		activity.findViewById(id).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * It reads through the decor view so that the View overload can also read rows inside the
	 * report lists.
	 */
	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
