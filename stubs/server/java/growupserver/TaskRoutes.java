/*
 * Part of the server stand-in: daily tasks, push registration, daily and monthly reports.
 *
 * Routes (all but push_update need actor_id + access_token; a bad login gives {"error","desc"}):
 *   GET  /zgl_v2/task_list/     today's dashboard and tasks (TaskFragment; also a go-ahead for Start/Login).
 *   POST /zgl_v2/submit_task/   task_id (t_id or child key), values (JSON array text), task_date (yyyy-MM-dd).
 *   POST /zgl_v2/push_update/   actor_id, alias (must equal actor_id), tag (JSON array text of strings).
 *   GET  /zgl_v2/report_detail/ report_id, report_type (daily|monthly); without report_id the latest of
 *                               that type (daily by default). Each read raises the report's read_count.
 *   GET  /zgl_v2/report_list/   report_type, current_page, per_page_count; newest first.
 *
 * Data: the task definitions are resources/tasks.json. Values live in user.data "task_values" as
 * day "yyyy-MM-dd" -> child key -> List<String> values; reports in user.data "reports" as a list of
 * {report_id, report_type, key (day or yyyy-MM), report_title, read_count}.
 *
 * Rules:
 *   - Scores (user.data, shown by MineRoutes): a submit that finishes a task not yet finished that day
 *     adds 1 to "calc_score"; a submit that completes the day adds that day's kiss_core to "kiss_score".
 *   - A child task is finished on a day when a value is stored for it that day. A daily group is
 *     complete when every child listed for the child's age that day is finished. task_wushui is listed
 *     up to age 7 (has_task_wushui), task_jianshaoyexin1 up to age 6 and task_jianshaoyexin2 above 6.
 *   - A value meets its task when target.min <= values[target.index] <= target.max (tasks.json).
 *   - A day is all complete when the five daily groups are complete (height is monthly, not daily).
 *     The first time that happens a daily report for that day is created; its content is computed
 *     from the stored values whenever it is read.
 *   - Height is monthly: group_height is listed on a day unless the month already has a height record
 *     before that day, and it is complete once the month has a record on or before the day.
 *     has_pre_month_report is true once this month has a height record; until then the app locks the
 *     other tasks and asks for height and weight.
 *   - A monthly report becomes ready with the first height record of a calendar month (key yyyy-MM).
 *     It describes that record (percentile, BMI, speed since the previous measurement, adult range)
 *     and the task values of the 30 days before it. A further height record in the same month updates
 *     it (update_scheme true). Growth numbers use ProfileRoutes' reference table and rules (row, REF,
 *     phi, targetHeight); the task list takes wish_height, the predicted adult height (adult_height_ex
 *     = predicted -/+ 3) and the percentile from ProfileRoutes.heightAnalysis.
 *   - A height record sets profile current_height/current_weight (Double) unless a later height
 *     record exists or the profile was measured later (user.data "profile_date").
 *
 * Public methods for the other routes (StatsRoutes...):
 *   values(user)                   the task_values map, created if absent.
 *   (day: "yyyy-MM-dd" text; a bad day throws IllegalArgumentException)
 *   tasks(user, day)               {"tasks":..., "is_task_group_complete":...} for that day (task_list format).
 *   submit(user, taskId, values, day)  stores the value, returns the submit_task response map; throws
 *                                  IllegalArgumentException (message = text for the user) on bad input.
 *   definitions()                  the groups of tasks.json: [{key, name, children:[{key, t_id, name,
 *                                  questions, task_target, selections, values, target, unit, feedback,
 *                                  group, ...}]}].
 *   definition(childKey)           one child definition (or null); meets(childKey, values); label(childKey, values).
 *   childKeys(groupKey, age)       the children listed for that age; age(user, LocalDate) in years.
 *   groupComplete(user, group, day), allComplete(user, day), unfinishedCount(user, day).
 *   reports(user)                  the report records (see above).
 */
package growupserver;

import java.io.InputStream;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static growupserver.GrowServer.error;
import static growupserver.GrowServer.obj;
import static growupserver.GrowServer.ok;
import static growupserver.ProfileRoutes.num;

@SuppressWarnings("unchecked")
public class TaskRoutes {

	static final String HEIGHT_TASK = "task_shengao";
	static final String HEIGHT_GROUP = "group_height";
	static final String[] DAILY_GROUPS = {"group_food", "group_supplements", "group_sports", "group_sleep", "group_mood"};

	private static final Map<String, Object> DATA = load();
	private static final List<Map<String, Object>> GROUPS = (List<Map<String, Object>>) DATA.get("groups");
	private static final Map<String, Map<String, Object>> CHILDREN = new LinkedHashMap<String, Map<String, Object>>();

	static {
		for (Map<String, Object> group : GROUPS) {
			for (Map<String, Object> child : children(group)) {
				child.put("group", group.get("key"));
				CHILDREN.put((String) child.get("key"), child);
			}
		}
	}

	static void register(GrowServer server) {
		server.route("/zgl_v2/task_list/", TaskRoutes::taskList);
		server.route("/zgl_v2/submit_task/", TaskRoutes::submitTask);
		server.route("/zgl_v2/push_update/", TaskRoutes::pushUpdate);
		server.route("/zgl_v2/report_detail/", TaskRoutes::reportDetail);
		server.route("/zgl_v2/report_list/", TaskRoutes::reportList);
	}

