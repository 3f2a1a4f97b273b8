/*
 * Sets up a seat map screen from the seat list in FilmBean.seat_array, with a fixed screen name
 * and at most 4 selectable seats. The row and column maxima are scanned first, which also fills
 * columnOffset. Only after that is the checker installed and setData called with the maxima as the
 * grid size. The checker treats a cell as a seat when some entry's rowId and shifted columnId
 * match it, and it reports one fixed position as sold.
 */
package com.norvania.cinema;

import android.os.Bundle;

import com.norvania.cinema.bean.FilmBean;
import com.norvania.cinema.view.SeatTable;

import org.json.JSONException;

public class TestSeatActivity extends BaseActivity {
    public SeatTable seatTableView;
    private int maxRow = 0;
    private int maxColumn = 0;
    /**
     * minColumn is never assigned before the scan, so it starts at 0; columnOffset stays 0 unless
     * the scan finds a negative id.
     */
    private int minColumn, columnOffset;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_seat);
        seatTableView = (SeatTable) findViewById(R.id.testseatView);
        seatTableView.setScreenName("8号厅荧幕");
        seatTableView.setMaxSelected(4);
        maxRow = getMaxRowNum();
        maxColumn = getMaxColumn();
        seatTableView.setSeatChecker(new SeatTable.SeatChecker() {

            @Override
            public boolean isValidSeat(int row, int column) {
                boolean status = false;
                // Scans the whole array for every cell asked about. An entry that throws is
                // logged, and the scan moves on to the next one.
                for (int i = 0; i < FilmBean.seat_array.length(); i++) {
                    try {
                        // Columns are shifted by columnOffset, and the negative ids, which skip 0, by one more.
                        int columnId = FilmBean.seat_array.getJSONObject(i).getInt("columnId");
                        // With columnOffset 2, columnIds -2, -1 and 1 map to columns 1, 2 and 3,
                        // while rowId is compared unshifted.
                        if ((row == FilmBean.seat_array.getJSONObject(i).getInt("rowId")) && (column == columnId + columnOffset + (columnId < 0 ? 1 : 0))) {
                            status = true;
                            break;
                        } else {
                            status = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return status;
            }

            @Override
            public boolean isSold(int row, int column) {
                // Only row 6, column 6 is reported sold; every other cell counts as free.
                if (row == 6 && column == 6) {
                    return true;
                }
                return false;
            }

            @Override
            public void checked(int row, int column) {
            }

            @Override
            public void unCheck(int row, int column) {

            }

            @Override
            public String[] checkedSeatTxt(int row, int column) {
                return null;
            }

        });

        // The grid size comes from the scans above, and maxColumn already includes columnOffset.
        seatTableView.setData(maxRow, maxColumn);
    }

    /**
     * minColumn starts at 0, so columnOffset is nonzero only if some columnId is negative. Ids from -2 to 10
     * give 10 + 2 = 12. An exception stops the scan and keeps the partial maximum.
     */
    private int getMaxColumn() {
        try {
            for (int i = 0; i < FilmBean.seat_array.length(); i++) {
                maxColumn = Math.max(maxColumn, FilmBean.seat_array.getJSONObject(i).getInt("columnId"));
                minColumn = Math.min(minColumn, FilmBean.seat_array.getJSONObject(i).getInt("columnId"));
            }
        } catch (Exception e) {

        }
        // shift the column count when column ids start below zero
        if (minColumn < 0) {
            columnOffset = Math.abs(minColumn);
        }

        return maxColumn + columnOffset;
    }

    /**
     * Largest rowId, starting from 0, so an empty array gives 0. A bad entry is logged and
     * skipped, and if reading the array itself throws, the method returns 0.
     */
    private int getMaxRowNum() {
        try {
            for (int i = 0; i < FilmBean.seat_array.length(); i++) {
                try {
                    maxRow = Math.max(maxRow, FilmBean.seat_array.getJSONObject(i).getInt("rowId"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return maxRow;
        } catch (Exception e) {

        }
        return 0;
    }
}
