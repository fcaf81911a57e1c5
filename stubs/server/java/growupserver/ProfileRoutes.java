/*
 * Part of the server stand-in: the child profile, the height analysis, the lifestyle
 * questionnaire and the first report. Data files: height_reference.json and questionnaire.json
 * on the class path (stubs/server/resources).
 *
 * Rules used for the computed replies:
 * - age: from child_birthday to today; the reference table is interpolated linearly between
 *   whole years and clamped to 0..18.
 * - target (genetic) height: boy (father + mother + 13) / 2, girl (father + mother - 13) / 2.
 * - height percentile: z = (height - P50) / sd, where sd = (P97 - P50) / 1.881 above the median
 *   and (P50 - P3) / 1.881 below it; percentile = 100 * Phi(z). The height level (type, colour,
 *   face, tip) is the first row of height_levels whose "below" exceeds the percentile;
 *   height_score is the percentile rounded to 1..99.
 * - BMI = weight / (height in m)^2, classed thin / normal / overweight / obese by the bmi table.
 * - predicted adult height: the height at age 18 with the same z; the first report's range is
 *   [adult - 3, adult + 3 + 0.5 * number of met habits].
 * - a habit is met when the chosen option is in the rule's "met" list and, if the rule has
 *   "child_met" and child options were chosen, one of them is in "child_met".
 */
package growupserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static growupserver.GrowServer.error;
import static growupserver.GrowServer.obj;
import static growupserver.GrowServer.ok;

@SuppressWarnings("unchecked")
public class ProfileRoutes {

	/** The profile keys that make a complete profile (child_height/child_weight are kept as current_*). */
	static final String[] PROFILE_KEYS = {"child_sex", "child_birthday", "birth_height", "child_birth_week",
			"current_height", "current_weight", "mother_height", "father_height", "wish_height"};

	/** Numeric parameters of improve_user_info: name, profile key, min, max, message. */
	static final Object[][] NUMBERS = {
			{"birth_height", "birth_height", 30, 70, "请输入正确的出生身高（厘米）"},
			{"child_birth_week", "child_birth_week", 20, 45, "请输入正确的出生孕周"},
			{"child_height", "current_height", 40, 230, "请输入正确的孩子当前身高（厘米）"},
			{"child_weight", "current_weight", 2, 200, "请输入正确的孩子当前体重（千克）"},
			{"mother_height", "mother_height", 100, 230, "请输入正确的母亲身高（厘米）"},
			{"father_height", "father_height", 100, 230, "请输入正确的父亲身高（厘米）"},
			{"wish_height", "wish_height", 50, 230, "请输入正确的期望身高（厘米）"}};

	static final Map<String, Object> REF = load("/height_reference.json");
	static final Map<String, Object> QUESTIONNAIRE = load("/questionnaire.json");
	static final Map<String, Object> QUESTIONS = (Map<String, Object>) QUESTIONNAIRE.get("questions");
	static final Map<String, Object> RULES = (Map<String, Object>) QUESTIONNAIRE.get("rules");

	static void register(GrowServer server) {
		server.route("/zgl_v2/improve_user_info/", ProfileRoutes::improveInfo);
		server.route("/zgl_v2/prediction_height/", ProfileRoutes::predictHeight);
		server.route("/zgl_v2/questionnaire_ex/", ProfileRoutes::questionnaire);
		server.route("/zgl_v2/questionnaire/commit/", ProfileRoutes::commitQuestionnaire);
		server.route("/zgl_v2/question_report/", ProfileRoutes::firstReport);
	}

	// ---- routes ----

