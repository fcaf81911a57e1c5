/*
 * Part of the server stand-in: "my statistics" and its charts (MyStatisticActivity,
 * HWChartActivity, MonthChartActivity) and the task history (HistoryTaskActivity).
 * Every route needs a valid login (actor_id + access_token). A past day's commit goes through
 * /zgl_v2/submit_task/ with task_date, which TaskRoutes handles.
 *
 * Routes:
 *   GET /zgl_v2/statistics/          this calendar month's progress: prograss (0..100), task_title, per group.
 *   GET /zgl_v2/statistics_all/      month (the child's month of age), type task_shengao | task_tizhong:
 *                                    the growth chart (percentile curves and the child's points).
 *   GET /zgl_v2/statistics_by_month/ month (month of age), type (a task key): one month of age, day by day.
 *   GET /zgl_v2/history/             the calendar: unfinished counts per day, enable_date, report_date.
 *   GET /zgl_v2/history_task/        task_date: that day's tasks (task_list format) and stored values.
 *
 * What these routes read (they keep nothing of their own):
 *   - TaskRoutes: the task values (day -> child key -> values), the task definitions (tasks.json),
 *     tasks(user, day), unfinishedCount, groupComplete, meets.
 *   - user.profile child_sex, child_birthday, current_weight; user.data regist_date (AccountRoutes),
 *     profile_date and height_records [{date, height}] (ProfileRoutes).
 *
 * Rules:
 *   - The child's heights are ProfileRoutes' height_records plus every task_shengao record (a
 *     record wins over a profile height of the same day); weights are the task_shengao records, or
 *     the profile's current_weight on profile_date while there is no record.
 *   - Height percentiles use ProfileRoutes' table (height_reference.json, P3/P50/P97 by year, a
 *     split normal with P3/P97 at z = -/+1.881), the same as the task list and the reports; weight
 *     percentiles use weight_percentiles.csv (an approximation, see its header).
 *   - The growth chart's x index i is month of age i + 12, because HWChartActivity reads
 *     advice_value at "x index + 12"; records before 12 months are not drawn.
 *   - A month of the month chart is a month of age: from birthday + month months to the day before
 *     birthday + month + 1 months. Months before the user's start or after the current one are refused.
 *   - The history covers the last 30 days (not before the user's start day): each can be redone.
 *     report_date is the day the next monthly report comes, as TaskRoutes' next_report_days: the
 *     1st of next month once this month has a height record, today otherwise.
 *   - Statistics count the daily tasks listed on each day of this calendar month up to today, plus
 *     the monthly height task once (done when this month has a height record).
 */
package growupserver;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static growupserver.GrowServer.error;
import static growupserver.GrowServer.obj;
import static growupserver.GrowServer.ok;

@SuppressWarnings("unchecked")
public class StatsRoutes {

	/** The curves of the growth chart and their standard scores. */
	static final double[] PCTS = {3, 10, 25, 50, 75, 90, 97};
	static final double[] Z = {-1.881, -1.2816, -0.6745, 0, 0.6745, 1.2816, 1.881};
	/** x index 0 of the growth chart is this month of age; the tables end at 216 (18 years). */
	static final int FIRST_MONTH = 12;
	static final int LAST_MONTH = 216;
	static final int HISTORY_DAYS = 30;

	/** The month chart types (MyStatisticActivity's rows) and their names on that screen. */
	static final String[][] MONTH_TYPES = {
		{"task_yundong", "运动"}, {"task_xinqing", "心情"},
		{"task_niunai", "奶"}, {"task_jidan", "蛋"}, {"task_rou", "肉"}, {"task_zhushi", "主食"},
		{"task_zaoshui", "入睡时间"}, {"task_shuimianshichang", "睡眠时长"}, {"task_jianshaoyexin", "夜醒次数"},
		{"task_wushui", "午睡时长"}, {"task_bugai", "钙"}, {"task_buxin", "锌"}, {"task_weishengsu", "维生素"}};

