package com.qualcomm.qti.dlt.plots;

import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.qualcomm.qct.dlt.GPSInfoTabActivity;
import com.qualcomm.qct.dlt.R;
import com.qualcomm.qct.locsession.LocSessionListener;
import com.qualcomm.qti.diagservice.DciApdrReport;

import java.util.ArrayList;

/**
 * This class displays the APDR statistics information in a grid.
 */
public class ApdrStatsTabLocSessionListener extends LocSessionListener {

    private static final String TAG = "APDRStatsTab";

    // Value strings
    private static final String[] mStrGridTitle = {"", "StdDev", "Avg", "Min", "Max", "#Sample"};
    /**
     * Every row, the title row included, holds exactly this many cells (6).
     */
    private static final int COLUM_COUNT = mStrGridTitle.length;
    protected static ApdrStatsTabLocSessionListener instance;
    /**
     * Static, so all instances share one flat, row-major cell list. Row r covers indexes r*6 to
     * r*6+5, and row 0 is always the title row.
     */
    private static ArrayList<String> mGridContentList = new ArrayList<String>();

    GridView mGrid;
    ArrayAdapter<String> mGridAdapter;
    private GPSInfoTabActivity myActivity;

    private ArrayList<DciApdrReport> mApdrReports = new ArrayList<DciApdrReport>();

    /**
     * Constructor.
     */
    public ApdrStatsTabLocSessionListener(Looper looper) {
        super(looper);
    }

    /**
     * Constructor.
     * @param act specifies the reference of the activity.
     */
    public ApdrStatsTabLocSessionListener(GPSInfoTabActivity act) {
        super(Looper.myLooper());
        // Only this constructor publishes the instance and the activity. An instance built from a
        // Looper leaves setTBFGrid a no-op.
        instance = this;
        myActivity = act;
    }

    /**
     * Return the instance reference of this class.
     */
    public static ApdrStatsTabLocSessionListener getInstance() {
        return instance;
    }

    /**
     * Sets up the grid view with the title row and the clear button.
     */
    public void setTBFGrid() {
        if (null == myActivity || instance == null) return;
        mGrid = (GridView) myActivity.findViewById(R.id.apdrStatsGrid);
        // Resets the shared list to just the title row, dropping rows from any earlier grid.
        mGridContentList.clear();
        for (int i = 0; i < COLUM_COUNT; i++) {
            mGridContentList.add(mStrGridTitle[i]);
        }

        mGridAdapter = LocBatchingPlot.newLightCellAdapter(myActivity, mGridContentList);
        mGrid.setAdapter(mGridAdapter);

        Button clearBtn = (Button) myActivity.findViewById(R.id.clearAPDRStatsBtn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearGrid();
            }
        });
    }

    /**
     * Clears the grid view.
     */
    public void ClearGrid() {
        if (mGrid == null || mGridAdapter == null) return;

        mGridContentList.clear();
        for (int i = 0; i < COLUM_COUNT; i++) {
            mGridContentList.add(mStrGridTitle[i]);
        }
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Add a new grid line information.
     * @param fields specifies the fields string.
     */
    private void AddNewGridLine(String[] fields) {
        if (mGrid == null || mGridAdapter == null || fields == null) return;

        // A row is appended only with exactly 6 fields, so the list size stays a multiple of 6.
        if (fields.length != COLUM_COUNT) return;

        for (int i = 0; i < COLUM_COUNT; i++) {
            mGridContentList.add(fields[i]);
        }

        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Callback method that will be invoked when APDR report is received.
     * @param dciReport specifies the received report.
     */
    @Override
    public void onApdrDCIReport(DciApdrReport dciReport) {
        // The first field is the row key. split drops trailing empty fields, so a report ending in
        // empty values has fewer fields.
        String[] fields = dciReport.toString().split(",");
        // More than 6 fields passes here. A new key is then rejected by AddNewGridLine, while an
        // existing row takes the first six.
        if (fields.length < COLUM_COUNT) {
            Log.e(TAG, "Invalid APDR table content");
            return;
        }

        // update the saved tbf table content
        int nLineFound = findGridRowOffset(fields[0]);
        // The finder never returns 0, because row 0 holds the titles. A result of -1 therefore
        // means the key is new and its row is appended.
        if (0 >= nLineFound) {
            AddNewGridLine(fields);
        } else {
            UpdateGridLine(nLineFound, fields);
        }
    }

    /**
     * Returns the row offset.
     * @param strHead specifies the header information.
     */
    private int findGridRowOffset(String strHead) {
        // For example, 18 cells give 3 rows: the titles plus two data rows, whose keys sit at
        // indexes 6 and 12.
        int nCurLines = mGridContentList.size() / COLUM_COUNT;
        if (nCurLines < 2) return -1;

        for (int i = 1; i < nCurLines; i++) {
            if (mGridContentList.get(i * COLUM_COUNT).equals(strHead)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Updates the passed line number using passed information.
     * @param nLine specifies the line number.
     * @param fields specifies the content string.
     */
    private void UpdateGridLine(int nLine, String[] fields) {
        if (mGrid == null || mGridAdapter == null) return;

        // Guards against a row index past the end after the grid has been cleared.
        if (nLine >= (mGridContentList.size() / COLUM_COUNT)) return;

        for (int i = 0; i < COLUM_COUNT; i++) {
            mGridContentList.set(nLine * COLUM_COUNT + i, fields[i]);
        }

        mGridAdapter.notifyDataSetChanged();

    }
}