	/**
	 * COMPLETE_INFO: child_sex, child_birthday, birth_height, child_birth_week, child_height,
	 * child_weight, mother_height, father_height, wish_height (+ actor_id, access_token).
	 */
	static Object improveInfo(Req req) {
		Store.User user = req.user();
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		String sex = req.p("child_sex");
		if (!sex.equals("boy") && !sex.equals("girl")) {
			return error("invalid_param", "请选择孩子性别");
		}
		LocalDate birthday;
		try {
			birthday = LocalDate.parse(req.p("child_birthday"));
		} catch (DateTimeParseException e) {
			return error("invalid_param", "请选择孩子出生日期");
		}
		LocalDate today = LocalDate.now();
		if (birthday.isAfter(today) || !birthday.isAfter(today.minusYears(18))) {
			return error("invalid_param", "孩子的年龄需在0-18岁之间");
		}
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		values.put("child_sex", sex);
		values.put("child_birthday", birthday.toString());
		for (Object[] n : NUMBERS) {
			double v = req.pDouble((String) n[0], Double.NaN);
			if (Double.isNaN(v) || v < (Integer) n[2] || v > (Integer) n[3]) {
				return error("invalid_param", (String) n[4]);
			}
			values.put((String) n[1], v);
		}
		synchronized (user) {
			user.profile.putAll(values);
			user.data.put("profile_date", today.toString());
			// Each measurement the profile brings is kept for the growth chart.
			List<Map<String, Object>> records = (List<Map<String, Object>>) user.data.get("height_records");
			if (records == null) {
				records = new ArrayList<Map<String, Object>>();
				user.data.put("height_records", records);
			}
			records.add(obj("date", today.toString(), "height", values.get("current_height")));
		}
		return ok(obj("child_sex", sex, "child_birthday", birthday.toString(),
				"target_height", r1(targetHeight(user))));
	}

	/** HEIGHT_PREDICT: see heightAnalysis. */
	static Object predictHeight(Req req) {
		Store.User user = req.user();
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		Map<String, Object> analysis = heightAnalysis(user);
		return analysis == null ? error("profile_incomplete", "请先完善孩子资料") : ok(analysis);
	}

	/** GET_QUESTIONNAIRS: the "questions" part of questionnaire.json as the response. */
	static Object questionnaire(Req req) {
		if (req.user() == null) {
			return AccountRoutes.invalidLogin();
		}
		return ok(QUESTIONS);
	}

	/**
	 * COMMIT_QUESTIONNAIRE: answer = {"question_id": [["option_k"], ["option_j", ...]], ...} with
	 * every question of the rules (the 12 parent ids and in_sleep_time).
	 */
	static Object commitQuestionnaire(Req req) {
		Store.User user = req.user();
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		Object parsed;
		try {
			parsed = Json.parse(req.p("answer"));
		} catch (RuntimeException e) {
			parsed = null;
		}
		if (!(parsed instanceof Map)) {
			return error("invalid_answer", "问卷数据格式错误");
		}
		Map<String, Object> given = (Map<String, Object>) parsed;
		for (String key : given.keySet()) {
			if (!RULES.containsKey(key)) {
				return error("invalid_answer", "未知的问题：" + key);
			}
		}
		Map<String, Object> answers = new LinkedHashMap<String, Object>();
		List<String> missing = new ArrayList<String>();
		for (String id : RULES.keySet()) {
			String name = (String) rule(id).get("name");
			List<String> parent = options(given.get(id), 0);
			List<String> children = options(given.get(id), 1);
			if (parent.size() != 1) {
				missing.add(name);
				continue;
			}
			Map<String, Object> child = childQuestion(id);
			if (!hasOption((Map<String, Object>) QUESTIONS.get(id), parent.get(0))) {
				return error("invalid_answer", name + "的答案无效");
			}
			for (String c : children) {
				if (child == null || !hasOption(child, c)) {
					return error("invalid_answer", name + "的答案无效");
				}
			}
			List<Object> answer = new ArrayList<Object>();
			answer.add(parent);
			answer.add(children);
			answers.put(id, answer);
		}
		if (!missing.isEmpty()) {
			return error("incomplete", "问卷尚未完成：" + String.join("、", missing));
		}
		synchronized (user) {
			user.data.put("answers", answers);
			user.data.put("answer_date", LocalDate.now().toString());
		}
		return ok(obj("question_status", 1, "answered", answers.size()));
	}

