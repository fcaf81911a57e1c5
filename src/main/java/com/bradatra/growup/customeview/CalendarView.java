/*
 * Draws one month as a week-name row above a grid of day cells; the shown month, downDate, the
 * selected range, reportDate and dataStringList hold all the state. Setters change that state and
 * call invalidate. setCalendarData also requests a new layout when the row count changes, because
 * onMeasure sizes the height by rows. A tap counts only when press and release land on the same
 * day cell; onDayClicked then updates the selection, redraws and calls the listener. Days are
 * matched to marks by comparing DateUtil.convertDateToStr strings.
 */
package com.bradatra.growup.customeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bradatra.growup.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 月历: 星期行加当月的日期格(周日在前). 点某一天时选中它并回调 OnItemClick;
 * dataStringList 中的日期("yyyy-MM-dd")在数字下方画圆点, reportDate 那天画圆环.
 * 换月由外部调用 setCalendarData 完成.
 */
public class CalendarView extends View {

	public interface OnItemClickListener {
		/**
		 * 单选时三个日期相同; 多选时 selectedEndDate 在选第二个日期前为 null. 日期带点击时的时分秒.
		 */
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	private static final int TEXT_COLOR = 0xFF333333;
	private static final int WEEK_TEXT_COLOR = 0xFF999999;
	private static final int TODAY_COLOR = 0xFF3FA9F5;
	private static final int SELECTED_COLOR = 0xFF3FA9F5;
	/**
	 * The selection blue with alpha 0x33, about 20%, for the band behind a multi-day range.
	 */
	private static final int RANGE_COLOR = 0x333FA9F5;
	private static final int REPORT_COLOR = 0xFFFF9933;
	private static final int DOT_COLOR = 0xFFFF5A5A;

	/**
	 * False: one day at a time; true: taps build a start/end range.
	 */
	private boolean selectMore = false;
	/** 显示的月份, 存为该月 1 日 0 点 */
	private Calendar month = Calendar.getInstance();
	private Date downDate;
	private Date selectedStartDate;
	private Date selectedEndDate;
	private String reportDate;
	private List<String> dataStringList = new ArrayList<String>();
	private OnItemClickListener onItemClickListener;

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float weekRowHeight;
	private float cellWidth;
	private float cellHeight;
	/**
	 * Day index of the last ACTION_DOWN, or -1 when it missed the grid.
	 */
	private int touchDownIndex = -1;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		ringPaint.setStyle(Paint.Style.STROKE);
		setCalendarData(new Date());
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private static Date startOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	/**
	 * 显示 date 所在的月份
	 */
	public void setCalendarData(Date date) {
		if (date == null) {
			return;
		}
		// Taken before month changes so row counts can be compared; for example, a month that
		// needs six rows instead of five must remeasure the height.
		int oldRows = getRowCount();
		month.setTime(startOfDay(date));
		month.set(Calendar.DAY_OF_MONTH, 1);
		if (getRowCount() != oldRows) {
			requestLayout();
		}
		invalidate();
	}

	/**
	 * 选中的日期; 单选时也作为选中范围的起止
	 */
	public void setDownDate(Date date) {
		downDate = date == null ? null : startOfDay(date);
		if (!selectMore) {
			selectedStartDate = downDate;
			selectedEndDate = downDate;
		}
		invalidate();
	}

	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
		invalidate();
	}

	public void setDataStringList(List<String> list) {
		// Copies the list, so later changes to the caller's list do not show until it is set
		// again.
		dataStringList = list == null ? new ArrayList<String>() : new ArrayList<String>(list);
		invalidate();
	}

