/*
 * Draws a table of widthNum columns by heightNum rows and toggles cells when the host passes touch
 * coordinates to testTouchColorPanel. Column 0 is firstSidesX wide and each other column
 * secondSideX wide, which init recomputes from the view width; every row is sideY tall. Cells are
 * numbered column + row × widthNum. That same number keys list, whose entries mark a cell as open
 * and give its text, and backList, which records cells toggled to state 2. onDraw draws nothing
 * until setRowAndColText has supplied both label arrays.
 */
package com.zalnetix.patient.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

public class FormView extends View {
	private int firstX = 0, firstY = 0;
	/**
	 * secondX and secondY equal firstSidesX and sideY, so the body cells placed from them line up
	 * with column 0 and with rows counted from the top.
	 */
	private int secondX = 120, secondY = 140;
	private int widthNum = 8, heightNum = 4;
	private int secondSideX = 80, sideY = 140;
	private int firstSidesX = 120;
	private String[] rowText = null;
	private String[] colText = null;
	/**
	 * Value list.get returns when a cell number has no entry; a cell counts as open only when its
	 * value differs from it.
	 */
	private String noData = "-1";
	public SparseArray<String> list = new SparseArray<String>();// 挂号列表
	private SparseArray<String> backList = new SparseArray<String>();// 防悬空

	IFormListener myFormListener;

	public interface IFormListener {
		public void showNum(int index, int state);
	}

	public FormView(Context context) {
		super(context);
	}

	public FormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRowAndColText(String[] r, String[] c) {
		rowText = r;
		colText = c;
		invalidate();
	}

	public IFormListener getFormListener() {
		return myFormListener;
	}

	public void setFormListener(IFormListener formListener) {
		myFormListener = formListener;
	}

	/**
	 * Spreads the width right of column 0 over the widthNum - 1 body columns; for vWidth 680, (680
	 * - 120) / 7 = 80 px each. Integer division drops any remainder.
	 */
	public void init(int vWidth, int vHeight) {
		secondSideX = (vWidth - firstSidesX) / (widthNum - 1);
	}

	/**
	 * Replaces the open-cell map and forgets every toggled cell.
	 */
	public void setList(SparseArray<String> list) {
		this.list = list;
		backList.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (colText != null && rowText != null) {
			drawForm(canvas);
		}

	}

	// 画表格
	private void drawForm(Canvas canvas) {
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		int itemX1, itemY1, itemX2, itemY2;//单元格方框的起点和终点
		// rowText must hold at least widthNum labels and colText at least heightNum, since row 0
		// reads rowText[i] and column 0 reads colText[j].
		for (int i = 0; i < widthNum; i++) {
			for (int j = 0; j < heightNum; j++) {
				if (i == 0) {// 表头
					itemX1 = firstX + firstSidesX * i;
					itemY1 = firstY + sideY * j;
					itemX2 = firstX + (i + 1) * firstSidesX;
					itemY2 = firstY + (j + 1) * sideY;					
				} else {// 其余表格
					itemX1 = secondX + (i - 1) * secondSideX;
					itemY1 = secondY + (j - 1) * sideY;
					itemX2 = secondX + i * secondSideX;
					itemY2 = secondY + j * sideY;
				}
				// 画出四方形
				canvas.drawRect(itemX1, itemY1, itemX2, itemY2, mPaint);
				// cellNumber % widthNum is zero exactly when i is 0, so column 0 draws its colText
				// label and every other column is painted from list; body cells in row 0 get both
				// the header text and any list entry for numbers 1 to 7.
				int cellNumber = i + j * widthNum;
				if(j==0){
					//表头文字
					drawCellText(canvas, itemX1, itemY1, itemX2, itemY2, rowText[i],Color.BLACK);
				}
				if (cellNumber % widthNum != 0) {
					boolean isLottery = !noData.equals(list.get(cellNumber, noData));// 是否开卖此号源
					if (isLottery) {// 开卖
						drawCellColor(canvas, itemX1, itemY1, itemX2, itemY2, Color.parseColor("#4ABF3A"));
						drawCellText(canvas, itemX1, itemY1, itemX2, itemY2, list.get(cellNumber, noData), Color.WHITE);
					} else {// 未开卖.
						drawCellColor(canvas, itemX1, itemY1, itemX2, itemY2, 0x0FFF);
					}
				} else {
					// 列表日期
					drawCellText(canvas, itemX1, itemY1, itemX2, itemY2, colText[cellNumber / widthNum],Color.BLACK);
				}
			}
		}
	}

	private void drawCellText(Canvas canvas, int x1, int y1, int x2, int y2, String str, int color) {
		Paint mPaint = new Paint();
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(color);
		// Text is a third of the cell height, with its baseline a third above the bottom and inset
		// a tenth of the width; an 80 by 140 cell gets size 46, x1 + 8 and baseline y2 - 46.
		int textSize = (y2 - y1) / 3;
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.LEFT);
		x1 = x1 + ((x2 - x1) / 10);
		y1 = y2 - ((y2 - y1) / 3);
		canvas.drawText(str, x1, y1, mPaint);
		
	}
	
	private void drawCellColor(Canvas canvas, int x1, int y1, int x2, int y2,int color) {
		Paint mPaint = new Paint();
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.FILL);
		// The one-pixel inset leaves the border stroke drawn by drawForm showing at the cell edge.
		canvas.drawRect(x1 + 1, y1 + 1, x2 - 1, y2 - 1, mPaint);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch without hit-testing; cells toggle only through testTouchColorPanel.
		return true;
	}

	public boolean testTouchColorPanel(float x, float y) {
		// Accepts only body cells: x past column 0, y below row 0, and inside the right and bottom
		// edges of the grid.
		boolean isCorrectionArea = (x > secondX && y > secondY && x < firstX + firstSidesX + secondSideX * (widthNum - 1) && y < firstY + sideY * heightNum);
		if (isCorrectionArea) {
			int row = (int) ((y - firstY) / sideY);
			// Example: with secondSideX 80, x 250 and y 300 give row 2, col (250 - 120) / 80 + 1 =
			// 2 and number 2 + 8 × 2 = 18.
			int col = (x - firstX - firstSidesX > 0) ? (int) ((x - firstX - firstSidesX) / secondSideX + 1) : 0;
			int number = col + widthNum * row;
			boolean isLottery = !noData.equals(list.get(number, noData));
			if (isLottery) {
				// An open cell alternates: an entry in backList is removed and state 1 reported,
				// otherwise it is stored and state 2 reported; closed cells report 0.
				// myFormListener is called without a null check, so it must be set before any hit
				// inside the area.
				if (!noData.equals(backList.get(number, noData))) {
					backList.remove(number);
					myFormListener.showNum(number,1);
				} else {
					backList.put(number, "2");
					myFormListener.showNum(number,2);
				}
				invalidate();
			}else{
				myFormListener.showNum(number,0);
			}
		}
		return isCorrectionArea;
	}
}