	/** GET_FIRST_REPORT: computed from the profile and the committed answers. */
	static Object firstReport(Req req) {
		Store.User user = req.user();
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		Calc c = calc(user);
		if (c == null) {
			return error("profile_incomplete", "请先完善孩子资料");
		}
		Map<String, Object> answers = (Map<String, Object>) user.data.get("answers");
		if (answers == null) {
			return error("questionnaire_missing", "请先完成问卷");
		}
		Map<String, Object> met = new LinkedHashMap<String, Object>();
		Map<String, Object> unmet = new LinkedHashMap<String, Object>();
		List<String> unmetNames = new ArrayList<String>();
		for (String id : RULES.keySet()) {
			Map<String, Object> rule = rule(id);
			List<String> parent = options(answers.get(id), 0);
			List<String> children = options(answers.get(id), 1);
			if (parent.isEmpty()) {
				continue;
			}
			String value = answerText(id, parent.get(0), children);
			List<Object> childMet = (List<Object>) rule.get("child_met");
			boolean ok = ((List<Object>) rule.get("met")).contains(parent.get(0))
					&& (childMet == null || children.isEmpty() || containsAny(childMet, children));
			if (ok) {
				met.put(id, obj("question_value", value));
			} else {
				unmet.put(id, obj("question_value", value, "question_feedback", rule.get("feedback")));
				unmetNames.add((String) rule.get("name"));
			}
		}
		int total = met.size() + unmet.size();
		double low = r1(c.adult - 3);
		double high = r1(c.adult + 3 + 0.5 * met.size());
		String summary = "按目前的身高百分位推算，宝宝成年身高约为" + f1(low) + "cm~" + f1(high) + "cm；遗传靶身高"
				+ f1(c.target) + "cm，期望身高" + f1(c.wish) + "cm。";
		String evaluate = "宝宝身高处于同龄孩子的" + c.level.get("type") + "水平（超过" + c.score() + "%），BMI "
				+ f1(c.bmi) + "，" + c.bmiLevel.get("type") + "。" + total + "项生活习惯中" + met.size() + "项达标"
				+ (unmetNames.isEmpty() ? "，请继续保持。" : "，待改善：" + String.join("、", unmetNames) + "。");

		Map<String, Object> chart = new LinkedHashMap<String, Object>();
		chart.put("3", curve(c.sex, 1));
		chart.put("97", curve(c.sex, 3));
		chart.put("history_height", history(user, c));
		List<Object> now = new ArrayList<Object>();
		now.add(obj("age_month", Math.min(227, c.ageMonths), "height", r1(c.height)));
		chart.put("height_data", now);
		chart.put("parent_height", r1(c.target));

		List<Object> adult = new ArrayList<Object>();
		adult.add(low);
		adult.add(high);
		adult.add(r1(c.percentile));
		Map<String, Object> analysis = heightAnalysis(user);
		return ok(obj("height_type", analysis.get("height_type"),
				"height_color", analysis.get("height_color"),
				"height_score", analysis.get("height_score"),
				"height_score_desc", analysis.get("height_score_desc"),
				"height_summery", summary,
				"height_env_summery", "生活习惯达标" + met.size() + "/" + total + "项",
				"weight_type", analysis.get("weight_type"),
				"weight_color", analysis.get("weight_color"),
				"bmi_value", analysis.get("bmi_value"),
				"adult_height", adult,
				"evaluate", evaluate,
				"total_question_num", total,
				"un_standard_question_num", unmet.size(),
				"standard_question_num", met.size(),
				"un_standard_question_info", unmet,
				"standard_question_info", met,
				"chart_data", chart));
	}

	// ---- helpers for the other routes ----

	/**
	 * The prediction_height response map (strings as HeightPredictActivity reads them, plus a few
	 * plain numbers), or null while the profile is incomplete.
	 */
	public static Map<String, Object> heightAnalysis(Store.User user) {
		Calc c = calc(user);
		if (c == null) {
			return null;
		}
		String tips = "" + c.level.get("tip") + c.bmiLevel.get("tip") + "按目前的身高百分位推算，成年身高约" + f1(c.adult)
				+ "cm，遗传靶身高" + f1(c.target) + "cm"
				+ (c.wish > c.adult + 2 ? "，距离期望身高" + f1(c.wish) + "cm还差约" + f1(c.wish - c.adult) + "cm，坚持科学管理会有帮助。"
						: "，有望达到期望身高" + f1(c.wish) + "cm。");
		String registDate = (String) user.data.get("regist_date");
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("current_height", f1(c.height) + "cm");
		m.put("current_weight", f1(c.weight) + "kg");
		m.put("height_type", c.level.get("type"));
		m.put("height_color", c.level.get("color"));
		m.put("height_score", String.valueOf(c.score()));
		m.put("height_score_desc", "超过" + c.score() + "%的同龄孩子");
		m.put("face", c.level.get("face"));
		m.put("born_future_height", f1(c.target) + "cm");
		m.put("regist_date", registDate != null ? registDate : String.valueOf(user.data.getOrDefault("profile_date", "")));
		m.put("weight_type", c.bmiLevel.get("type"));
		m.put("weight_color", c.bmiLevel.get("color"));
		m.put("bmi_value", f1(c.bmi));
		m.put("expert_tips", tips);
		m.put("child_age", r1(c.ageYears));
		m.put("height_percentile", r1(c.percentile));
		m.put("bmi", r1(c.bmi));
		m.put("target_height", r1(c.target));
		m.put("predict_adult_height", r1(c.adult));
		m.put("wish_height", r1(c.wish));
		return m;
	}