	/** sex -> rows {month, p3, p10, p25, p50, p75, p90, p97} of weight_percentiles.csv. */
	private static final Map<String, List<double[]>> WEIGHT = loadWeight();

	static void register(GrowServer server) {
		server.route("/zgl_v2/statistics/", StatsRoutes::statistics);
		server.route("/zgl_v2/statistics_all/", StatsRoutes::statisticsAll);
		server.route("/zgl_v2/statistics_by_month/", StatsRoutes::statisticsByMonth);
		server.route("/zgl_v2/history/", StatsRoutes::calendar);
		server.route("/zgl_v2/history_task/", StatsRoutes::historyTask);
	}

	static Map<String, Object> noProfile() {
		return error("profile_incomplete", "请先完善宝宝的性别和生日");
	}

	// ---------------------------------------------------------------- routes

	/** GET_STATISTICS: finished / listed tasks from the 1st of this month (or the start day) to today. */
	static Object statistics(Req req) {
		Store.User user = req.user();
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		synchronized (user) {
			LocalDate today = LocalDate.now();
			LocalDate from = later(startDay(user), today.withDayOfMonth(1));
			Map<String, int[]> perGroup = new LinkedHashMap<String, int[]>();
			int done = 0;
			int total = 0;
			int met = 0;
			for (LocalDate day = from; !day.isAfter(today); day = day.plusDays(1)) {
				Map<String, Object> tasks = (Map<String, Object>) TaskRoutes.tasks(user, day.toString()).get("tasks");
				Map<String, List<String>> stored = TaskRoutes.values(user).get(day.toString());
				for (Map.Entry<String, Object> group : tasks.entrySet()) {
					if (group.getKey().equals("group_height")) {
						continue;
					}
					int[] g = perGroup.computeIfAbsent(group.getKey(), k -> new int[3]);
					for (String key : ((Map<String, Object>) group.getValue()).keySet()) {
						List<String> v = stored == null ? null : stored.get(key);
						g[1]++;
						if (v != null) {
							g[0]++;
							g[2] += TaskRoutes.meets(key, v) ? 1 : 0;
						}
					}
				}
			}
			// height is monthly: one task, done once this month has a height record
			boolean measured = TaskRoutes.groupComplete(user, "group_height", today.toString());
			perGroup.put("group_height", new int[] {measured ? 1 : 0, 1, measured ? 1 : 0});
			List<Object> groups = new ArrayList<Object>();
			for (Map.Entry<String, int[]> e : perGroup.entrySet()) {
				int[] g = e.getValue();
				done += g[0];
				total += g[1];
				met += g[2];
				groups.add(obj("group", e.getKey(), "done", g[0], "total", g[1], "met", g[2], "percent", percent(g[0], g[1])));
			}
			String title = total == 0 ? "本月还没有任务"
					: done == 0 ? "本月已有" + total + "项任务，还没有完成，快去完成今天的任务吧"
					: "本月完成了" + done + "项任务（共" + total + "项），其中" + met + "项达标";
			return ok(obj("prograss", percent(done, total), "task_title", title,
					"start_date", from.toString(), "end_date", today.toString(),
					"done_task_num", done, "total_task_num", total, "standard_task_num", met, "groups", groups));
		}
	}