	private static Map<String, Object> load() {
		try (InputStream in = TaskRoutes.class.getResourceAsStream("/tasks.json")) {
			if (in == null) {
				throw new IllegalStateException("tasks.json is not on the class path");
			}
			return (Map<String, Object>) Json.parse(new String(Req.readAll(in), "UTF-8"));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- routes

	static Object taskList(Req req) {
		Store.User user = req.user();
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		synchronized (user) {
			LocalDate today = LocalDate.now();
			double age = age(user, today);
			String sex = sex(user);
			TreeMap<String, List<String>> heights = heights(user);
			double height = currentHeight(user);
			double wish = num(user.profile.get("wish_height"));
			// Wished height, predicted adult height and percentile from ProfileRoutes' analysis;
			// computed here the same way while the profile is incomplete.
			Map<String, Object> analysis = ProfileRoutes.heightAnalysis(user);
			double[] adult = new double[0];
			int pct = 0;
			if (analysis != null) {
				double predicted = num(analysis.get("predict_adult_height"));
				adult = new double[] {round1(predicted - 3), round1(predicted + 3)};
				wish = num(analysis.get("wish_height"));
				pct = (int) Math.max(1, Math.min(99, Math.round(num(analysis.get("height_percentile")))));
			} else if (height > 0) {
				adult = predictAdult(user, height, ageMonths(user, today));
				pct = percent(sex, ageMonths(user, today), height);
			}
			boolean monthRecorded = monthRecord(heights, YearMonth.from(today), today) != null;

			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("height_percent_desc", pct > 0
					? "宝宝身高超过了<font color='#ff6600'>" + pct + "%</font>的同龄孩子"
					: "坚持完成每天的任务，帮宝宝长得更高");
			putUnread(user, r);
			r.put("child_sex", sex);
			r.put("current_height", round1(height));
			r.put("wish_height", wish > 0 ? round1(wish) : 0.0);
			r.put("nickname", str(user.profile.get("child_nickname"), user.name == null ? "" : user.name));
			r.put("yesterday_finish", allComplete(user, today.minusDays(1)));
			r.put("child_age_float", round1(age));
			r.put("next_report_days", monthRecorded ? (int) ChronoUnit.DAYS.between(today, today.withDayOfMonth(1).plusMonths(1)) : 0);
			List<Object> adultList = new ArrayList<Object>();
			for (double a : adult) {
				adultList.add(a);
			}
			r.put("adult_height_ex", adultList);
			r.put("has_task_wushui", listed(CHILDREN.get("task_wushui"), age));
			r.put("last_height_weight", lastHeightWeight(user, heights));
			r.put("has_pre_month_report", monthRecorded);
			r.putAll(tasks(user, today.toString()));
			return ok(r);
		}
	}

	static Object submitTask(Req req) {
		Store.User user = req.user();
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		List<String> values = new ArrayList<String>();
		String text = req.p("values").trim();
		if (!text.isEmpty()) {
			try {
				for (Object v : (List<Object>) Json.parse(text)) {
					values.add(String.valueOf(v).trim());
				}
			} catch (RuntimeException e) {
				return error("bad_values", "任务数值格式不正确：" + text);
			}
		}
		try {
			return ok(submit(user, req.p("task_id"), values, req.p("task_date")));
		} catch (IllegalArgumentException e) {
			return error("bad_task", e.getMessage());
		}
	}

	/** No access_token is sent here: the actor must exist and the alias must be its id. */
	static Object pushUpdate(Req req) {
		int id = req.pInt("actor_id", 0);
		Store.User user;
		synchronized (req.server.store) {
			user = req.server.store.users.get(id);
		}
		if (user == null) {
			return error("invalid_user", "用户不存在：" + req.p("actor_id"));
		}
		String alias = req.p("alias");
		if (!alias.equals(String.valueOf(id))) {
			return error("bad_alias", "推送别名与用户不符：" + alias);
		}
		List<String> tags = new ArrayList<String>();
		try {
			for (Object tag : (List<Object>) Json.parse(req.p("tag"))) {
				tags.add((String) tag);
			}
		} catch (RuntimeException e) {
			return error("bad_tag", "推送标签格式不正确：" + req.p("tag"));
		}
		synchronized (user) {
			user.data.put("push", obj("alias", alias, "tags", tags));
		}
		return ok(obj("actor_id", id, "alias", alias, "tags", tags));
	}

	static Object reportDetail(Req req) {
		Store.User user = req.user();
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		String id = req.p("report_id");
		String type = req.p("report_type");
		if (!type.isEmpty() && !type.equals("daily") && !type.equals("monthly")) {
			return error("bad_report_type", "报告类型不正确：" + type);
		}
		synchronized (user) {
			Map<String, Object> report = null;
			if (id.isEmpty()) {
				List<Map<String, Object>> list = reportsOfType(user, type.isEmpty() ? "daily" : type);
				report = list.isEmpty() ? null : list.get(0);
			} else {
				for (Map<String, Object> r : reports(user)) {
					if (id.equals(r.get("report_id"))) {
						report = r;
					}
				}
			}
			if (report == null) {
				return error("no_report", id.isEmpty() ? "还没有报告" : "报告不存在：" + id);
			}
			if (!type.isEmpty() && !type.equals(report.get("report_type"))) {
				return error("bad_report_type", "报告" + id + "不是" + ("daily".equals(type) ? "日报" : "月报"));
			}
			report.put("read_count", (Integer) report.get("read_count") + 1);
			Map<String, Object> body = "daily".equals(report.get("report_type"))
					? dailyReport(user, LocalDate.parse((String) report.get("key")))
					: monthlyReport(user, YearMonth.parse((String) report.get("key")));
			Map<String, Object> r = obj("report_id", report.get("report_id"), "report_type", report.get("report_type"),
					"report_title", report.get("report_title"), "read_count", report.get("read_count"));
			r.putAll(body);
			putUnread(user, r);
			return ok(r);
		}
	}

	static Object reportList(Req req) {
		Store.User user = req.user();
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		String type = req.p("report_type");
		if (!type.equals("daily") && !type.equals("monthly")) {
			return error("bad_report_type", "报告类型不正确：" + type);
		}
		int page = req.pInt("current_page", 1);
		int perPage = req.pInt("per_page_count", 5);
		if (page < 1 || perPage < 1) {
			return error("bad_page", "分页参数不正确：current_page=" + req.p("current_page") + ", per_page_count=" + req.p("per_page_count"));
		}
		synchronized (user) {
			List<Map<String, Object>> all = reportsOfType(user, type);
			List<Object> items = new ArrayList<Object>();
			for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
				Map<String, Object> r = all.get(i);
				items.add(obj("report_id", r.get("report_id"), "report_title", r.get("report_title"), "read_count", r.get("read_count")));
			}
			Map<String, Object> reply = obj("report_type", type, "max_page", Math.max(1, (all.size() + perPage - 1) / perPage),
					"current_page", page, "per_page_count", perPage, "result", all.size(), "report_list", items);
			putUnread(user, reply);
			return ok(reply);
		}
	}

	// ---------------------------------------------------------------- public API

	/** day "yyyy-MM-dd" -> child key -> values, created if absent. */
	public static Map<String, Map<String, List<String>>> values(Store.User user) {
		synchronized (user) {
			Object map = user.data.get("task_values");
			if (map == null) {
				map = new TreeMap<String, Map<String, List<String>>>();
				user.data.put("task_values", map);
			}
			return (Map<String, Map<String, List<String>>>) map;
		}
	}

	public static List<Map<String, Object>> definitions() {
		return GROUPS;
	}

	public static Map<String, Object> definition(String childKey) {
		return CHILDREN.get(childKey);
	}

	/** The tasks and group completion for a day, in the task_list format. */
	public static Map<String, Object> tasks(Store.User user, String dayText) {
		LocalDate day = parseDay(dayText);
		synchronized (user) {
			double age = age(user, day);
			Map<String, Object> tasks = new LinkedHashMap<String, Object>();
			Map<String, Object> complete = new LinkedHashMap<String, Object>();
			for (Map<String, Object> group : GROUPS) {
				String groupKey = (String) group.get("key");
				complete.put(groupKey, groupComplete(user, groupKey, day.toString()));
				if (groupKey.equals(HEIGHT_GROUP) && !heightListed(user, day)) {
					continue;
				}
				Map<String, Object> children = new LinkedHashMap<String, Object>();
				for (String key : childKeys(groupKey, age)) {
					Map<String, Object> c = CHILDREN.get(key);
					children.put(key, obj("t_id", c.get("t_id"), "is_finish", value(user, day, key) != null,
							"questions", c.get("questions"), "task_target", c.get("task_target"),
							"selections", c.get("selections"), "values", c.get("values")));
				}
				tasks.put(groupKey, children);
			}
			return obj("tasks", tasks, "is_task_group_complete", complete);
		}
	}

	/** Stores the value for the day and returns the submit_task response. */
	public static Map<String, Object> submit(Store.User user, String taskId, List<String> values, String dayText) {
		LocalDate day = parseDay(dayText == null || dayText.isEmpty() ? LocalDate.now().toString() : dayText);
		if (day.isAfter(LocalDate.now())) {
			throw new IllegalArgumentException("不能提交未来日期的任务：" + day);
		}
		Map<String, Object> child = null;
		for (Map<String, Object> c : CHILDREN.values()) {
			if (String.valueOf(c.get("t_id")).equals(taskId) || c.get("key").equals(taskId)) {
				child = c;
			}
		}
		if (child == null) {
			throw new IllegalArgumentException("没有这个任务：" + taskId);
		}
		String key = (String) child.get("key");
		String groupKey = (String) child.get("group");
		synchronized (user) {
			if (!listed(child, age(user, day))) {
				throw new IllegalArgumentException(child.get("name") + "任务不适合宝宝现在的年龄");
			}
			checkValues(child, values);
			boolean taskWasFinished = value(user, day, key) != null;
			boolean dayWasComplete = allComplete(user, day);
			Map<String, List<String>> dayValues = values(user).get(day.toString());
			if (dayValues == null) {
				dayValues = new TreeMap<String, List<String>>();
				values(user).put(day.toString(), dayValues);
			}
			dayValues.put(key, new ArrayList<String>(values));

			Map<String, Object> r = obj("task_id", child.get("t_id"), "task_key", key, "task_date", day.toString(), "values", values);
			r.put("group", groupKey);
			r.put("group_complete", groupComplete(user, groupKey, day.toString()));
			boolean all = allComplete(user, day);
			r.put("all_complete", all);
			Map<String, Object> daily = all ? addReport(user, "daily", day.toString(), day.getYear() + "年" + day.getMonthValue() + "月" + day.getDayOfMonth() + "日 每日报告") : null;
			r.put("daily_report", daily == null ? "" : daily.get("report_id"));
			r.put("daily_report_title", daily == null ? "" : daily.get("report_title"));
			r.put("done_task_num", doneDays(user, day));
			int kissCore = all ? (Integer) dailyReport(user, day).get("total_task_score") / 10 : 0;
			r.put("kiss_core", kissCore);
			if (!taskWasFinished) {
				user.data.put("calc_score", MineRoutes.score(user.data.get("calc_score")) + 1);
			}
			if (all && !dayWasComplete) {
				user.data.put("kiss_score", MineRoutes.score(user.data.get("kiss_score")) + kissCore);
			}

			String monthlyId = "";
			String monthlyTitle = "";
			boolean updateScheme = false;
			if (key.equals(HEIGHT_TASK)) {
				// The profile keeps the latest measurement: this record unless a later height record
				// exists, and not when the profile itself was measured later (ProfileRoutes "profile_date").
				Map.Entry<String, List<String>> latest = heights(user).lastEntry();
				Object profileDate = user.data.get("profile_date");
				if (profileDate == null || latest.getKey().compareTo(String.valueOf(profileDate)) >= 0) {
					user.profile.put("current_height", num(latest.getValue().get(0)));
					user.profile.put("current_weight", num(latest.getValue().get(1)));
				}
				YearMonth month = YearMonth.from(day);
				updateScheme = findReport(user, "monthly", month.toString()) != null;
				Map<String, Object> monthly = addReport(user, "monthly", month.toString(), month.getYear() + "年" + month.getMonthValue() + "月 月度报告");
				monthlyId = (String) monthly.get("report_id");
				monthlyTitle = (String) monthly.get("report_title");
			}
			r.put("report_id", monthlyId);
			r.put("monthly_report_title", monthlyTitle);
			r.put("update_scheme", updateScheme);
			putUnread(user, r);
			return r;
		}
	}

	/** The children listed for a group at an age (years). */
	public static List<String> childKeys(String groupKey, double age) {
		List<String> keys = new ArrayList<String>();
		for (Map<String, Object> c : CHILDREN.values()) {
			if (groupKey.equals(c.get("group")) && listed(c, age)) {
				keys.add((String) c.get("key"));
			}
		}
		return keys;
	}

	/** Age in years on a day, from profile child_birthday (6 when unknown). */
	public static double age(Store.User user, LocalDate day) {
		LocalDate birthday = birthday(user);
		return birthday == null ? 6.0 : Math.max(0, ChronoUnit.DAYS.between(birthday, day) / 365.25);
	}

	public static boolean groupComplete(Store.User user, String groupKey, String dayText) {
		LocalDate day = parseDay(dayText);
		synchronized (user) {
			if (groupKey.equals(HEIGHT_GROUP)) {
				return monthRecord(heights(user), YearMonth.from(day), day) != null;
			}
			for (String key : childKeys(groupKey, age(user, day))) {
				if (value(user, day, key) == null) {
					return false;
				}
			}
			return true;
		}
	}

	public static boolean allComplete(Store.User user, String dayText) {
		return allComplete(user, parseDay(dayText));
	}

	private static boolean allComplete(Store.User user, LocalDate day) {
		for (String group : DAILY_GROUPS) {
			if (!groupComplete(user, group, day.toString())) {
				return false;
			}
		}
		return true;
	}

	/** Number of tasks listed on that day without a value (the height task counts when listed). */
	public static int unfinishedCount(Store.User user, String dayText) {
		LocalDate day = parseDay(dayText);
		synchronized (user) {
			int count = 0;
			for (Map<String, Object> group : GROUPS) {
				String groupKey = (String) group.get("key");
				if (groupKey.equals(HEIGHT_GROUP) && !heightListed(user, day)) {
					continue;
				}
				for (String key : childKeys(groupKey, age(user, day))) {
					if (value(user, day, key) == null) {
						count++;
					}
				}
			}
			return count;
		}
	}

	public static boolean meets(String childKey, List<String> values) {
		if (!CHILDREN.containsKey(childKey)) {
			return false;
		}
		Map<String, Object> target = (Map<String, Object>) CHILDREN.get(childKey).get("target");
		if (target == null) {
			return true;
		}
		int index = ((Number) target.get("index")).intValue();
		return values.size() > index && meetsNumber(target, num(values.get(index)));
	}

	/** The wheel labels of the values, e.g. ["ball","60"] -> "球类 1小时"; height -> "120.5cm 23kg". */
	public static String label(String childKey, List<String> values) {
		if (childKey.equals(HEIGHT_TASK)) {
			return values.get(0) + "cm " + values.get(1) + "kg";
		}
		Map<String, Object> c = CHILDREN.get(childKey);
		if (c == null) {
			return String.join(" ", values);
		}
		List<List<String>> selections = (List<List<String>>) c.get("selections");
		List<List<String>> allowed = (List<List<String>>) c.get("values");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < values.size() && i < allowed.size(); i++) {
			int j = allowed.get(i).indexOf(values.get(i));
			text.append(i > 0 ? " " : "").append(j >= 0 ? selections.get(i).get(j) : values.get(i));
		}
		return text.toString();
	}