	/** Parents' target height (rule above), or 0 when the profile lacks sex or a parent's height. */
	public static double targetHeight(Store.User user) {
		double father = num(user.profile.get("father_height"));
		double mother = num(user.profile.get("mother_height"));
		Object sex = user.profile.get("child_sex");
		if (Double.isNaN(father) || Double.isNaN(mother) || sex == null) {
			return 0;
		}
		return (father + mother + ("boy".equals(sex) ? 13 : -13)) / 2;
	}

	/** True when every profile key holds a usable value. */
	public static boolean profileComplete(Store.User user) {
		Map<String, Object> p = user.profile;
		if (!"boy".equals(p.get("child_sex")) && !"girl".equals(p.get("child_sex"))) {
			return false;
		}
		try {
			LocalDate.parse(String.valueOf(p.get("child_birthday")));
		} catch (DateTimeParseException e) {
			return false;
		}
		for (String key : PROFILE_KEYS) {
			if (!key.equals("child_sex") && !key.equals("child_birthday") && !(num(p.get(key)) > 0)) {
				return false;
			}
		}
		return true;
	}

	/** True once the questionnaire was committed (answers kept in user.data "answers"). */
	public static boolean questionDone(Store.User user) {
		return user.data.get("answers") != null;
	}

	// ---- computation ----

	/** Numbers derived from the profile (rules at the top of the file). */
	static class Calc {
		String sex;
		int ageMonths;
		double ageYears, height, weight, wish, bmi, z, percentile, target, adult;
		Map<String, Object> level, bmiLevel;

		int score() {
			return (int) Math.max(1, Math.min(99, Math.round(percentile)));
		}
	}

	static Calc calc(Store.User user) {
		if (!profileComplete(user)) {
			return null;
		}
		Map<String, Object> p = user.profile;
		Calc c = new Calc();
		c.sex = "boy".equals(p.get("child_sex")) ? "boy" : "girl";
		LocalDate birthday = LocalDate.parse(p.get("child_birthday").toString());
		LocalDate today = LocalDate.now();
		c.ageMonths = (int) Math.max(0, Period.between(birthday, today).toTotalMonths());
		c.ageYears = Math.max(0, ChronoUnit.DAYS.between(birthday, today) / 365.25);
		c.height = num(p.get("current_height"));
		c.weight = num(p.get("current_weight"));
		c.wish = num(p.get("wish_height"));
		c.target = targetHeight(user);
		double[] h = row("height", c.sex, c.ageYears);
		c.z = c.height >= h[1] ? (c.height - h[1]) / ((h[2] - h[1]) / 1.881) : (c.height - h[1]) / ((h[1] - h[0]) / 1.881);
		c.percentile = 100 * phi(c.z);
		double[] adult = row("height", c.sex, 18);
		c.adult = c.z >= 0 ? adult[1] + c.z * (adult[2] - adult[1]) / 1.881 : adult[1] + c.z * (adult[1] - adult[0]) / 1.881;
		for (Object level : (List<Object>) REF.get("height_levels")) {
			c.level = (Map<String, Object>) level;
			if (c.percentile < num(c.level.get("below"))) {
				break;
			}
		}
		c.bmi = c.weight / Math.pow(c.height / 100, 2);
		double[] b = row("bmi", c.sex, c.ageYears);
		String bmiClass = c.bmi < b[0] ? "thin" : c.bmi < b[1] ? "normal" : c.bmi < b[2] ? "overweight" : "obese";
		c.bmiLevel = (Map<String, Object>) ((Map<String, Object>) REF.get("bmi_levels")).get(bmiClass);
		return c;
	}

	/** Columns 1..3 of a reference table, interpolated at the age (clamped to the table). */
	static double[] row(String table, String sex, double age) {
		List<Object> rows = (List<Object>) ((Map<String, Object>) REF.get(table)).get(sex);
		List<Object> last = (List<Object>) rows.get(rows.size() - 1);
		double a = Math.max(0, Math.min(num(last.get(0)), age));
		for (int i = 0; i + 1 < rows.size(); i++) {
			List<Object> r0 = (List<Object>) rows.get(i);
			List<Object> r1 = (List<Object>) rows.get(i + 1);
			double a0 = num(r0.get(0));
			double a1 = num(r1.get(0));
			if (a <= a1) {
				double f = (a - a0) / (a1 - a0);
				double[] out = new double[3];
				for (int k = 0; k < 3; k++) {
					out[k] = num(r0.get(k + 1)) + f * (num(r1.get(k + 1)) - num(r0.get(k + 1)));
				}
				return out;
			}
		}
		return new double[] {num(last.get(1)), num(last.get(2)), num(last.get(3))};
	}

