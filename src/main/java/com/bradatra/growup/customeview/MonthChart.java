/*
 * Draws a month-by-month line chart as a custom view: a left column of y labels, a bottom row of x
 * labels, dashed grey grid lines, a blue polyline with filled circles, and an optional green
 * standard line. Callers fill the title and value lists through setters that only store values.
 * onMeasure then fixes the plot origin (xStart, yStart) from the view size and the widest y label.
 * Each onDraw derives column and row spacing, maps each value to a point, and paints axes before
 * data.
 */
package com.bradatra.growup.customeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bradatra.growup.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MonthChart extends View {

	 /**x轴、y轴的文字大小*/
	 private float xValueTextSize = 40; //单位为pix
	 private float yValueTextSize = 40;
	 /**横纵轴数值刻度线的长度*/
	 private float valueLineLength = 10;
	 /**x轴每个数值间隔的宽度*/
	 private float verticalSpan = 10;
	 /**y轴每个数值间隔的高度*/
	 private float horizontalSpan = 25;
	 /**x轴，y轴最多能显示出来的数值的个数*/
	 private int numberOfXShown = 5;
	 private int numberOfYShown = 50;
	 /**当前屏幕最左边x轴数值的下标*/
	 private int xIndex;
	 /**当前屏幕最底部y轴数值的下标*/
	 private int yIndex;
	 /**当前数据总个数*/
	 private int dataTotalNumber;
	 /**x轴，y轴的典型数值在初始化数值中的下标的最小值*/
	 private int xMinIndex;
	 private int yMinIndex;
	 /**x轴，y轴的典型数值在初始化数值中的下标的最大值*/
	 private int xMaxIndex;
	 private int yMaxIndex;
	 /**
	  * One label per column; its size sets the column width, and label i is centred at xStart +
	  * i*verticalSpan.
	  */
	 private ArrayList<String> xTitleList = new ArrayList<String>();
	 /**
	  * Label k is drawn on the grid row k+1 above yStart; the widest label also sets xStart at
	  * measure time.
	  */
	 private ArrayList<String> yTitleList = new ArrayList<String>();
	 /**
	  * Entry i belongs to column i; entries are matched by string against yStanderValueList to
	  * pick their row.
	  */
	 private ArrayList<String> yValueList;
	 /**x轴不能再向左滑动的标志*/
	 private boolean endOfLeft;
	 /**x轴不能再向右滑动的标志*/
	 private boolean endOfRight;
	 private HashMap<String ,LinkedHashMap<Integer, Float>> dataMap;
	 /**y轴显示的最大数值（数值 *ySpanValue）*/
	 private int maxYValue = 200;
	 /**每两个数值在y轴上的间隔数值（每个数值 *ySpanValue)*/
	 private int ySpanValue = 2;
	 /**y轴显示的倍数值*/
	 private int yTextSpanValue = 10;
	 /**
	  * Ordered like yTitleList, so a value's position in this list is the row its point is drawn
	  * on.
	  */
	 private ArrayList<String> yStanderValueList;
	 private int minYValue; //为实际数值
	 
	 private float leftMargin = 10;
	 private float rightMargin = 10;
	 private float topMargin = 10;
	 private float bottomMargin = 10;
	 /**数据点最后一个离边界的距离*/
	 private float endOff = 25;

	 private float currentOrignXPosition;
	 private float currentOrignYPosition;

	 /**数据点距离y轴的距离*/
	 private float xStart;
	 /**
	  * Top of the x label band, one xValueTextSize above the view bottom; the x axis sits one more
	  * text size higher.
	  */
	 private float yStart;
	 
	 private float xValueTextMaxWidth;
	 private float xValueTextMaxHeight;
	 private float yValueTextMaxWidth;
	 private float yValueTextMaxHeight;
	 
	 /**
	  * Replaced from a dimension resource in initData, like the text sizes above.
	  */
	 private float circleRadius = 20;
	 private Bitmap tipIcon;
	 
	 /**
	  * Parallel lists rebuilt on every draw, one entry per non-empty value.
	  */
	 private ArrayList<Float> xPositionList;
	 private ArrayList<Float> yPositionList;
	 
	 /**
	  * -1 hides the standard line; any other value must be a valid yTitleList index.
	  */
	 private int standerIndex = -1;
	 /**y轴文字与横轴的距离*/
	 private int titleYDistance = 10;
	 /**x轴内容的字体大小*/
	 private int xTitleSize = 5;
	 

	 
	 private boolean showTip;
	 private int tipIndex;

		public MonthChart(Context context, AttributeSet attrs, int defStyle) {  
	   		 super(context, attrs, defStyle);  
	   		
		 }  
		
		public MonthChart(Context context, AttributeSet attrs) {  
				super(context, attrs);  
			
		 }
		
		public MonthChart(Context context) {  
		   		 super(context);  
		   		
		}
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Spec sizes are used whatever the mode, so the view takes all the space it is
			// offered.
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(widthSize, heightSize);	
			// Runs on every measure pass, so y titles set before layout decide xStart; changing
			// them later has no effect on it until the next measure.
			initData(widthSize, heightSize);
		}
		private void initData(int width , int height) {
			xValueTextSize = getResources().getDimension(R.dimen.size_20);			
			yValueTextSize = getResources().getDimension(R.dimen.size_30);		
			valueLineLength = getResources().getDimension(R.dimen.size_10);	
			circleRadius = getResources().getDimension(R.dimen.size_20);
						
			yValueTextMaxWidth = getMaxYTitleLength();
			// Example: widest y label 60 px gives xStart = 60 + 10 + 10 = 80.
			xStart = yValueTextMaxWidth + titleYDistance + leftMargin;
			yStart = height - xValueTextSize;
		}
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Both title lists must be non-null and non-empty here, since their sizes are
			// divisors. Example: width 1000, xStart 80, 12 titles gives verticalSpan of about 76.7
			// px.
			verticalSpan=(getWidth() - xStart)/xTitleList.size();
			// Subtracting size_10 per row leaves the top grid row n*size_10 below topMargin, since
			// yStart - n*horizontalSpan = topMargin + n*size_10.
			horizontalSpan=(yStart - topMargin)/yTitleList.size() - getResources().getDimension(R.dimen.size_10);
			// Points must be computed before drawDataLines reads them; axes are painted first so
			// the data lies on top.
			getDataPosition();
			drawXAxes(canvas);		
			drawYAxes(canvas);		
			drawDataLines(canvas);		
		}
		/**
		 * 画X轴
		 * @param canvas
		 */
		private void drawXAxes(Canvas canvas) {
			Paint xAxesPaint = new Paint();
			xAxesPaint.setTextSize(yValueTextSize);
			float xEnd = getWidth() ;//刻度线的结尾
			Paint rectPaint = new Paint();
			rectPaint.setColor(Color.WHITE);
			rectPaint.setStyle(Paint.Style.FILL);
			// White band below yStart blanks the area that holds the month labels.
			canvas.drawRect(0, yStart, getWidth(), getHeight(), rectPaint);
			canvas.drawLine(xStart, yStart - xValueTextSize, xEnd , yStart - xValueTextSize, xAxesPaint);
			if(xTitleList != null && xTitleList.size() != 0){
				int xTitleListSize = xTitleList.size();
				float startPosition = xStart ;

				//根据计算好的x轴数值刻度源上的横纵坐标，给每个数值画上刻度
				for (int i = 0; i< xTitleListSize; i++) {		
					if(i*verticalSpan + startPosition < xStart){
						continue;
					}
					// Column 0 sits on the y axis, so it gets no tick or grid line.
					if(i != 0){
						canvas.drawLine(startPosition + i*verticalSpan , yStart - xValueTextSize, startPosition + i*verticalSpan, yStart - xValueTextSize + valueLineLength, xAxesPaint);
						drawVerticalLine(canvas, startPosition + i*verticalSpan , yStart - xValueTextSize, startPosition + i*verticalSpan, topMargin);
					}	
					//画月
					xAxesPaint.setTextAlign(Align.CENTER);
					
					xAxesPaint.setTextSize(xValueTextSize); 
					// Baseline is half a text size below yStart, inside the white band.
					canvas.drawText(xTitleList.get(i), i*verticalSpan + startPosition , yStart + xValueTextSize/2 , xAxesPaint);
						
				}
			}
			
		}
		
		/**
		 * 画Y轴
		 * @param canvas
		 */
		private void drawYAxes(Canvas canvas) {
			Paint rectPaint = new Paint();
			rectPaint.setColor(Color.WHITE);
			rectPaint.setStyle(Paint.Style.FILL);
			// This blanks the column left of the y axis, down to the x axis.
			canvas.drawRect(0, 0, xStart, yStart - xValueTextSize, rectPaint);
			
			Paint yAxesPaint = new Paint();
			yAxesPaint.setTextSize(xValueTextSize); 
			//绘制Y轴
			canvas.drawLine(xStart, yStart - xValueTextSize, xStart, topMargin, yAxesPaint);
			float startPosition = yStart  - xValueTextSize;
			//根据计算好的y轴数据刻度源上的横纵坐标，给每个数值画上刻度
			for (int i = 1; i <= yTitleList.size(); i++) {

				yAxesPaint.setTextAlign(Align.RIGHT);
				yAxesPaint.setTextSize(yValueTextSize); 
				
				// Baseline is yStart - i*horizontalSpan + 0.5*xValueTextSize, half a text size
				// below its grid line, right-aligned size_10 left of the axis.
				canvas.drawText(yTitleList.get(i-1), xStart - getResources().getDimension(R.dimen.size_10) , startPosition - i*horizontalSpan + xValueTextSize*1.5f, yAxesPaint);
				// Grid line i lies at yStart - i*horizontalSpan, the same height getDataPosition
				// gives a value at yStanderValueList index i-1.
				drawHorizontalLine(canvas, xStart, startPosition - i*horizontalSpan + xValueTextSize, getWidth(), startPosition - i*horizontalSpan +xValueTextSize);
			}
		 }

		private void drawVerticalLine(Canvas canvas, float startX, float startY, float stopX, float stopY) {
			Paint paint = new Paint();
			paint.setStrokeWidth(2);
			paint.setColor(Color.GRAY);
			// Dashes size_20 long are laid every 30 px upward; stopX is not used, so the line is
			// vertical at startX, and the last dash may reach past stopY.
			while(startY > stopY)
			{
				canvas.drawLine(startX, startY, stopX, startY - getResources().getDimension(R.dimen.size_20), paint);
				startY -= 30;
			}
		}
		
		private void drawHorizontalLine(Canvas canvas, float startX, float startY, float stopX, float stopY) {
			Paint paint = new Paint();
			paint.setStrokeWidth(2);
			paint.setColor(Color.GRAY);
			// Same dash pattern going right; startY and stopY should match for a level line.
			while(startX < stopX)
			{
				canvas.drawLine(startX, startY, startX + getResources().getDimension(R.dimen.size_20), stopY, paint);
				startX += 30;
			}
		}
		
		/*
		 * 画曲线
		 */
		private void drawDataLines(Canvas canvas) {
			//画达标线
			if (standerIndex != -1)
				drawStanderLine(canvas);
			
			//画曲线和圈
			
			Paint paint = new Paint();
			// Curve and circles share one colour and are painted after the standard line, so they
			// lie over it.
			paint.setStrokeWidth(3);
			paint.setColor(getResources().getColor(R.color.data_blue));
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			Paint circlePaint = new Paint();
			circlePaint.setColor(getResources().getColor(R.color.data_blue));
			circlePaint.setStyle(Paint.Style.FILL);
			circlePaint.setAntiAlias(true);

			// Neighbouring points are joined by a line, and every point, a lone one too, gets its circle.
			for (int i = 0; i < xPositionList.size(); i++) {
				// Empty values get no point but keep their column's x, so a gap makes one segment
				// span the empty column.
				if (i > 0)
					canvas.drawLine(xPositionList.get(i-1), yPositionList.get(i-1), xPositionList.get(i), yPositionList.get(i), paint);
				canvas.drawCircle(xPositionList.get(i), yPositionList.get(i), circleRadius, circlePaint);
			}
		}
		
		/**
		 * 画达标线
		 * @param canvas
		 */
		private void drawStanderLine(Canvas canvas) {
			Paint paint = new Paint();
			paint.setStrokeWidth(10);
			paint.setColor(getResources().getColor(R.color.light_green));
			paint.setStyle(Paint.Style.STROKE);
			paint.setTextAlign(Align.RIGHT);
			paint.setAntiAlias(true);
			// Same height as the grid line of title standerIndex, so the line runs along that
			// label's row.
			canvas.drawLine(xStart, yStart - horizontalSpan*(standerIndex+1), getWidth(), yStart - horizontalSpan*(standerIndex+1), paint);
			float titleWidth = getTextWidth(yTitleList.get(standerIndex), yValueTextSize);
			// titleYDistance/2 is integer division (5). Example: a 40 px title gives centre xStart
			// - 25 and radius 25, so the ring's right edge touches the y axis.
			float x = xStart - (titleWidth/2) - (titleYDistance/2);
			float y = yStart - horizontalSpan*(standerIndex+1);
			float radius = (titleWidth/2) + (titleYDistance/2);
			//讲达标数字圈起来
			paint.setStrokeWidth(3);
			canvas.drawCircle(x, y, radius, paint);
		}
		
		/**
		 * 计算y轴数值刻度中最长的数值的宽度
		 * @return
		 */	
		private float getMaxYTitleLength(){
			float yMaxlength = 0;
			if(yTitleList != null && yTitleList.size() != 0){

				// A null or empty list returns 0, so xStart then only holds the margins.
				yMaxlength = getTextWidth(yTitleList.get(0), yValueTextSize);
				float tempLength;
				for (String s : yTitleList) {
					tempLength = getTextWidth(s, yValueTextSize);
					if(tempLength > yMaxlength){
						yMaxlength = tempLength;
					}
				}
			}
			return yMaxlength;
			
		}
		
		private float getTextWidth(String text, float textSize){
			// A fresh default Paint measures with the same default typeface the drawing paints
			// use, keeping widths consistent.
			Paint paint = new Paint();
			paint.setTextSize(textSize);
			return paint.measureText(text);
		}
		/**
		 * 计算每个点的位置
		 */
		private void getDataPosition(){
			xPositionList = new ArrayList<Float>();
			yPositionList = new ArrayList<Float>();
			if (yValueList == null || yValueList.size() == 0)
				return;
			for (int i = 0; i < yValueList.size(); i++) {
				String s = yValueList.get(i);
				if (TextUtils.isEmpty(s))
					continue;
				// With no stander list the index stays 0, putting every point on the first row. A
				// value missing from the list gets -1 and lands at yStart, in the label band;
				// duplicates take the first match.
				int index = 0;
				if (yStanderValueList != null && yStanderValueList.size() != 0)
					index = yStanderValueList.indexOf(s);
				// Example: values ["", "5", "7"] with stander ["5", "6", "7"] give points
				// (xStart+verticalSpan, yStart-horizontalSpan) and (xStart+2*verticalSpan,
				// yStart-3*horizontalSpan).
				xPositionList.add(xStart + i*verticalSpan);
				yPositionList.add(yStart - (index+1)*horizontalSpan);
			}

		}
		
	
		/**
		 * 设置达标值
		 * @param standerIndex
		 */
		public void setStanderIndex(int standerIndex) {
			this.standerIndex = standerIndex;
		}
		

		/**
		 * 跳转到xIndex的下标分布点
		 * @param xIndex
		 */
		public void moveXTo(int xIndex) {
			this.xIndex = xIndex;
		}

		/**
		 * 设置x轴的刻度源
		 * @param xTitleList
		 */
		public void setXTitleList(ArrayList<String> xTitleList) {
			// The list is kept by reference, so later edits to it show on the next draw.
			this.xTitleList = xTitleList;
		}
		

		/**
		 * 设置y轴的刻度源
		 * @param yTitleList
		 */
		public void setYTitleList(ArrayList<String> yTitleList) {
			// Set this before the view is measured, since initData sizes the left column from
			// these labels.
			this.yTitleList = yTitleList;
		}
		/**
		 * 设置数据点的数值源
		 * @param yValueList
		 */
		public void setyValueList(ArrayList<String> yValueList) {
			// Empty or null entries leave a gap in the curve.
			this.yValueList = yValueList;
		}
		/**
		 * 设置数据源
		 * @param dataMap
		 */
		public void setDataMap(HashMap<String , LinkedHashMap<Integer, Float>> dataMap) {
			this.dataMap = dataMap;
		}
		/**
		 * 设置达标曲线的数据源
		 * @param yStanderValueList
		 */
		public void setyStanderValueList(ArrayList<String> yStanderValueList) {
			// Values are matched with indexOf, so they must equal these strings exactly.
			this.yStanderValueList = yStanderValueList;
		}

		public void setxTitleSize(int size) {
			xTitleSize = size;
		}

		/**
		 * 设置y轴显示的最大数值
		 * @param maxYValue
		 */
		public void setMaxYValue(int maxYValue) {
			this.maxYValue = maxYValue;
		}
		/**
		 * 设置y轴显示的最小数值
		 * @param minYValue
		 */
		public void setMinYValue(int minYValue) {
			this.minYValue = minYValue;
		}

		/**
		 * 设置横坐标上能显示的总数量
		 * @param numberOfXShown
		 */
		public void setNumberOfXShown(int numberOfXShown) {
			this.numberOfXShown = numberOfXShown;
		}

		/**
		 * 设置纵坐标上能显示的总数量
		 * @param numberOfYShown
		 */
		public void setNumberOfYShown(int numberOfYShown) {
			this.numberOfYShown = numberOfYShown;
		}
		/**
		 * 获取x轴上一个屏幕中显示的数据的点的个数
		 * @return
		 */
		public int getNumberOfXShown() {
			return numberOfXShown;
		}
		/**
		 * 获取y轴上一个屏幕中显示的数据的点的个数
		 * @return
		 */
		public int getNumberOfYShown() {
			return numberOfYShown;
		}

		/**
		 * 设置x轴能否继续向左滑动的标志
		 * @param endOfLeft
		 */
		private void setEndOfLeft(boolean endOfLeft) {
			this.endOfLeft = endOfLeft;
		}

		/**
		 * 设置x轴能否继续向右滑动的标志
		 * @param endOfRight
		 */
		private void setEndOfRight(boolean endOfRight) {
			this.endOfRight = endOfRight;
		}

		/**
		 * 设置数据点显示图标的下标
		 */
		public void setTipIndex(int tipIndex) {
			this.tipIndex = tipIndex;
		}
		/**
		 * 设置是否显示点图标
		 */
		public void setShowTip(boolean showTip) {
			this.showTip = showTip;
		}
		/**
		 * 设置图标
		 */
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
