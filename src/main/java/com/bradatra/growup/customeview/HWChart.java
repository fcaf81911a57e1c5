/*
 * Draws a horizontally draggable line chart made of named series of column-index to value pairs,
 * with a y axis of ticks and labels and an x axis of titles and gray grid lines. Each measure pass
 * sizes the columns and rows, scrolls to column xIndex and caches every point's canvas position.
 * Drawing adds xDragMove and yDragMove to those cached positions instead of recomputing them. A
 * drag moves xMoveDistance and, through getMinYMove, shifts yMoveDistance by the slope of the data
 * at the left edge. The series keyed "current" gets filled circles and can carry a tip icon
 * showing its value. The setters only store values, which take effect at the next measure.
 */
package com.bradatra.growup.customeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bradatra.growup.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class HWChart extends View {

    private ArrayList<String> xTitleList;
    private ArrayList<String> yTitleList;

    private float xValueTextSize = 40;
    private float yValueTextSize = 40;
    private float valueLineLength = 10;

    // 横向间隔
    private float verticalSpan = 10;
    // 纵径间隔
    private float horizontalSpan = 25;

    // 显示多少根X轴
    private int numberOfXShown = 5;
    // 显示多少个Y轴值
    private int numberOfYShown = 50;

    // 最大Y值
    private int maxYValue = 200;
    // 最小Y值
    private int minYValue;
    // Y值间隔的大小
    private int ySpanValue = 2;
    // 每隔多少显示一个Y轴文字
    private int yTextSpanValue = 10;

    // 最小的X轴索引
    private int xMinIndex;
    // 最小的Y轴索引
    private int yMinIndex;
    // 最大的X轴索引
    private int xMaxIndex;
    // 最大的Y轴索引
    private int yMaxIndex;

    private int moveXIndex;

    private int xIndex;
    private int yIndex;

    private float leftMargin = 10;
    private float rightMargin = 10;
    private float topMargin = 10;
    private float bottomMargin = 10;

    private float xValueTextMaxWidth;
    private float xValueTextMaxHeight;

    private float yValueTextMaxWidth;
    private float yValueTextMaxHeight;

    private float xStart;
    private float yStart;

    private float xDragMove;
    private float yDragMove;

    /**
     * Pixel gap added left of the first column when the view opens at a non-zero xIndex or is
     * dragged to the right limit.
     */
    private float endOff = 25;

    /**
     * Series name to (x column index to y value); "current" and "50%" get their own colours, and
     * iteration order of the inner maps decides the order of cached points.
     */
    private HashMap<String, LinkedHashMap<Integer, Float>> dataMap;

    // 所有数据的XY坐标点
    private LinkedHashMap<String, ArrayList<Float>> yPositionMap = new LinkedHashMap<String, ArrayList<Float>>();
    /**
     * Built by getAllXYPosition from the offsets at the last initData; xDragMove and yDragMove
     * hold how far the offsets have moved since, so drawn position = cached + drag move.
     */
    private LinkedHashMap<String, ArrayList<Float>> xPositionMap = new LinkedHashMap<String, ArrayList<Float>>();


    // Y与X轴的固定位置的便宜
    private float xMoveDistance;
    private float yMoveDistance;

    // 圆圈半径
    private float circleRadius = 20;
    // Y轴文字的右边距
    private float titleYDistance = 10;

    private float currentOrignXPosition;
    private float currentOrignYPosition;

    private float lineTextPosition;

    private int dataTotalNumber;

    // 是否显示数据点的提示
    private boolean showTip;
    private Bitmap tipIcon;
    // 提示显示在第几个点的位置上
    private int tipIndex;

    public HWChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HWChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HWChart(Context context) {
        super(context);
        init();
    }

    private void init(){
        Log.d("dure", "init() = " + this.getWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Both spec sizes are taken as they are, whatever the mode, so the view fills the space it
        // is offered.
        setMeasuredDimension(widthSize, heightSize);

        xValueTextSize = getResources().getDimension(R.dimen.size_30);
        yValueTextSize = getResources().getDimension(R.dimen.size_30);

        valueLineLength = getResources().getDimension(R.dimen.size_10);

        titleYDistance = getResources().getDimension(R.dimen.size_10);
        circleRadius = getResources().getDimension(R.dimen.size_20);

        // Runs on every measure pass, so the scroll offsets are reset from xIndex and the cached
        // positions rebuilt each time.
        initData(widthSize, heightSize);
    }


    private void initData(int width, int height) {

        // Splits the width right of the y labels into numberOfXShown columns and keeps 90%: an
        // available 1000 px over 5 columns gives 200, then 180.
        verticalSpan = (width - yValueTextMaxWidth - valueLineLength) / numberOfXShown;
        verticalSpan -= verticalSpan / 10;

        // Integer division, so the remainder is dropped: a height of 1010 over 50 rows gives 20.
        horizontalSpan = height / numberOfYShown;

        // Scrolls column xIndex to xStart plus endOff: with xIndex 3, span 200 and endOff 25 the
        // offset is -575.
        if (xIndex != 0) {
            xMoveDistance = -xIndex * verticalSpan + endOff;
        } else {
            xMoveDistance = -xIndex * verticalSpan;
        }

        // With this offset a value equal to minYValue sits on the x axis line, raised further by
        // the slope sum from yInitDistance.
        yMoveDistance = minYValue * horizontalSpan + yInitDistance(xIndex);

        // Seeds the column that handleDrag treats as just left of view; the getMinYMove call made
        // through yInitDistance below, and the ones made during drags, replace it with
        // getMinVisibleXIndex() - 1.
        currentInvisibleIndex = xIndex - 1;

        Paint yAxisPaint = new Paint();
        yAxisPaint.setStrokeWidth(3);
        yAxisPaint.setTextSize(yValueTextSize);

        yValueTextMaxWidth = yAxisPaint.measureText("100%");
        xStart = yValueTextMaxWidth + valueLineLength;

        // The x axis line itself is drawn one text size higher, at yStart - xValueTextSize; the
        // band below holds the x titles.
        yStart = height - xValueTextSize;

        // 线条的名字放置在线的固定便宜位置，只在刚开始时生效
        lineTextPosition = xStart + (numberOfXShown + xIndex - 2) * verticalSpan + xMoveDistance;

        // Must come after xStart, yStart and both move distances are set, since every cached point
        // is built from them.
        getAllXYPosition();

        // Both drag moves start at 0 here, because the cached positions already include the
        // current offsets.
        yDragMove = yMoveDistance - minYValue * horizontalSpan - yInitDistance(xIndex);
        xDragMove = xMoveDistance + xIndex * verticalSpan;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Data goes first so the white rectangles painted by both axis methods hide points dragged
        // left of the y axis or into the bottom band.
        drawData(canvas);

        // 绘制Y轴,会遮挡X轴的数据
        drawYAxes(canvas);

        // 绘制X轴
        drawXAxes(canvas);

        // 绘制选中点的提示
        if (showTip) {
            showTip(canvas);
        }
    }

    /**
     * 绘制X轴
     */
    private void drawXAxes(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStrokeWidth(3);
        paint.setTextSize(yValueTextSize);

        float xEnd = getWidth();

        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStyle(Paint.Style.FILL);
        // Blanks everything from yStart down so data below that line does not show through the x
        // titles.
        canvas.drawRect(0, yStart, getWidth(), getHeight(), rectPaint);

        canvas.drawLine(xStart, yStart - xValueTextSize, xEnd, yStart - xValueTextSize, paint);

        if (xTitleList != null && xTitleList.size() != 0) {
            int xTitleListSize = xTitleList.size();

            float startPosition = xStart + xMoveDistance;
            // 绘制X轴值
            for (int i = 0; i < xTitleListSize; i++) {

                // Titles whose column has been dragged left of the y axis are skipped; column 0
                // gets a title but no tick or grid line.
                if (i * verticalSpan + startPosition >= xStart) {

                    if (i != 0) {
                        canvas.drawLine(startPosition + i * verticalSpan, yStart - xValueTextSize, startPosition + i * verticalSpan, yStart - xValueTextSize + valueLineLength, paint);
                        drawVerticalLine(canvas, startPosition + i * verticalSpan, yStart - xValueTextSize, startPosition + i * verticalSpan, topMargin);
                    }

                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(xValueTextSize);
                    canvas.drawText(xTitleList.get(i), i * verticalSpan + startPosition, yStart + xValueTextSize / 2, paint);
                }
            }

        }
    }

    /**
     * 绘制Y轴
     */
    private void drawYAxes(Canvas canvas) {

        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.WHITE);
        rectPaint.setStyle(Paint.Style.FILL);
        // Covers the label area left of the y axis, above the x axis line, hiding data points
        // scrolled past it.
        canvas.drawRect(0, 0, xStart, yStart - xValueTextSize, rectPaint);

        Paint paint = new Paint();
        paint.setStrokeWidth(3);
        paint.setTextSize(xValueTextSize);

        // 绘制Y轴
        canvas.drawLine(xStart, yStart - xValueTextSize, xStart, topMargin, paint);

        // Canvas y of value 0; value i is i * horizontalSpan above it, so it moves with
        // yMoveDistance.
        float minYPosition = yStart + yMoveDistance - xValueTextSize;
        // 绘制Y轴值
        for (int i = 0; i < maxYValue; i++) {
            // Skips values that would fall below the x axis line.
            if (minYPosition - i * horizontalSpan > yStart - xValueTextSize) {
                continue;
            }

            if (i == 0) {
                continue;
            }

            // With the defaults a tick is drawn every 2 units and a label every 10.
            if (i % ySpanValue == 0) {
                canvas.drawLine(xStart, minYPosition - i * horizontalSpan, xStart - valueLineLength, minYPosition - i * horizontalSpan, paint);
            }

            if (i % yTextSpanValue == 0) {
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setTextSize(yValueTextSize);

                if (yTitleList != null && yTitleList.size() != 0) {
                    // Label i uses list entry i / yTextSpanValue; with maxYValue 200 and a step of
                    // 10 the loop reaches 190 and reads entry 19, so the list needs 20 entries,
                    // and entry 0 is never read because i = 0 is skipped.
                    canvas.drawText(yTitleList.get(i / yTextSpanValue), xStart - valueLineLength - titleYDistance, minYPosition - i * horizontalSpan + yValueTextSize / 2, paint);
                } else {
                    canvas.drawText(i + "", xStart - valueLineLength - titleYDistance, minYPosition - i * horizontalSpan + yValueTextSize / 2, paint);
                }

            }
        }
    }

    /**
     * Column just left of view, used as the left column of getMinYMove while dragging; refreshed
     * by getMinYMove and on ACTION_UP.
     */
    private int currentInvisibleIndex;

    private void drawVerticalLine(Canvas canvas, float startX, float startY, float stopX, float stopY) {
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    private void drawHorizontalLine(Canvas canvas) {

    }

    /**
     * Builds one path per series over the visible columns only: from one column before the first
     * visible column up to numberOfXShown + 3 after it, clamped to the series' first and last
     * keys. Every column in that range must be in the series, since a missing value unboxes from
     * null and throws NullPointerException.
     */
    private void drawDataLines(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStrokeWidth(3);
        paint.setColor(Color.RED);

        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        if (dataMap == null || dataMap.size() == 0) {
            return;
        }

        for (String time : dataMap.keySet()) {
            LinkedHashMap<Integer, Float> dataLineMap = dataMap.get(time);

            // 只需要画出可见的点
            int minVisibleIndex = getMinVisibleXIndex() - 1;

            Path path = new Path();

            ArrayList<Integer> indexList = new ArrayList<>();
            indexList.addAll(dataLineMap.keySet());

            // Relies on the first inserted key being the smallest, as the LinkedHashMap is read in
            // insertion order.
            if (minVisibleIndex < indexList.get(0)) {
                minVisibleIndex = indexList.get(0);
            }

            int maxVisibleIndex = minVisibleIndex + numberOfXShown + 3;
            if (maxVisibleIndex > indexList.get(indexList.size() - 1)) {
                maxVisibleIndex = indexList.get(indexList.size() - 1);
            }

            for (int i = minVisibleIndex; i <= maxVisibleIndex; i++) {

                if ("current".equals(time)) {
                    paint.setColor(Color.BLUE);
                } else {
                    paint.setColor(Color.RED);
                }

                if (i == minVisibleIndex) {
                    path.moveTo(xStart + xMoveDistance + i * verticalSpan, yStart + yMoveDistance - dataLineMap.get(i) * horizontalSpan);
                } else {
                    path.lineTo(xStart + xMoveDistance + i * verticalSpan, yStart + yMoveDistance - dataLineMap.get(i) * horizontalSpan);
                }

                if ("current".equals(time)) {
                    Paint ovalPaint = new Paint();
                    ovalPaint.setColor(Color.BLUE);
                    ovalPaint.setStyle(Paint.Style.FILL);
                    ovalPaint.setAntiAlias(true);
                    canvas.drawCircle(xStart + xMoveDistance + i * verticalSpan, yStart + yMoveDistance - dataLineMap.get(i) * horizontalSpan, getResources().getDimension(R.dimen.size_20), ovalPaint);
                }

            }
            canvas.drawPath(path, paint);

            if (!"current".equals(time)) {
                Paint linePaint = new Paint();
                linePaint.setTextSize(getResources().getDimension(R.dimen.size_20));
                linePaint.setColor(Color.BLACK);
                linePaint.setStyle(Paint.Style.STROKE);

                Log.d("dure", "lineTextPosition = " + lineTextPosition);
                canvas.drawTextOnPath(time, path, 50, -10, linePaint);
            }

        }
    }



    private void drawData(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStrokeWidth(3);

        paint.setColor(getResources().getColor(R.color.light_green));

        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        // Moves the series-name position along the path against the last drag delta, so names
        // slide the other way from the drag and stay over the same part of the screen.
        lineTextPosition -= dx;

        // Keeps names at least numberOfXShown columns to the right of xStart.
        if (lineTextPosition < xStart + numberOfXShown * verticalSpan) {
            lineTextPosition = xStart + numberOfXShown * verticalSpan;
        }

        if (xPositionMap.size() == 0) {
            return;
        }

        for (String time : xPositionMap.keySet()) {
            ArrayList<Float> xList = xPositionMap.get(time);
            ArrayList<Float> yList = yPositionMap.get(time);

            Path path = new Path();

            // Each pass draws the segment from point i-1 to i; a lone point of the current series
            // gets its circle after the loop.
            for (int i = 1; i < xList.size(); i++) {

                if ("current".equals(time)) {
                    paint.setColor(getResources().getColor(R.color.data_blue));
                } else if ("50%".equals(time)) {
                    paint.setColor(getResources().getColor(R.color.heavy_green));
                } else {
                    paint.setColor(getResources().getColor(R.color.light_green));
                }

                if ("current".equals(time)) {
                    LinkedHashMap<Integer, Float> cMap = dataMap.get("current");
                    // Cached list position i is mapped back to key i + xMinIndex, so a missing
                    // column breaks the line there while the circles are still drawn.
                    if (cMap.containsKey(i + xMinIndex) && cMap.containsKey(i + xMinIndex - 1)) {
                        canvas.drawLine(xList.get(i-1) + xDragMove, yList.get(i-1) + yDragMove, xList.get(i) + xDragMove, yList.get(i) + yDragMove, paint);
                    }
                } else {
                    canvas.drawLine(xList.get(i-1) + xDragMove, yList.get(i-1) + yDragMove, xList.get(i) + xDragMove, yList.get(i) + yDragMove, paint);

                    // The path is only built for named series; drawTextOnPath below writes the
                    // name along it, 10 px above the line.
                    if (i == 1) {
                        path.moveTo(xList.get(i-1) + xDragMove, yList.get(i-1) + yDragMove);
                    }
                    path.lineTo(xList.get(i) + xDragMove, yList.get(i) + yDragMove);
                }


                if ("current".equals(time)) {
                    Paint ovalPaint = new Paint();
                    ovalPaint.setColor(getResources().getColor(R.color.data_blue));
                    ovalPaint.setStyle(Paint.Style.FILL);
                    ovalPaint.setAntiAlias(true);
                    if (i == 1) {
                        canvas.drawCircle(xList.get(i-1) + xDragMove, yList.get(i-1) + yDragMove, circleRadius, ovalPaint);
                    }
                    canvas.drawCircle(xList.get(i) + xDragMove, yList.get(i) + yDragMove, circleRadius, ovalPaint);
                }

            }

            // The loop starts at 1, so a one-point series never enters it and its circle is drawn
            // here.
            if ("current".equals(time) && xList.size() == 1) {
                Paint ovalPaint = new Paint();
                ovalPaint.setColor(getResources().getColor(R.color.data_blue));
                ovalPaint.setAntiAlias(true);
                canvas.drawCircle(xList.get(0) + xDragMove, yList.get(0) + yDragMove, circleRadius, ovalPaint);
            }

            if (!"current".equals(time)) {
                Paint linePaint = new Paint();
                linePaint.setTextSize(getResources().getDimension(R.dimen.size_35));
                linePaint.setColor(Color.BLACK);
                linePaint.setStyle(Paint.Style.STROKE);

                canvas.drawTextOnPath(time, path, lineTextPosition, -10, linePaint);
            }

        }
    }

    /**
     * Needs tipIcon set and a "current" series in both maps, and tipIndex within its point list.
     * The icon is centred horizontally on the point with its bottom edge on the point, and the
     * value is written halfway up the icon.
     */
    private void showTip(Canvas canvas) {
        Paint paint = new Paint();

        int iconWidth = tipIcon.getWidth();
        int iconHeight = tipIcon.getHeight();

        ArrayList<Float> xDataPositionList = xPositionMap.get("current");
        ArrayList<Float> yDataPositionList = yPositionMap.get("current");

        float xDataPosition = xDataPositionList.get(tipIndex);
        float yDataPosition = yDataPositionList.get(tipIndex);

        canvas.drawBitmap(tipIcon, xDataPosition + xDragMove - iconWidth/2, yDataPosition + yDragMove - iconHeight, paint);

        LinkedHashMap<Integer, Float> cMap = dataMap.get("current");

        ArrayList<Integer> dateList = new ArrayList<>();
        dateList.addAll(cMap.keySet());

        int dateKey = dateList.get(tipIndex);

        // 如果绘制的线数据所在点小于最小可视数据，则增加点的索引
        if (dateKey < getMinVisibleXIndex() && tipIndex < dateList.size() - 1) {
            dateKey = dateList.get(++tipIndex);
            // 数据超过最大可视数据
        } else if (dateKey > (getMinVisibleXIndex() + numberOfXShown) && tipIndex > 0){
            dateKey = dateList.get(--tipIndex);
        }

        float yValue = cMap.get(dateKey);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDimension(R.dimen.size_40));
        canvas.drawText(yValue + "", xDataPosition + xDragMove, yDataPosition + yDragMove - iconHeight/2, paint);
    }

    // 是否到达最左边
    private boolean endOfLeft;
    // 是否到达最右边
    private boolean endOfRight;

    // 设置X轴初始位置的索引
    public void moveXTo(int xIndex) {
        // The view is placed at this column at the next measure, by initData; drags read it too.
        this.xIndex = xIndex;
    }

    public void setXTitleList(ArrayList<String> xTitleList) {
        this.xTitleList = xTitleList;
    }

    public void setYTitleList(ArrayList<String> yTitleList) {
        this.yTitleList = yTitleList;
    }

    public void setDataMap(HashMap<String, LinkedHashMap<Integer, Float>> data) {
        this.dataMap = data;
    }

    /**
     * Rebuilds the cached positions of every series from the current offsets, or leaves both maps
     * empty when there is no data.
     */
    private void getAllXYPosition() {
        xPositionMap.clear();
        yPositionMap.clear();
        if (this.dataMap == null || this.dataMap.size() == 0) {
            return;
        }

        for (String time : dataMap.keySet()) {
            LinkedHashMap<Integer, Float> dataLineMap = this.dataMap.get(time);

            // Column count across all series: with indexes 1 to 30 it is 30; set here only when
            // there is data, so the min and max index setters must run before the measure.
            dataTotalNumber = xMaxIndex - xMinIndex + 1;

            ArrayList<Float> xList = new ArrayList<>();
            ArrayList<Float> yList = new ArrayList<>();

            xPositionMap.put(time, xList);
            yPositionMap.put(time, yList);

            for (Integer index : dataLineMap.keySet()) {
                // endOff is subtracted here only when it was added to xMoveDistance, i.e. when
                // xIndex is non-zero.
                xList.add(xStart + xMoveDistance + index * verticalSpan - (xIndex != 0 ? endOff : 0));
                // Subtracting xValueTextSize puts the baseline on the x axis line, matching the y
                // axis labels.
                yList.add(yStart + yMoveDistance - dataLineMap.get(index) * horizontalSpan - xValueTextSize);
            }
        }
    }

    /**
     * Horizontal delta of the last move event, or a corrected value at the drag limits; drawData
     * subtracts it on every draw.
     */
    private float dx;

    public void setMaxYValue(int maxYValue) {
        this.maxYValue = maxYValue;
    }

    private float ratio;

    public void setMinYValue(int minYValue) {
        this.minYValue = minYValue;
    }

    /**
     * 获取屏幕上可见的最小X轴索引
     * @return
     */
    private int getMinVisibleXIndex() {
        // Truncates the scrolled distance to whole columns: an offset of -450 with a span of 200
        // gives 2 + 1 = 3.
        return (int) (Math.abs(xMoveDistance) / verticalSpan) + 1;
    }

    /**
     * 获取屏幕上可见的最小Y轴索引
     * @return
     */
    private int getMinVisibleYIndex() {
        return (int) (Math.abs(yMoveDistance) / horizontalSpan) + 1;
    }

    /**
     * 获取两个x值间y轴应该移动的距离
     * @param xStep X轴移动的距离
     * @param minIndex 左边的X索引值
     * @param maxIndex  右边的X索引值
     */
    private float getMinYMove(float xStep, int minIndex, int maxIndex) {
        Log.d("dure", "lastInvisibleXIndex = " + minIndex + ", newXIndex = " + maxIndex);
        float yMove = 0;

        if (maxIndex != 0) {
            // When both columns are equal the right one is stepped back one, so the slope is taken
            // over a real interval.
            if (maxIndex == minIndex) {
                maxIndex--;
            }
        }

        if (dataMap == null || dataMap.size() == 0) {
            return yMove;
        }


        ArrayList<Float> moveList = new ArrayList<>();

        for (String time : dataMap.keySet()) {
            LinkedHashMap<Integer, Float> dataLineMap = this.dataMap.get(time);

            if (!dataLineMap.containsKey(minIndex) || !dataLineMap.containsKey(maxIndex)) {
                moveList.add(0f);
                continue;
            }

            float minValue = dataLineMap.get(minIndex);
            float maxValue = dataLineMap.get(maxIndex);

            // Absolute difference, so the sign of the move comes only from the caller.
            float ratio =  Math.abs(convertYValueToPosition(minValue) - convertYValueToPosition(maxValue)) / (verticalSpan * Math.abs(maxIndex - minIndex));
            moveList.add(xStep * ratio);
        }

        currentInvisibleIndex = getMinVisibleXIndex() - 1;

        // sort to get the min data
        Collections.sort(moveList);
        // Empty data has already returned, so the list holds one entry per series.
        yMove = moveList.get(0);

        return yMove;
    }

    /**
     * Sums the per-column vertical moves from xMinIndex up to xIndex - 1, so the offset for a view
     * starting at column xIndex matches a drag to that column; it is 0 when xIndex ≤ xMinIndex + 1.
     */
    private float yInitDistance(int xIndex) {
        float initDistance = 0;

        for (int i = xMinIndex; i < xIndex-1; i++) {
            initDistance += getMinYMove(verticalSpan, i, i + 1);
        }

        Log.d("dure", "distance = " + initDistance);

        return initDistance;
    }

    private float convertYValueToPosition(float yValue) {
        // Leaves out yMoveDistance; getMinYMove only takes differences, so the offset would cancel
        // anyway.
        return yStart - yValue * horizontalSpan;
    }

    public void setNumberOfXShown(int numberOfXShown) {
        this.numberOfXShown = numberOfXShown;
    }

    public void setNumberOfYShown(int numberOfYShown) {
        this.numberOfYShown = numberOfYShown;
    }

    public int getNumberOfXShown() {
        return this.numberOfXShown;
    }

    public int getNumberOfYShown() {
        return this.numberOfYShown;
    }

    private float currentX;

    private float newX;


    private void setEndOfLeft(boolean endOfLeft) {
        this.endOfLeft = endOfLeft;
    }

    private void setEndOfRight(boolean endOfRight) {
        this.endOfRight = endOfRight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returns true for every action so the view keeps receiving the move and up events of the
        // gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentX = event.getX();
                // 如果显示了点的标志，需要检测点分方法
                if (showTip) {
                    // No redraw is asked for here, so a newly picked tipIndex shows at the next
                    // redraw, such as the one a drag triggers.
                    pointTouchDetect(currentX, event.getY());
                }
                break;

            case MotionEvent.ACTION_MOVE:
                newX = event.getX();
                dx = newX - currentX;
                // Applied before handleDrag, which then clamps it at either end and uses the sign
                // of newX - currentX to pick the direction.
                xMoveDistance += newX - currentX;

                handleDrag();

                Log.d("dure", "dx = " + dx);

                break;

            case MotionEvent.ACTION_UP:
                currentInvisibleIndex = getMinVisibleXIndex() - 1;
                break;
        }

        return true;
    }

    /**
     * Clamps the horizontal offset at both ends, moves the vertical offset with the data's slope,
     * then turns both offsets into the drag moves read when drawing and redraws.
     */
    private void handleDrag() {
        if (newX - currentX < 0) {
            // 移动的方向
            // 左移

            float xMaxMoveDistance;
            if (dataTotalNumber > numberOfXShown) {
                // Furthest the view can scroll left: with xMinIndex 1, 30 columns, 5 shown and a
                // span of 200 the limit is 26 * 200 = 5200.
                xMaxMoveDistance = (xMinIndex + dataTotalNumber - numberOfXShown) * verticalSpan;
            } else {
                xMaxMoveDistance = xMinIndex * verticalSpan;
            }


            if (xMoveDistance <= -xMaxMoveDistance) {//如果x轴移动到头了
                dx = -Math.abs(xMaxMoveDistance) + Math.abs(xMoveDistance - (newX - currentX));
                xMoveDistance = -xMaxMoveDistance;

                // At the left limit the vertical offset is recomputed from scratch, for the column
                // now first in view, instead of accumulated.
                yMoveDistance = minYValue * horizontalSpan + yInitDistance(getMinVisibleXIndex());
            } else {
                yMoveDistance += getMinYMove(Math.abs(newX - currentX), currentInvisibleIndex, getMinVisibleXIndex());
            }
        } else {
            // 右移

            float startPosition = xStart + xMoveDistance;
            // Right limit: the first column sits endOff right of the y axis, where the vertical
            // offset goes back to the minYValue baseline.
            float xMinDistance = xStart + -xMinIndex * verticalSpan + endOff;


            if (startPosition > xMinDistance) {
                dx = Math.abs(xMoveDistance - (newX - currentX)) - Math.abs(xMinDistance);
                xMoveDistance = -xMinIndex * verticalSpan + endOff;
                yMoveDistance = minYValue * horizontalSpan;
            } else {
                yMoveDistance -= getMinYMove(Math.abs(newX - currentX), currentInvisibleIndex, getMinVisibleXIndex());
            }

        }

        // Both drag moves are measured against the offsets used when the positions were cached in
        // initData.
        yDragMove = yMoveDistance - minYValue * horizontalSpan - yInitDistance(xIndex);
        xDragMove = xMoveDistance + xIndex * verticalSpan;

        if (dx != 0){
            // Signed count of whole columns in xDragMove: a delta of -12 with a drag move of -450
            // and a span of 200 gives -2.
            moveXIndex = (int) (dx / Math.abs(dx) * Math.abs(xDragMove) / verticalSpan);
        }

        // The next move event measures its delta from this one.
        currentX = newX;
        invalidate();
    }

    /**
     * Picks the first "current" point whose box of two circle radii each way, in drawn
     * coordinates, contains the touch; with no match tipIndex stays as it was. Needs a "current"
     * series in both position maps.
     */
    private void pointTouchDetect(float touchX, float touchY) {
        ArrayList<Float> xDataPositionList = xPositionMap.get("current");
        ArrayList<Float> yDataPositionList = yPositionMap.get("current");

        float touchAreaWidth = circleRadius * 2;

        for (int i = 0; i < xDataPositionList.size(); i++) {
            if (touchX > (xDataPositionList.get(i) + xDragMove + -touchAreaWidth) &&
                    touchX < (xDataPositionList.get(i) + xDragMove + touchAreaWidth) &&
                    touchY > (yDataPositionList.get(i)+ yDragMove - touchAreaWidth) &&
                    touchY < (yDataPositionList.get(i) + yDragMove + touchAreaWidth)) {
                tipIndex = i;
                break;
            }
        }
    }

    /**
     * Index into the cached point list of the "current" series, in key order, not a column key.
     */
    public void setTipIndex(int tipIndex) {
        this.tipIndex = tipIndex;
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    public void setTipIcon(Bitmap tipIcon) {
        this.tipIcon = tipIcon;
    }

    public void setXMinIndex(int xMinIndex) {
        this.xMinIndex = xMinIndex;
    }

    public void setYMinIndex(int yMinIndex) {
        this.yMinIndex = yMinIndex;
    }

    public void setXMaxIndex(int xMaxIndex) {
        this.xMaxIndex = xMaxIndex;
    }

    public void setYMaxIndex(int yMaxIndex) {
        this.yMaxIndex = yMaxIndex;
    }
}