	public static List<Map<String, Object>> reports(Store.User user) {
		synchronized (user) {
			Object list = user.data.get("reports");
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
				user.data.put("reports", list);
			}
			return (List<Map<String, Object>>) list;
		}
	}

	// ---------------------------------------------------------------- tasks and values

	private static List<Map<String, Object>> children(Map<String, Object> group) {
		return (List<Map<String, Object>>) group.get("children");
	}

	/** Listed when min_age < age <= max_age (either bound optional). */
	private static boolean listed(Map<String, Object> child, double age) {
		Object min = child.get("min_age");
		Object max = child.get("max_age");
		return (min == null || age > ((Number) min).doubleValue()) && (max == null || age <= ((Number) max).doubleValue());
	}

	private static String groupOf(String childKey) {
		Map<String, Object> c = CHILDREN.get(childKey);
		return c == null ? "" : (String) c.get("group");
	}

	private static List<String> value(Store.User user, LocalDate day, String key) {
		Map<String, List<String>> dayValues = values(user).get(day.toString());
		return dayValues == null ? null : dayValues.get(key);
	}

	private static void checkValues(Map<String, Object> child, List<String> values) {
		String name = (String) child.get("name");
		if (child.get("key").equals(HEIGHT_TASK)) {
			if (values.size() != 2) {
				throw new IllegalArgumentException("请输入身高和体重");
			}
			double height = num(values.get(0));
			double weight = num(values.get(1));
			if (!(height >= 30 && height <= 250)) {
				throw new IllegalArgumentException("身高应在30~250厘米之间：" + values.get(0));
			}
			if (!(weight >= 2 && weight <= 200)) {
				throw new IllegalArgumentException("体重应在2~200公斤之间：" + values.get(1));
			}
			return;
		}
		List<List<String>> allowed = (List<List<String>>) child.get("values");
		if (values.size() != allowed.size()) {
			throw new IllegalArgumentException("请为" + name + "选择" + allowed.size() + "个数值");
		}
		for (int i = 0; i < values.size(); i++) {
			if (!allowed.get(i).contains(values.get(i))) {
				throw new IllegalArgumentException(name + "没有这个选项：" + values.get(i));
			}
		}
	}

	private static boolean meetsNumber(Map<String, Object> target, double v) {
		Object min = target.get("min");
		Object max = target.get("max");
		return !Double.isNaN(v) && (min == null || v >= ((Number) min).doubleValue()) && (max == null || v <= ((Number) max).doubleValue());
	}

	/** day -> [height, weight] of every height record, in day order. */
	private static TreeMap<String, List<String>> heights(Store.User user) {
		TreeMap<String, List<String>> heights = new TreeMap<String, List<String>>();
		for (Map.Entry<String, Map<String, List<String>>> e : values(user).entrySet()) {
			List<String> hw = e.getValue().get(HEIGHT_TASK);
			if (hw != null) {
				heights.put(e.getKey(), hw);
			}
		}
		return heights;
	}

	/** The first height record day of the month on or before the given day, or null. */
	private static String monthRecord(TreeMap<String, List<String>> heights, YearMonth month, LocalDate upTo) {
		String first = heights.ceilingKey(month.atDay(1).toString());
		return first != null && first.compareTo(upTo.toString()) <= 0 ? first : null;
	}

	/** group_height is listed unless the month has a height record before the day. */
	private static boolean heightListed(Store.User user, LocalDate day) {
		return monthRecord(heights(user), YearMonth.from(day), day.minusDays(1)) == null;
	}

	private static int doneDays(Store.User user, LocalDate upTo) {
		int n = 0;
		for (String day : values(user).keySet()) {
			if (day.compareTo(upTo.toString()) <= 0 && allComplete(user, LocalDate.parse(day))) {
				n++;
			}
		}
		return n;
	}

	private static double currentHeight(Store.User user) {
		double h = num(user.profile.get("current_height"));
		return h > 0 ? h : 0;
	}

	/** The latest height record as two strings, else (or when the profile was measured later) the profile's current height and weight, else empty. */
	private static List<String> lastHeightWeight(Store.User user, TreeMap<String, List<String>> heights) {
		List<String> hw = new ArrayList<String>();
		Object profileDate = user.data.get("profile_date");
		if (!heights.isEmpty() && (profileDate == null || heights.lastKey().compareTo(String.valueOf(profileDate)) >= 0)) {
			hw.addAll(heights.lastEntry().getValue());
		} else if (num(user.profile.get("current_height")) > 0 && num(user.profile.get("current_weight")) > 0) {
			hw.add(fmt(num(user.profile.get("current_height"))));
			hw.add(fmt(num(user.profile.get("current_weight"))));
		}
		return hw;
	}

	// ---------------------------------------------------------------- reports

	private static List<Map<String, Object>> reportsOfType(Store.User user, String type) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : reports(user)) {
			if (type.equals(r.get("report_type"))) {
				list.add(r);
			}
		}
		// newest first
		list.sort((a, b) -> ((String) b.get("key")).compareTo((String) a.get("key")));
		return list;
	}

	private static Map<String, Object> findReport(Store.User user, String type, String key) {
		for (Map<String, Object> r : reports(user)) {
			if (type.equals(r.get("report_type")) && key.equals(r.get("key"))) {
				return r;
			}
		}
		return null;
	}

	/** The report of that type and key, created (unread) if absent. */
	private static Map<String, Object> addReport(Store.User user, String type, String key, String title) {
		Map<String, Object> report = findReport(user, type, key);
		if (report == null) {
			int seq = user.data.get("report_seq") == null ? 1 : (Integer) user.data.get("report_seq") + 1;
			user.data.put("report_seq", seq);
			report = obj("report_id", String.valueOf(seq), "report_type", type, "key", key, "report_title", title, "read_count", 0);
			reports(user).add(report);
		}
		return report;
	}

	private static void putUnread(Store.User user, Map<String, Object> r) {
		int daily = 0;
		int monthly = 0;
		for (Map<String, Object> report : reports(user)) {
			if ((Integer) report.get("read_count") == 0) {
				if ("daily".equals(report.get("report_type"))) {
					daily++;
				} else {
					monthly++;
				}
			}
		}
		r.put("unread_report_count", daily + monthly);
		r.put("unread_daily_report_count", daily);
		r.put("unread_monthly_report_count", monthly);
	}

	/** The daily report of a day, from its stored values (DayReportActivity). */
	private static Map<String, Object> dailyReport(Store.User user, LocalDate day) {
		double age = age(user, day);
		Map<String, Object> met = new LinkedHashMap<String, Object>();
		Map<String, Object> unmet = new LinkedHashMap<String, Object>();
		List<String> unmetNames = new ArrayList<String>();
		for (String group : DAILY_GROUPS) {
			for (String key : childKeys(group, age)) {
				List<String> v = value(user, day, key);
				if (v == null) {
					continue;
				}
				if (meets(key, v)) {
					met.put(key, obj("task_value", label(key, v)));
				} else {
					unmet.put(key, obj("task_feedback", CHILDREN.get(key).get("feedback"), "task_value", label(key, v)));
					unmetNames.add((String) CHILDREN.get(key).get("name"));
				}
			}
		}
		int total = met.size() + unmet.size();
		int score = total == 0 ? 0 : (int) Math.round(100.0 * met.size() / total);
		String grade = score >= 90 ? "优秀" : score >= 75 ? "良好" : score >= 60 ? "合格" : "待加强";
		String summary = (day.equals(LocalDate.now()) ? "今天" : "这一天") + "完成了" + total + "项任务，" + met.size() + "项达标，" + unmet.size() + "项未达标。"
				+ (unmetNames.isEmpty() ? "全部达标，继续保持！" : "需要加强：" + String.join("、", unmetNames) + "。");
		return obj("report_date", day.toString(), "task_color", score >= 60 ? "green" : "red", "task_grade", grade,
				"report_summery", summary, "total_task_score", score, "total_task_num", total,
				"un_standard_task_num", unmet.size(), "standard_task_num", met.size(),
				"un_standard_task", unmet, "standard_task", met);
	}

	/** The monthly report of a month, from its first height record and the 30 days before it. */
	private static Map<String, Object> monthlyReport(Store.User user, YearMonth month) {
		TreeMap<String, List<String>> heights = heights(user);
		String dayText = monthRecord(heights, month, month.atEndOfMonth());
		if (dayText == null) {
			throw new IllegalStateException("no height record in " + month);
		}
		LocalDate day = LocalDate.parse(dayText);
		double height = num(heights.get(dayText).get(0));
		double weight = num(heights.get(dayText).get(1));
		String sex = sex(user);
		int ageMonths = ageMonths(user, day);
		int pct = percent(sex, ageMonths, height);
		double[] adult = predictAdult(user, height, ageMonths);
		double target = targetHeight(user);
		Map<String, Object> level = heightLevel(pct);

		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("report_date", dayText);
		r.put("height_type", level.get("type"));
		r.put("height_color", level.get("color"));
		r.put("height_score", pct);
		r.put("height_score_desc", "超过了" + pct + "%的同龄孩子");
		r.put("height_forecast_desc", "按目前的生长情况，宝宝成年身高预计在" + fmt(adult[0]) + "cm~" + fmt(adult[1])
				+ "cm之间，遗传身高为" + fmt(target) + "cm。");

		double bmi = weight / (height / 100 * height / 100);
		Map<String, Object> bmiLevel = bmiLevel(sex, ageMonths, bmi);
		r.put("weight_type", bmiLevel.get("type"));
		r.put("weight_color", bmiLevel.get("color"));
		r.put("bmi_value", String.format("%.1f", bmi));

		// Earlier measurements: the profile's (ProfileRoutes "height_records") and the height tasks before this day.
		TreeMap<String, Double> earlier = new TreeMap<String, Double>();
		Object records = user.data.get("height_records");
		if (records instanceof List) {
			for (Map<String, Object> m : (List<Map<String, Object>>) records) {
				if (String.valueOf(m.get("date")).compareTo(dayText) < 0 && num(m.get("height")) > 0) {
					earlier.put(String.valueOf(m.get("date")), num(m.get("height")));
				}
			}
		}
		for (Map.Entry<String, List<String>> e : heights.headMap(dayText).entrySet()) {
			earlier.put(e.getKey(), num(e.getValue().get(0)));
		}
		String speedDesc;
		if (earlier.isEmpty()) {
			r.put("grow_speed_color", "gray");
			r.put("grow_speed", "--");
			speedDesc = "暂无上次记录";
		} else {
			Map.Entry<String, Double> previous = earlier.lastEntry();
			double months = Math.max(1, ChronoUnit.DAYS.between(LocalDate.parse(previous.getKey()), day) / 30.44);
			double perYear = (height - previous.getValue()) / months * 12;
			double years = ageMonths / 12.0;
			double expected = years < 1 ? 20 : years < 2 ? 9 : years < 3 ? 7 : 5;
			speedDesc = perYear >= expected ? "正常" : "偏慢";
			r.put("grow_speed_color", perYear >= expected ? "green" : "red");
			r.put("grow_speed", String.format("%.1fcm/年", perYear));
		}
		r.put("grow_speed_desc", speedDesc);
		r.put("adult_height", list(adult[0], adult[1], pct));
		r.put("source_data", obj("sex", sex, "age_month", ageMonths, "height", height, "weight", weight));

		List<Object> history = new ArrayList<Object>();
		if (num(user.profile.get("birth_height")) > 0) {
			history.add(obj("height", round1(num(user.profile.get("birth_height"))), "age_month", 0));
		}
		for (Map.Entry<String, Double> e : earlier.entrySet()) {
			history.add(obj("height", round1(e.getValue()), "age_month", Math.min(227, ageMonths(user, LocalDate.parse(e.getKey())))));
		}
		List<Object> p3 = new ArrayList<Object>();
		List<Object> p97 = new ArrayList<Object>();
		for (int age = 0; age <= 18; age++) {
			double[] p = percentiles(sex, age * 12);
			p3.add(obj("height", p[0], "age", age));
			p97.add(obj("height", p[2], "age", age));
		}
		Map<String, Object> chart = obj("parent_height", round1(target),
				"height_data", list(obj("height", height, "age_month", Math.min(227, ageMonths))),
				"weight_data", list(obj("weight", weight)), "3", p3, "97", p97, "history_height", history);
		r.put("chart_data", chart);

		LocalDate from = day.minusDays(30);
		LocalDate to = day.minusDays(1);
		int recorded = 0;
		int metCount = 0;
		int total = 0;
		for (String group : new String[] {"group_sleep", "group_food", "group_sports", "group_supplements", "group_mood"}) {
			Map<String, Object> section = section(user, group, from, to);
			r.put(group, section);
			if (Boolean.TRUE.equals(section.get("is_display"))) {
				recorded = Math.max(recorded, (Integer) section.get("task_record_num"));
				metCount += (Integer) section.remove("met");
				total += (Integer) section.remove("total");
			}
		}
		r.put("report_summery", "宝宝本次测量身高" + fmt(height) + "cm，体重" + fmt(weight) + "kg，超过了" + pct + "%的同龄孩子，"
				+ (earlier.isEmpty() ? "这是第一次测量记录" : "生长速度" + speedDesc) + "。" + (recorded == 0 ? "过去30天还没有任务记录，坚持完成每天的任务吧。"
				: "过去30天记录任务" + recorded + "天，达标率" + Math.round(100.0 * metCount / total) + "%。"));
		return r;
	}

	/** One plan section of the monthly report (MonthReportActivity.addSchemeData). */
	private static Map<String, Object> section(Store.User user, String group, LocalDate from, LocalDate to) {
		List<String> days = new ArrayList<String>();
		for (Map.Entry<String, Map<String, List<String>>> e : values(user).entrySet()) {
			if (e.getKey().compareTo(from.toString()) >= 0 && e.getKey().compareTo(to.toString()) <= 0) {
				for (String key : e.getValue().keySet()) {
					if (group.equals(groupOf(key)) && !days.contains(e.getKey())) {
						days.add(e.getKey());
					}
				}
			}
		}
		if (days.isEmpty()) {
			return obj("is_display", false);
		}
		Map<String, Object> s = obj("is_display", true, "task_start_time", days.get(0), "task_end_time", days.get(days.size() - 1),
				"task_record_num", days.size());
		Map<String, Object> avgInfo = new LinkedHashMap<String, Object>();
		List<Object> daily = new ArrayList<Object>();
		int met = 0;
		int total = 0;
		for (String key : CHILDREN.keySet()) {
			Map<String, Object> c = CHILDREN.get(key);
			if (!group.equals(c.get("group"))) {
				continue;
			}
			Map<String, Object> target = (Map<String, Object>) c.get("target");
			int index = ((Number) target.get("index")).intValue();
			double sum = 0;
			int n = 0;
			int metDays = 0;
			for (String day : days) {
				List<String> v = values(user).get(day).get(key);
				if (v != null) {
					sum += num(v.get(index));
					n++;
					metDays += meets(key, v) ? 1 : 0;
				}
			}
			if (n == 0) {
				continue;
			}
			met += metDays;
			total += n;
			double avg = sum / n;
			boolean good = "days".equals(c.get("avg")) ? metDays == n : meetsNumber(target, avg);
			String avgText = "days".equals(c.get("avg")) ? metDays + "/" + n + "天"
					: "time".equals(c.get("avg")) ? String.format("%d:%02d", (int) avg, Math.round((avg - (int) avg) * 60))
					: fmt(Math.round(avg * 10) / 10.0) + c.get("unit");
			Number ref = (Number) (target.get("min") != null ? target.get("min") : target.get("max"));
			avgInfo.put(key, obj("color", good ? "gray" : "red", "feedback", good ? "" : c.get("feedback"),
					"ref_value", ref.intValue(), "avg_value", avgText));
		}
		if (group.equals("group_sleep")) {
			for (String day : days) {
				List<String> v = values(user).get(day).get("task_shuimianshichang");
				if (v != null) {
					daily.add(obj("task_date", day, "task_value", num(v.get(0))));
				}
			}
			s.put("sleep_shichang_list", daily);
			s.put("sleep_shichang_ref_value", ((Number) ((Map<String, Object>) CHILDREN.get("task_shuimianshichang").get("target")).get("min")).intValue());
			s.put("sleep_avg_info", avgInfo);
		} else if (group.equals("group_sports")) {
			Map<String, Object> kinds = new LinkedHashMap<String, Object>();
			for (String day : days) {
				List<String> v = values(user).get(day).get("task_yundong");
				if (v != null) {
					daily.add(obj("task_date", day, "sports_value", round1(num(v.get(1)) / 60)));
					kinds.put(v.get(0), kinds.containsKey(v.get(0)) ? (Integer) kinds.get(v.get(0)) + 1 : 1);
				}
			}
			if (avgInfo.containsKey("task_yundong")) {
				((Map<String, Object>) avgInfo.get("task_yundong")).put("sports_kind", kinds);
			}
			s.put("daily_sports_list", daily);
			s.put("sports_ref_value", 1);
			s.put("sports_avg_info", avgInfo);
		} else if (group.equals("group_mood")) {
			int[] counts = new int[4];
			for (String day : days) {
				List<String> v = values(user).get(day).get("task_xinqing");
				if (v != null) {
					counts[(int) num(v.get(0))]++;
				}
			}
			s.put("mood_avg_info", obj("task_xinqing", obj("mood_kind", obj("3", counts[3], "2", counts[2], "1", counts[1]),
					"feedback", counts[1] > counts[3] ? CHILDREN.get("task_xinqing").get("feedback") : "宝宝这段时间心情不错，继续保持！")));
		} else {
			// food and supplements: per day, the keys whose task was met
			String recordsKey = group.equals("group_food") ? "food_records" : "supplements_records";
			for (String day : days) {
				List<Object> keys = new ArrayList<Object>();
				for (Map.Entry<String, List<String>> e : values(user).get(day).entrySet()) {
					if (group.equals(groupOf(e.getKey())) && meets(e.getKey(), e.getValue())) {
						keys.add(e.getKey());
					}
				}
				daily.add(obj("task_date", day, recordsKey, keys));
			}
			s.put(group.equals("group_food") ? "daily_food_list" : "daily_supplements_list", daily);
			s.put(group.equals("group_food") ? "food_avg_info" : "supplements_avg_info", avgInfo);
		}
		s.put("met", met);
		s.put("total", total);
		return s;
	}

	// ---------------------------------------------------------------- growth

	private static String sex(Store.User user) {
		return str(user.profile.get("child_sex"), "boy");
	}

	private static LocalDate birthday(Store.User user) {
		String text = str(user.profile.get("child_birthday"), "");
		try {
			return text.isEmpty() ? null : parseDay(text);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static int ageMonths(Store.User user, LocalDate day) {
		LocalDate birthday = birthday(user);
		return birthday == null ? 72 : (int) Math.max(0, ChronoUnit.MONTHS.between(birthday, day));
	}

	/** {P3, P50, P97} height at an age in months, from ProfileRoutes' reference table (height_reference.json). */
	private static double[] percentiles(String sex, int ageMonths) {
		return ProfileRoutes.row("height", "boy".equals(sex) ? "boy" : "girl", ageMonths / 12.0);
	}

	/** Standard score as ProfileRoutes computes it: P3 and P97 are -1.881 and +1.881. */
	private static double zScore(String sex, int ageMonths, double height) {
		double[] p = percentiles(sex, ageMonths);
		return (height - p[1]) / ((height >= p[1] ? p[2] - p[1] : p[1] - p[0]) / 1.881);
	}

	/** Height percentile, 1..99 (the height_score of ProfileRoutes). */
	private static int percent(String sex, int ageMonths, double height) {
		return (int) Math.max(1, Math.min(99, Math.round(ProfileRoutes.phi(zScore(sex, ageMonths, height)) * 100)));
	}

	/** The genetic target height of ProfileRoutes, or the P50 at 18 when a parent height is missing. */
	private static double targetHeight(Store.User user) {
		double target = ProfileRoutes.targetHeight(user);
		return target > 0 ? round1(target) : round1(percentiles(sex(user), 216)[1]);
	}

	/** Adult height range [adult - 3, adult + 3], adult being the height at 18 with the same standard score. */
	private static double[] predictAdult(Store.User user, double height, int ageMonths) {
		String sex = sex(user);
		double z = zScore(sex, ageMonths, height);
		double[] adult = percentiles(sex, 216);
		double projected = adult[1] + z * ((z >= 0 ? adult[2] - adult[1] : adult[1] - adult[0]) / 1.881);
		return new double[] {round1(projected - 3), round1(projected + 3)};
	}

	/** The first entry of a ProfileRoutes level list (height_levels) whose "below" exceeds the percentile. */
	private static Map<String, Object> heightLevel(int pct) {
		Map<String, Object> level = null;
		for (Object l : (List<Object>) ProfileRoutes.REF.get("height_levels")) {
			level = (Map<String, Object>) l;
			if (pct < num(level.get("below"))) {
				break;
			}
		}
		return level;
	}

	/** BMI class of ProfileRoutes' bmi table: {type, color, tip}. */
	private static Map<String, Object> bmiLevel(String sex, int ageMonths, double bmi) {
		double[] b = ProfileRoutes.row("bmi", "boy".equals(sex) ? "boy" : "girl", ageMonths / 12.0);
		String name = bmi < b[0] ? "thin" : bmi < b[1] ? "normal" : bmi < b[2] ? "overweight" : "obese";
		return (Map<String, Object>) ((Map<String, Object>) ProfileRoutes.REF.get("bmi_levels")).get(name);
	}

	// ---------------------------------------------------------------- small helpers

	/** "yyyy-MM-dd" (also "yyyy-M-d", and a trailing time is ignored). */
	static LocalDate parseDay(String text) {
		String day = text == null ? "" : text.trim();
		if (day.indexOf(' ') > 0) {
			day = day.substring(0, day.indexOf(' '));
		}
		try {
			return LocalDate.parse(day, DateTimeFormatter.ofPattern("uuuu-M-d"));
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("日期格式不正确：" + text);
		}
	}

	private static String str(Object value, String fallback) {
		return value == null || String.valueOf(value).isEmpty() ? fallback : String.valueOf(value);
	}

	private static double round1(double v) {
		return Double.isNaN(v) ? 0 : Math.round(v * 10) / 10.0;
	}

	/** 120.0 -> "120", 120.5 -> "120.5". */
	private static String fmt(double v) {
		double r = round1(v);
		return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
	}

	private static List<Object> list(Object... items) {
		List<Object> list = new ArrayList<Object>();
		Collections.addAll(list, items);
		return list;
	}
}