	/**
	 * 返回的列表可直接增删, 之后调用 invalidate() 重画
	 */
	public List<String> getDataStringList() {
		return dataStringList;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** 当月 1 日前空出的格数 (周日为第 0 列) */
	private int getFirstOffset() {
		// Calendar numbers Sunday 1 through Saturday 7, so this is 0..6; a month starting on
		// Wednesday leaves 3 blank cells.
		return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private int getDaysInMonth() {
		return month.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private int getRowCount() {
		// Rounds the cells used up to whole weeks: offset 6 with 31 days gives (6+31+6)/7 = 6
		// rows; offset 0 with 28 days gives 34/7 = 4.
		return (getFirstOffset() + getDaysInMonth() + 6) / 7;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// An unspecified width falls back to the screen width so cells still get a size.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		float cellW = (width - getPaddingLeft() - getPaddingRight()) / 7f;
		// Day rows are as tall as cells are wide, capped at 48dp, and the week row is at most
		// 30dp. At density 2 and 720px width: cells about 103px wide, rows 96px, week row 60px, so
		// five rows want 540px plus padding before resolveSize applies the parent's limit.
		float cellH = Math.min(cellW, dp(48));
		int wanted = (int) (getPaddingTop() + getPaddingBottom() + Math.min(dp(30), cellH) + cellH * getRowCount());
		int height = resolveSize(wanted, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * 格子大小由实际尺寸决定: 星期行与日期行等高(最高 30dp), 其余高度均分给日期行
	 */
	private void computeCellSize() {
		cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7f;
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: 540px of height and five rows give a week row of min(60, 90) = 60 and day rows
		// of 96; max(1, …) keeps later divisions by cellHeight finite when the view has no height.
		weekRowHeight = Math.min(dp(30), height / (getRowCount() + 1));
		cellHeight = Math.max(1, (height - weekRowHeight) / getRowCount());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		computeCellSize();
		float left = getPaddingLeft();
		float top = getPaddingTop();

		float textSize = Math.min(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				getResources().getDisplayMetrics()), Math.min(cellHeight, cellWidth) * 0.4f);
		textPaint.setTextSize(textSize);
		ringPaint.setStrokeWidth(Math.max(1, textSize / 10f));
		textPaint.setColor(WEEK_TEXT_COLOR);
		// Subtracting half of ascent plus descent centres the glyphs vertically on the row middle.
		float baseline = top + weekRowHeight / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK_NAMES[i], left + cellWidth * (i + 0.5f), baseline, textPaint);
		}

		String todayStr = DateUtil.convertDateToStr(new Date());
		String downStr = DateUtil.convertDateToStr(downDate);
		float radius = Math.min(cellWidth, cellHeight) * 0.42f;
		Calendar day = (Calendar) month.clone();
		int offset = getFirstOffset();
		int days = getDaysInMonth();
		for (int d = 1; d <= days; d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			Date date = day.getTime();
			String dateStr = DateUtil.convertDateToStr(date);
			// Grid position counting leading blanks: with offset 3, day 5 is index 7, which is
			// column 0 of row 1.
			int index = offset + d - 1;
			float cx = left + cellWidth * (index % 7 + 0.5f);
			float cy = top + weekRowHeight + cellHeight * (index / 7 + 0.5f);

			if (selectMore && isInRange(date)) {
				fillPaint.setColor(RANGE_COLOR);
				canvas.drawRect(cx - cellWidth / 2f, cy - cellHeight / 2f, cx + cellWidth / 2f,
						cy + cellHeight / 2f, fillPaint);
			}
			boolean isDown = dateStr.equals(downStr);
			if (isDown) {
				fillPaint.setColor(SELECTED_COLOR);
				canvas.drawCircle(cx, cy, radius, fillPaint);
			}
			if (dateStr.equals(reportDate)) {
				ringPaint.setColor(REPORT_COLOR);
				canvas.drawCircle(cx, cy, radius, ringPaint);
			}
			if (dataStringList.contains(dateStr)) {
				// White on the selected day's filled circle so the dot stays visible.
				fillPaint.setColor(isDown ? 0xFFFFFFFF : DOT_COLOR);
				canvas.drawCircle(cx, cy + radius * 0.65f, Math.max(2, radius * 0.12f), fillPaint);
			}

			if (isDown) {
				textPaint.setColor(0xFFFFFFFF);
			} else if (dateStr.equals(todayStr)) {
				textPaint.setColor(TODAY_COLOR);
			} else {
				textPaint.setColor(TEXT_COLOR);
			}
			baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
			canvas.drawText(String.valueOf(d), cx, baseline, textPaint);
		}
	}

	private boolean isInRange(Date date) {
		if (selectedStartDate == null) {
			return false;
		}
		// With no end yet, the end bound is the start itself; both bounds are inclusive and
		// compare full Date values, time included.
		Date end = selectedEndDate == null ? selectedStartDate : selectedEndDate;
		return !date.before(selectedStartDate) && !date.after(end);
	}

	/**
	 * 触点所在日期格的序号(含前面的空格), 不在当月日期上时为 -1
	 */
	private int getDayIndex(float x, float y) {
		// Recomputed from the current size, since a touch can arrive before any draw.
		computeCellSize();
		float gridX = x - getPaddingLeft();
		float gridY = y - getPaddingTop() - weekRowHeight;
		if (gridX < 0 || gridY < 0 || cellWidth <= 0) {
			return -1;
		}
		int column = (int) (gridX / cellWidth);
		int row = (int) (gridY / cellHeight);
		if (column > 6 || row >= getRowCount()) {
			return -1;
		}
		int index = row * 7 + column;
		// Example: offset 3 and a tap in row 0, column 1 give index 1 and day -1, a blank cell, so
		// -1 is returned.
		int day = index - getFirstOffset() + 1;
		return day >= 1 && day <= getDaysInMonth() ? index : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownIndex = getDayIndex(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			int index = getDayIndex(event.getX(), event.getY());
			// Releasing on a different cell than the press, or outside the month's days, selects
			// nothing.
			if (index != -1 && index == touchDownIndex) {
				performClick();
				onDayClicked(index - getFirstOffset() + 1);
			}
			touchDownIndex = -1;
			return true;
		case MotionEvent.ACTION_CANCEL:
			touchDownIndex = -1;
			return true;
		default:
			return true;
		}
	}

	/**
	 * Example in multi mode: tapping the 10th sets start 10 with no end; the 5th comes before it,
	 * giving 5..10; the 12th then starts a new range at 12 with no end. The listener gets the new
	 * state after the redraw request.
	 */
	private void onDayClicked(int dayOfMonth) {
		// 带上此刻的时分, 与调用方以 Calendar.getInstance() 得到的日期一致
		Calendar day = Calendar.getInstance();
		day.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), dayOfMonth);
		Date date = day.getTime();
		downDate = date;
		if (!selectMore) {
			selectedStartDate = date;
			selectedEndDate = date;
		} else if (selectedStartDate == null || selectedEndDate != null) {
			// 开始新的一段
			selectedStartDate = date;
			selectedEndDate = null;
		} else if (date.before(selectedStartDate)) {
			selectedEndDate = selectedStartDate;
			selectedStartDate = date;
		} else {
			selectedEndDate = date;
		}
		invalidate();
		if (onItemClickListener != null) {
			onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
		}
	}
}
