/*
 * A seat map drawn from the dimensions set in setData, asking the SeatChecker on each draw whether
 * a seat exists, is sold, and what text it shows. This view itself holds only the selection, as
 * keys in selects. On release, a touch is mapped to a row and column, and pick toggles that seat,
 * enforces maxSelected and reports the change back to the checker. A grey bar with the screen name
 * fills the top of the reserved area.
 */
package com.norvania.cinema.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 选座控件：第 row 行第 column 列（均从 1 开始）的座位占
 * x = (column - 1) * SEAT .. column * SEAT，y = TOP + (row - 1) * SEAT .. TOP + row * SEAT（像素）。
 */
public class SeatTable extends View {

    /**
     * Cell size in pixels. Each seat is drawn 8 px smaller, inset 4 px on every side.
     */
    private static final int SEAT = 60;
    /**
     * Pixels reserved above the first row. Its upper half holds the screen-name bar.
     */
    private static final int TOP = 80;

    public interface SeatChecker {
        boolean isValidSeat(int row, int column);

        boolean isSold(int row, int column);

        void checked(int row, int column);

        void unCheck(int row, int column);

        String[] checkedSeatTxt(int row, int column);
    }

    private SeatChecker seatChecker;
    private String screenName = "";
    /**
     * No limit until setMaxSelected is called.
     */
    private int maxSelected = Integer.MAX_VALUE;
    private int row;
    private int column;
    /**
     * Selected seats, stored as key(row, column) values.
     */
    private List<Integer> selects = new ArrayList<Integer>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SeatTable(Context context) {
        super(context);
    }

    public SeatTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
        invalidate();
    }

    public void setMaxSelected(int maxSelected) {
        this.maxSelected = maxSelected;
    }

    public void setSeatChecker(SeatChecker seatChecker) {
        this.seatChecker = seatChecker;
        invalidate();
    }

    public void setData(int row, int column) {
        this.row = row;
        this.column = column;
        // New dimensions drop the old selection without calling unCheck.
        selects.clear();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wanted size, such as 10 columns × 8 rows → 600 × 560 px, which the parent's specs may
        // change.
        setMeasuredDimension(resolveSize(column * SEAT, widthMeasureSpec),
                resolveSize(TOP + row * SEAT, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        // The bar is at least the full width of the seat grid.
        canvas.drawRect(0, 0, Math.max(getWidth(), column * SEAT), TOP / 2, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(24);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text baseline lies 10 px above the bottom of the bar, at y = 30.
        canvas.drawText(screenName, getWidth() / 2, TOP / 2 - 10, paint);
        // Without a checker, only the bar is drawn.
        if (seatChecker == null) {
            return;
        }
        for (int r = 1; r <= row; r++) {
            for (int c = 1; c <= column; c++) {
                if (!seatChecker.isValidSeat(r, c)) {
                    continue;
                }
                // Row 2, column 3 gives left 124 and top 144, so the seat spans 124,144 to
                // 176,196.
                float left = (c - 1) * SEAT + 4;
                float top = TOP + (r - 1) * SEAT + 4;
                boolean selected = selects.contains(key(r, c));
                // The sold colour wins over the selected colour.
                if (seatChecker.isSold(r, c)) {
                    paint.setColor(Color.rgb(220, 60, 60));
                } else if (selected) {
                    paint.setColor(Color.rgb(40, 170, 80));
                } else {
                    paint.setColor(Color.rgb(200, 200, 200));
                }
                canvas.drawRect(left, top, left + SEAT - 8, top + SEAT - 8, paint);
                // Only selected seats get text. null means no text, and lines start 20 px below
                // the seat top, 16 px apart.
                String[] txt = selected ? seatChecker.checkedSeatTxt(r, c) : null;
                if (txt != null) {
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(14);
                    for (int i = 0; i < txt.length; i++) {
                        canvas.drawText(txt[i], left + (SEAT - 8) / 2, top + 20 + i * 16, paint);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            // Taps in the bar area or left of the view are ignored.
            if (event.getX() >= 0 && event.getY() >= TOP) {
                // x 130, y 150 gives row (70 / 60) + 1 = 2 and column (130 / 60) + 1 = 3.
                pick((int) ((event.getY() - TOP) / SEAT) + 1, (int) (event.getX() / SEAT) + 1);
            }
        }
        return true;
    }

    private void pick(int r, int c) {
        // Rows and columns beyond the grid, invalid seats and sold seats do nothing. The lower
        // bounds are already covered by the check in onTouchEvent.
        if (seatChecker == null || r > row || c > column
                || !seatChecker.isValidSeat(r, c) || seatChecker.isSold(r, c)) {
            return;
        }
        Integer k = key(r, c);
        // Tapping a selected seat always deselects it, even when the limit is reached.
        if (selects.contains(k)) {
            selects.remove(k);
            seatChecker.unCheck(r, c);
        } else if (selects.size() >= maxSelected) {
            Toast.makeText(getContext(), "最多只能选择" + maxSelected + "个座位", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selects.add(k);
            seatChecker.checked(r, c);
        }
        // Redraws only when the selection has changed.
        invalidate();
    }

    private Integer key(int r, int c) {
        // Keys are unique while the column is below 10000: row 2, column 3 gives 20003. Returning
        // an Integer makes selects.remove(k) remove by value rather than by index.
        return r * 10000 + c;
    }
}