	/** STATISTICS_ALL: the height or weight chart of HWChartActivity. */
	static Object statisticsAll(Req req) {
		Store.User user = req.user();
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		String type = req.p("type");
		if (!type.equals("task_shengao") && !type.equals("task_tizhong")) {
			return error("bad_type", "不支持的统计类型：" + type);
		}
		boolean height = type.equals("task_shengao");
		synchronized (user) {
			LocalDate birth = birthday(user);
			String sex = sex(user);
			if (birth == null || sex == null) {
				return noProfile();
			}
			int current = months(birth, LocalDate.now());
			int month = req.pInt("month", current);
			if (month < 0 || month > current) {
				return error("bad_month", "月龄不正确：" + req.p("month"));
			}
			TreeMap<String, Double> records = height ? heights(user) : weights(user);
			TreeMap<Integer, Double> byMonth = new TreeMap<Integer, Double>();
			for (Map.Entry<String, Double> e : records.entrySet()) {
				int m = months(birth, LocalDate.parse(e.getKey()));
				if (m >= FIRST_MONTH && m <= LAST_MONTH) {
					byMonth.put(m, e.getValue());
				}
			}
			int end = Math.max(month, byMonth.isEmpty() ? 0 : byMonth.lastKey()) + 6;
			end = Math.max(FIRST_MONTH + 6, Math.min(LAST_MONTH, end));

			List<Object> xTitle = new ArrayList<Object>();
			List<Object> xValue = new ArrayList<Object>();
			for (int m = FIRST_MONTH; m <= end; m++) {
				xTitle.add(String.valueOf(m));
				Double v = byMonth.get(m);
				xValue.add(v == null ? "" : f1(v));
			}
			// HWChartActivity reads a few keys past the last x index (up to firstIndex + 6 and last + 1).
			Map<String, Object> advice = new LinkedHashMap<String, Object>();
			double low = Double.MAX_VALUE;
			double high = 0;
			for (int m = FIRST_MONTH; m <= end + 7; m++) {
				double[] c = curves(sex, height, m);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 0; i < PCTS.length; i++) {
					row.put(String.format(Locale.ROOT, "%.1f", PCTS[i]), round(c[i], height ? 1 : 2));
				}
				advice.put(String.valueOf(m), row);
				if (m <= end) {
					low = Math.min(low, c[0]);
					high = Math.max(high, c[6]);
				}
			}
			int minY = (int) Math.max(0, Math.floor(low / 10) * 10 - 10);
			int maxY = (int) Math.ceil(high / 10) * 10 + 10;
			List<Object> yTitle = new ArrayList<Object>();
			for (int y = minY; y <= maxY; y += 10) {
				yTitle.add(String.valueOf(y));
			}

			String what = height ? "身高" : "体重";
			String unit = height ? "cm" : "kg";
			String peers = "同龄" + ("boy".equals(sex) ? "男孩" : "女孩");
			String actual;
			if (records.isEmpty()) {
				actual = "还没有" + what + "记录，在任务里记录身高体重后，这里会画出宝宝的" + what + "曲线";
			} else {
				LocalDate day = LocalDate.parse(records.lastKey());
				double v = records.lastEntry().getValue();
				int m = months(birth, day);
				actual = "最近一次记录（" + day + "，" + ageText(m) + "）：" + what + f1(v) + unit + "，超过了"
						+ percentile(sex, height, m, v) + "%的" + peers
						+ (byMonth.isEmpty() ? "。曲线从12个月开始画" : "");
			}
			double[] ref = curves(sex, height, month);
			String adviceText = peers + "（" + ageText(month) + "）参考" + what + "：中位数" + f1(ref[3]) + unit
					+ "，正常范围" + f1(ref[0]) + "~" + f1(ref[6]) + unit + "（第3~97百分位）";
			return ok(obj("title", what + "曲线", "unite_desc", what + "(" + unit + ")", "month", month, "type", type,
					"actual_data_desc", actual, "advice_data_desc", adviceText,
					"x_title", xTitle, "x_value", xValue, "y_title", yTitle, "y_value", yTitle,
					"min_y_value", String.valueOf(minY), "max_y_value", String.valueOf(maxY), "advice_value", advice));
		}
	}

	/** STATISTICS_MONTH: one task type over one month of age, for MonthChartActivity. */
	static Object statisticsByMonth(Req req) {
		Store.User user = req.user();
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		String type = req.p("type");
		String typeName = null;
		for (String[] t : MONTH_TYPES) {
			if (t[0].equals(type)) {
				typeName = t[1];
			}
		}
		if (typeName == null) {
			return error("bad_type", "不支持的统计类型：" + type);
		}
		synchronized (user) {
			LocalDate birth = birthday(user);
			if (birth == null) {
				return noProfile();
			}
			LocalDate today = LocalDate.now();
			int current = months(birth, today);
			int first = Math.min(current, months(birth, startDay(user)));
			int month = req.pInt("month", Integer.MIN_VALUE);
			if (month == Integer.MIN_VALUE) {
				return error("bad_month", "月龄不正确：" + req.p("month"));
			}
			if (month < first) {
				return error("no_earlier_month", "没有更早的记录了");
			}
			if (month > current) {
				return error("no_later_month", "已经是最新的一个月了");
			}
			LocalDate from = birth.plusMonths(month);
			LocalDate to = birth.plusMonths(month + 1).minusDays(1);

			// task_jianshaoyexin is stored as task_jianshaoyexin1 or 2 by age; the axis follows the
			// one listed at the start of the month.
			List<String> keys = new ArrayList<String>();
			if (type.equals("task_jianshaoyexin")) {
				for (String k : TaskRoutes.childKeys("group_sleep", TaskRoutes.age(user, from))) {
					if (k.startsWith(type)) {
						keys.add(k);
					}
				}
				keys.add(keys.contains("task_jianshaoyexin1") ? "task_jianshaoyexin2" : "task_jianshaoyexin1");
			} else {
				keys.add(type);
			}
			Map<String, Object> def = TaskRoutes.definition(keys.get(0));
			Map<String, Object> target = (Map<String, Object>) def.get("target");
			int index = ((Number) target.get("index")).intValue();
			List<String> labels = ((List<List<String>>) def.get("selections")).get(index);
			List<String> allowed = ((List<List<String>>) def.get("values")).get(index);

			// rows bottom to top by value (mood: 很差, 一般, 开心; the app marks row 2 for mood)
			List<Integer> order = new ArrayList<Integer>();
			for (int i = 0; i < allowed.size(); i++) {
				order.add(i);
			}
			order.sort(Comparator.comparingDouble(i -> ProfileRoutes.num(allowed.get(i))));
			List<Object> yTitle = new ArrayList<Object>();
			List<Object> yValue = new ArrayList<Object>();
			String standard = "";
			for (int i : order) {
				yTitle.add(labels.get(i));
				yValue.add(allowed.get(i));
				if (TaskRoutes.meets(keys.get(0), valueAt(index, allowed.get(i)))
						&& (standard.isEmpty() || target.get("min") == null)) {
					standard = allowed.get(i);
				}
			}

			List<Object> xTitle = new ArrayList<Object>();
			List<Object> xValue = new ArrayList<Object>();
			int recorded = 0;
			int met = 0;
			double sum = 0;
			for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
				xTitle.add(String.valueOf(day.getDayOfMonth()));
				Map<String, List<String>> stored = TaskRoutes.values(user).get(day.toString());
				String value = "";
				for (String k : keys) {
					List<String> v = stored == null ? null : stored.get(k);
					if (v != null && v.size() > index && allowed.contains(v.get(index))) {
						value = v.get(index);
						recorded++;
						met += TaskRoutes.meets(k, v) ? 1 : 0;
						sum += ProfileRoutes.num(value);
						break;
					}
				}
				xValue.add(value);
			}

			String unit = (String) def.get("unit");
			String range = from.getMonthValue() + "月" + from.getDayOfMonth() + "日~" + to.getMonthValue() + "月" + to.getDayOfMonth() + "日";
			String actual = range + (recorded == 0 ? "还没有记录" : "记录了" + recorded + "天，达标" + met + "天");
			if (recorded > 0 && "time".equals(def.get("avg"))) {
				double avg = sum / recorded;
				actual += "，平均" + String.format(Locale.ROOT, "%d:%02d", (int) avg, Math.round((avg - (int) avg) * 60));
			} else if (recorded > 0 && "number".equals(def.get("avg")) && !unit.isEmpty()) {
				actual += "，平均" + trim(round(sum / recorded, 1)) + unit;
			}
			if (month == current && !to.isBefore(today)) {
				actual += "（本月还有" + ChronoUnit.DAYS.between(today, to) + "天）";
			}
			String adviceText = "参考标准：" + ((String) def.get("task_target")).replaceAll("<[^>]*>", "").replaceFirst("^目标：", "");
			return ok(obj("title", typeName + "（" + ageText(month) + "）", "unite_desc", unit,
					"month", month, "type", type, "start_date", from.toString(), "end_date", to.toString(),
					"actual_data_desc", actual, "advice_data_desc", adviceText,
					"x_title", xTitle, "x_value", xValue, "y_title", yTitle, "y_value", yValue, "advice_value", standard,
					"has_previous", month > first, "has_next", month < current));
		}
	}

	/** CALENDAR_DATA: the days that can be redone and their unfinished counts. */
	static Object calendar(Req req) {
		Store.User user = req.user();
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		synchronized (user) {
			LocalDate today = LocalDate.now();
			LocalDate from = historyStart(user, today);
			Map<String, Object> unfinished = new LinkedHashMap<String, Object>();
			for (LocalDate day = from; !day.isAfter(today); day = day.plusDays(1)) {
				unfinished.put(day.toString(), TaskRoutes.unfinishedCount(user, day.toString()));
			}
			return ok(obj("report_date", reportDate(user, today).toString(), "unfinish_task", unfinished,
					"enable_date", list(from.toString(), today.toString())));
		}
	}

	/** HISTORY_TASK: a day's tasks in the task_list format, with the values stored that day. */
	static Object historyTask(Req req) {
		Store.User user = req.user();
		if (user == null) {
			return AccountRoutes.invalidLogin();
		}
		LocalDate day;
		try {
			day = LocalDate.parse(req.p("task_date").trim(), DateTimeFormatter.ofPattern("uuuu-M-d").withResolverStyle(ResolverStyle.STRICT));
		} catch (RuntimeException e) {
			return error("bad_date", "日期格式不正确：" + req.p("task_date"));
		}
		synchronized (user) {
			LocalDate today = LocalDate.now();
			if (day.isAfter(today)) {
				return error("future_day", "还不能填写以后的任务");
			}
			if (day.isBefore(historyStart(user, today))) {
				return error("too_old", day.isBefore(startDay(user)) ? "这一天还没有开始任务" : "只能补填最近" + HISTORY_DAYS + "天的任务");
			}
			Map<String, Object> r = new LinkedHashMap<String, Object>(TaskRoutes.tasks(user, day.toString()));
			Map<String, List<String>> stored = TaskRoutes.values(user).get(day.toString());
			Map<String, Object> presence = new LinkedHashMap<String, Object>();
			for (Object group : ((Map<String, Object>) r.get("tasks")).values()) {
				for (String key : ((Map<String, Object>) group).keySet()) {
					List<String> v = stored == null ? null : stored.get(key);
					if (key.equals("task_yundong") || key.equals("task_shengao")) {
						// lists: the app reads these with getContainedListValue (task_yundong must be present)
						presence.put(key, v == null ? new ArrayList<String>() : new ArrayList<String>(v));
					} else if (v != null && !v.isEmpty()) {
						presence.put(key, v.get(0));
					}
				}
			}
			r.put("presence_tasks", presence);
			r.put("height_percent_desc", heightDesc(user, day));
			r.put("task_date", day.toString());
			r.put("unfinish_count", TaskRoutes.unfinishedCount(user, day.toString()));
			return ok(r);
		}
	}

	// ---------------------------------------------------------------- growth

	/** The seven curve values (P3..P97) at a month of age. */
	static double[] curves(String sex, boolean height, int month) {
		double[] out = new double[PCTS.length];
		if (height) {
			double[] p = ProfileRoutes.row("height", sex, month / 12.0);
			for (int i = 0; i < Z.length; i++) {
				out[i] = p[1] + Z[i] * ((Z[i] < 0 ? p[1] - p[0] : p[2] - p[1]) / 1.881);
			}
			return out;
		}
		List<double[]> rows = WEIGHT.get(sex);
		double[] last = rows.get(rows.size() - 1);
		double m = Math.max(0, Math.min(last[0], month));
		for (int r = 0; r + 1 < rows.size(); r++) {
			double[] a = rows.get(r);
			double[] b = rows.get(r + 1);
			if (m <= b[0]) {
				double f = (m - a[0]) / (b[0] - a[0]);
				for (int i = 0; i < out.length; i++) {
					out[i] = a[i + 1] + f * (b[i + 1] - a[i + 1]);
				}
				return out;
			}
		}
		System.arraycopy(last, 1, out, 0, out.length);
		return out;
	}

	/** Share of peers below the value, 1..99: height as TaskRoutes computes it, weight along the curves. */
	static int percentile(String sex, boolean height, int month, double value) {
		double[] c = curves(sex, height, month);
		double p;
		if (height) {
			double z = value >= c[3] ? (value - c[3]) / ((c[6] - c[3]) / 1.881) : (value - c[3]) / ((c[3] - c[0]) / 1.881);
			p = 100 * ProfileRoutes.phi(z);
		} else if (value <= c[0]) {
			p = 1;
		} else if (value >= c[6]) {
			p = 99;
		} else {
			int i = 0;
			while (value > c[i + 1]) {
				i++;
			}
			p = PCTS[i] + (PCTS[i + 1] - PCTS[i]) * (value - c[i]) / (c[i + 1] - c[i]);
		}
		return (int) Math.max(1, Math.min(99, Math.round(p)));
	}

	/** day -> height: ProfileRoutes' height_records, then the task records. */
	static TreeMap<String, Double> heights(Store.User user) {
		TreeMap<String, Double> out = new TreeMap<String, Double>();
		Object records = user.data.get("height_records");
		if (records instanceof List) {
			for (Map<String, Object> r : (List<Map<String, Object>>) records) {
				double h = ProfileRoutes.num(r.get("height"));
				if (h > 0 && r.get("date") != null) {
					out.put(String.valueOf(r.get("date")), h);
				}
			}
		}
		for (Map.Entry<String, Map<String, List<String>>> e : TaskRoutes.values(user).entrySet()) {
			List<String> hw = e.getValue().get("task_shengao");
			if (hw != null && hw.size() > 0 && ProfileRoutes.num(hw.get(0)) > 0) {
				out.put(e.getKey(), ProfileRoutes.num(hw.get(0)));
			}
		}
		return out;
	}

	/** day -> weight: the task records, or the profile weight on profile_date while there is none. */
	static TreeMap<String, Double> weights(Store.User user) {
		TreeMap<String, Double> out = new TreeMap<String, Double>();
		for (Map.Entry<String, Map<String, List<String>>> e : TaskRoutes.values(user).entrySet()) {
			List<String> hw = e.getValue().get("task_shengao");
			if (hw != null && hw.size() > 1 && ProfileRoutes.num(hw.get(1)) > 0) {
				out.put(e.getKey(), ProfileRoutes.num(hw.get(1)));
			}
		}
		double w = ProfileRoutes.num(user.profile.get("current_weight"));
		Object date = user.data.get("profile_date");
		if (out.isEmpty() && w > 0 && date != null) {
			out.put(String.valueOf(date), w);
		}
		return out;
	}

	/** The history's center text: the percentile of the latest height on or before the day. */
	static String heightDesc(Store.User user, LocalDate day) {
		LocalDate birth = birthday(user);
		String sex = sex(user);
		Map.Entry<String, Double> last = heights(user).floorEntry(day.toString());
		if (birth == null || sex == null || last == null) {
			return "坚持完成每天的任务，帮宝宝长得更高";
		}
		LocalDate measured = LocalDate.parse(last.getKey());
		return "宝宝身高超过了<font color='#ff6600'>" + percentile(sex, true, months(birth, measured), last.getValue())
				+ "%</font>的同龄孩子（" + measured.getMonthValue() + "月" + measured.getDayOfMonth() + "日 " + f1(last.getValue()) + "cm）";
	}

	private static Map<String, List<double[]>> loadWeight() {
		Map<String, List<double[]>> table = new LinkedHashMap<String, List<double[]>>();
		try (InputStream in = StatsRoutes.class.getResourceAsStream("/weight_percentiles.csv")) {
			if (in == null) {
				throw new IllegalStateException("weight_percentiles.csv is not on the class path (stubs/server/resources)");
			}
			for (String line : new String(Req.readAll(in), StandardCharsets.UTF_8).split("\n")) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] cells = line.split(",");
				double[] row = new double[cells.length - 1];
				for (int i = 1; i < cells.length; i++) {
					row[i - 1] = Double.parseDouble(cells[i]);
				}
				table.computeIfAbsent(cells[0], k -> new ArrayList<double[]>()).add(row);
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return table;
	}

	// ---------------------------------------------------------------- days and the profile

	/** The first day the user had tasks: the earliest of regist_date, profile_date and the first stored day. */
	static LocalDate startDay(Store.User user) {
		LocalDate today = LocalDate.now();
		LocalDate start = today;
		List<Object> candidates = new ArrayList<Object>();
		candidates.add(user.data.get("regist_date"));
		candidates.add(user.data.get("profile_date"));
		Map<String, Map<String, List<String>>> values = TaskRoutes.values(user);
		for (String day : values.keySet()) {
			candidates.add(day);
		}
		for (Object c : candidates) {
			try {
				LocalDate d = c == null ? today : TaskRoutes.parseDay(String.valueOf(c));
				start = d.isBefore(start) ? d : start;
			} catch (IllegalArgumentException e) {
				// not a day: ignored
			}
		}
		return start;
	}

	static LocalDate historyStart(Store.User user, LocalDate today) {
		return later(startDay(user), today.minusDays(HISTORY_DAYS - 1));
	}

	/** Today until this month has a height record, then the 1st of next month (TaskRoutes' next_report_days). */
	static LocalDate reportDate(Store.User user, LocalDate today) {
		return TaskRoutes.groupComplete(user, "group_height", today.toString()) ? today.withDayOfMonth(1).plusMonths(1) : today;
	}

	static LocalDate birthday(Store.User user) {
		Object text = user.profile.get("child_birthday");
		try {
			LocalDate birth = text == null ? null : TaskRoutes.parseDay(String.valueOf(text));
			return birth == null || birth.isAfter(LocalDate.now()) ? null : birth;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** "boy", "girl", or null when unknown. */
	static String sex(Store.User user) {
		Object sex = user.profile.get("child_sex");
		return "boy".equals(sex) || "girl".equals(sex) ? (String) sex : null;
	}

	static int months(LocalDate birth, LocalDate day) {
		return (int) Math.max(0, ChronoUnit.MONTHS.between(birth, day));
	}

	/** 38 -> "3岁2个月", 36 -> "3岁", 5 -> "5个月". */
	static String ageText(int months) {
		if (months < 12) {
			return months + "个月";
		}
		return months / 12 + "岁" + (months % 12 > 0 ? months % 12 + "个月" : "");
	}

	// ---------------------------------------------------------------- small helpers

	private static LocalDate later(LocalDate a, LocalDate b) {
		return a.isAfter(b) ? a : b;
	}

	/** A values list with the value at the index (what TaskRoutes.meets reads). */
	private static List<String> valueAt(int index, String value) {
		List<String> v = new ArrayList<String>();
		for (int i = 0; i < index; i++) {
			v.add("");
		}
		v.add(value);
		return v;
	}

	private static int percent(int part, int whole) {
		return whole == 0 ? 0 : (int) Math.round(100.0 * part / whole);
	}

	private static double round(double v, int digits) {
		double f = Math.pow(10, digits);
		return Math.round(v * f) / f;
	}

	private static String f1(double v) {
		return String.format(Locale.ROOT, "%.1f", v);
	}

	/** 1.0 -> "1", 1.5 -> "1.5". */
	private static String trim(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	private static List<Object> list(Object... items) {
		List<Object> list = new ArrayList<Object>();
		for (Object item : items) {
			list.add(item);
		}
		return list;
	}
}