	/** A percentile curve of the height table (column 1 = P3, 3 = P97) as [{age, height}]. */
	static List<Object> curve(String sex, int column) {
		List<Object> out = new ArrayList<Object>();
		for (Object r : (List<Object>) ((Map<String, Object>) REF.get("height")).get(sex)) {
			List<Object> row = (List<Object>) r;
			out.add(obj("age", (int) num(row.get(0)), "height", num(row.get(column))));
		}
		return out;
	}

	/** Earlier measurements: the birth height and the profile's heights, except the current month. */
	static List<Object> history(Store.User user, Calc c) {
		LocalDate birthday = LocalDate.parse(user.profile.get("child_birthday").toString());
		List<Object> out = new ArrayList<Object>();
		out.add(obj("age_month", 0, "height", r1(num(user.profile.get("birth_height")))));
		List<Map<String, Object>> records = (List<Map<String, Object>>) user.data.get("height_records");
		if (records != null) {
			for (Map<String, Object> r : records) {
				int month = (int) Period.between(birthday, LocalDate.parse((String) r.get("date"))).toTotalMonths();
				if (month > 0 && month < c.ageMonths && month <= 227) {
					out.add(obj("age_month", month, "height", r1(num(r.get("height")))));
				}
			}
		}
		return out;
	}

	/** Standard normal cumulative distribution (Abramowitz-Stegun 7.1.26 for erf). */
	static double phi(double z) {
		double x = Math.abs(z) / Math.sqrt(2);
		double t = 1 / (1 + 0.3275911 * x);
		double erf = 1 - t * (0.254829592 + t * (-0.284496736 + t * (1.421413741 + t * (-1.453152027 + t * 1.061405429))))
				* Math.exp(-x * x);
		return 0.5 * (1 + (z >= 0 ? erf : -erf));
	}

	// ---- questionnaire helpers ----

	static Map<String, Object> rule(String id) {
		return (Map<String, Object>) RULES.get(id);
	}

	/** The child question of a parent id "x_1" ("x_2"), or null. */
	static Map<String, Object> childQuestion(String id) {
		return id.endsWith("_1") ? (Map<String, Object>) QUESTIONS.get(id.substring(0, id.length() - 2) + "_2") : null;
	}

	static boolean hasOption(Map<String, Object> question, String option) {
		Object text = question == null ? null : question.get(option);
		return option.matches("option_[1-5]") && text instanceof String && !((String) text).isEmpty();
	}

	/** The option keys of part i of one answer [[parent], [children]]. */
	static List<String> options(Object answer, int i) {
		List<String> out = new ArrayList<String>();
		if (answer instanceof List && ((List<Object>) answer).size() > i && ((List<Object>) answer).get(i) instanceof List) {
			for (Object o : (List<Object>) ((List<Object>) answer).get(i)) {
				out.add(String.valueOf(o));
			}
		}
		return out;
	}

	/** The chosen texts, e.g. "每天喝：250-500ml". */
	static String answerText(String id, String parent, List<String> children) {
		String text = (String) ((Map<String, Object>) QUESTIONS.get(id)).get(parent);
		Map<String, Object> child = childQuestion(id);
		List<String> names = new ArrayList<String>();
		for (String c : children) {
			names.add(child == null ? c : String.valueOf(child.get(c)));
		}
		return names.isEmpty() ? text : text + "：" + String.join("、", names);
	}

	static boolean containsAny(List<Object> list, List<String> values) {
		for (String v : values) {
			if (list.contains(v)) {
				return true;
			}
		}
		return false;
	}

	// ---- small utilities ----

	static double num(Object v) {
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		try {
			return Double.parseDouble(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	static double r1(double v) {
		return Math.round(v * 10) / 10.0;
	}

	static String f1(double v) {
		return String.format(Locale.ROOT, "%.1f", v);
	}

	static Map<String, Object> load(String name) {
		try {
			return (Map<String, Object>) Json.parse(new String(Req.readAll(ProfileRoutes.class.getResourceAsStream(name)),
					StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + name + " from the class path (stubs/server/resources)", e);
		}
	}
}
