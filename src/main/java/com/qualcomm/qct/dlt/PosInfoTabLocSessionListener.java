/*
 * Turns location session callbacks into the live text of the GPS info tab: state changes, pause
 * and resume colours, and for every parsed position report a rebuilt block with fix type, counts,
 * yield, time to fix, time, position, truth error, uncertainties and network-fix statistics.
 * onSessionStart loads the truth mode and fix target from the session config, and onStartFix
 * stamps the start time. In onLocEvent each final fix updates the counters and the progress bar,
 * and each successful one also updates the TTF statistics; onSessionEnd writes the summary and,
 * outside playback mode, the stored reports. The handlers share counters, truth values, cached
 * DOPs, heading and text through fields. setSessionDBMgr must supply the per-session store before
 * any truth comparison or session end, because both read and write it, and errors against truth
 * are kept there and read back sorted to give percentile figures.
 */
package com.qualcomm.qct.dlt;

import android.graphics.Color;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualcomm.qct.dlt.utils.Alarms;
import com.qualcomm.qct.dlt.utils.GpsDateTime;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locapi.SatelliteReportEvent;
import com.qualcomm.qct.locapi.ZPPInfo;
import com.qualcomm.qct.locsession.LocSession;
import com.qualcomm.qct.locsession.LocSessionListener;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.SimpleTimeZone;

/**
 * LocSessionListener that shows the session state, position reports, fix statistics
 * and errors against truth on the GPS info tab.
 */
public class PosInfoTabLocSessionListener extends LocSessionListener {

    private static final String TAG = "PosInfoTab";
    /**
     * Holds the most recently constructed listener; each construction overwrites it and
     * getInstance hands it out, so only one listener at a time is reachable this way.
     */
    protected static PosInfoTabLocSessionListener instance = null;
    ArrayList<Float> horizErrs; //The horizontal errors used for CEP
    ArrayList<Float> headingErrs; //The heading errors used for CEP
    /**
     * Sorted TTF samples in milliseconds, re-sorted on every stored sample so the median can be
     * read from the middle index.
     */
    ArrayList<Long> ttfArray = new ArrayList<Long>();
    /**
     * Number of TTF samples taken so far; onLocEvent also uses it as the base of the divisor for
     * avgTTFMsec.
     */
    int ttfCount = 0;
    /**
     * Pass and fail totals of final fixes. Every pass is further counted as either sensor-aided or
     * GPS-only, so the two sub-counters add up to numSuccessfulFixesComplete.
     */
    private int numSuccessfulFixesComplete = 0;
    private int numSuccessfulSensorAidedFixesComplete = 0;
    private int numSuccessfulGPSFixesComplete = 0;
    private int numUnsuccessfulFixesComplete = 0;
    /**
     * Run of failed final fixes since the last pass or since the last consecutive-failure alarm;
     * onLocEvent compares it against the configured limit.
     */
    private int numConsecutiveUnsuccessfulFixes = 0;
    /**
     * All final fixes, passed or failed; it is the base for the yield and the progress bar.
     */
    private int totFixesComplete = 0;
    /**
     * Wall-clock stamps in ms: the start comes from onStartFix and the stop from each final fix,
     * and their difference is the TTF.
     */
    private long startFixTimeMsec = 0;
    private long stopFixTimeMsec = 0;
    private long currentTTFMsec = 0;
    private long totTTFMsec = 0;
    /**
     * Starts at a large value so that the first measured TTF normally replaces it.
     */
    private long minTTFMsec = 99999999;
    private long maxTTFMsec = 0;
    private long medianTTFMsec = 0;
    private double avgTTFMsec = 0;
    /**
     * Set on the first successful final fix and not cleared in this class; TTF figures and CEP
     * lines are printed only after it is set.
     */
    private boolean successfulFixReceived = false;
    /**
     * Lets onLocEvent read the app text size once, on the first position report.
     */
    private boolean textSizeInitialized = false;
    String prevState = "";
    String currState = "";

    int textSize = 12;
    /**
     * Current truth reference. onSessionStart loads the static values, and onLocEvent,
     * getHorizontalError and getHeadingError may overwrite them for each fix.
     */
    double truthLat = 0;
    double truthLon = 0;
    float truthHeading = 0;
    float truthSpeed = 0;
    float headingError = 0;
    float speedError = 0;
    /**
     * Truth modes read from the session config at start; any one of them turns on truth comparison
     * through isUsingTruth.
     */
    boolean useStaticTruth = false;
    boolean useInitPosTruth = false;
    boolean useDynamicTruth = false;
    float horizontalError = 0;
    int totalFixesToBeCompleted = 0;
    /**
     * -1 means no valid heading has been seen yet; otherwise it holds the last valid heading,
     * which is reused when a report lacks one.
     */
    float cachedHeading = -1;
    /**
     * Full text of the last position report, kept so that updateOnOrientationChange can repaint it
     * without a new event.
     */
    String posInfoOutputText = "";
    /**
     * Last ZPP display string, appended to the end of every later position report.
     */
    String zppInfoText = "";
    /**
     * Largest horizontal error so far; it stays -1 until a successful fix has been compared
     * against truth.
     */
    float maxHE = -1;

    Random randGen = new Random();
    double dCurLat, dCurLong;
    boolean bUsePreFixAsDynamicTruth = false;

    public PosInfoTabLocSessionListener(GPSInfoTabActivity act) {
        //Deliver the callbacks on the looper of the current thread
        super(Looper.myLooper());
        instance = this;
        myActivity = act;
        //Seconds between the UNIX epoch and the GPS epoch
        gpsUtcTimeDiff = 315964800L;
        // Turns the epoch offset into milliseconds so it can be subtracted directly from the UTC
        // timestamps in ms.
        gpsUtcTimeDiff *= 1000;
    }

    private boolean isUsingTruth() {
        if (useStaticTruth || useDynamicTruth || useInitPosTruth) {
            return true;
        } else {
            return false;
        }
    }

    // Reference for this activity
    private GPSInfoTabActivity myActivity;

    /**
     * Per-session store of errors and position reports. It must be set before a session's events
     * arrive, because the truth, summary and end-of-session paths all call into it.
     */
    protected SessionDBMgr sessionDBMgr;

    public void setSessionDBMgr(SessionDBMgr sessionDBMgr) {
        // The state strings, the final-fix total and the pass/fail counters are reset here. TTF
        // statistics and NLP counters carry over from earlier sessions.
        this.sessionDBMgr = sessionDBMgr;
        prevState = "";
        currState = "";
        totFixesComplete = 0;
        numSuccessfulFixesComplete = 0;
        numSuccessfulSensorAidedFixesComplete = 0;
        numSuccessfulGPSFixesComplete = 0;
        numUnsuccessfulFixesComplete = 0;
    }

    public static PosInfoTabLocSessionListener getInstance() {
        return instance;
    }

    /**
     * -999 marks a DOP not yet received; onLocEvent prints the DOPs only once hdop differs from
     * it.
     */
    float pdop = -999, vdop = -999, hdop = -999;

    /**
     * Caches the DOPs of the latest satellite report; they appear with the next position report,
     * not when they arrive.
     */
    private void setDops(SatelliteReportEvent svEvent) {
        hdop = svEvent.getHorizontal_dop();
        vdop = svEvent.getVertical_dop();
        pdop = svEvent.getPosition_dop();
    }

    /**
     * Repaints the state line and the position text from the cached strings, so no event data is
     * needed. It turns the text red while paused and otherwise leaves the colour as it was.
     */
    public void updateOnOrientationChange() {
        //First update the state
        TextView view = (TextView) myActivity.findViewById(R.id.stateinfo);
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setTextSize(textSize - 2);
        view.setText(String.format("State: Prev = %s,  Curr = %s", prevState, currState));

        view = (TextView) myActivity.findViewById(R.id.gpsinfo_posinfo);
        if (myActivity.isSessionPaused()) {
            view.setTextColor(Color.RED);
        }

        view.setText(posInfoOutputText);
    }

    @Override
    public void onStateChange(String oldState, String newState) {


        TextView view = (TextView) myActivity.findViewById(R.id.stateinfo);

        //The state info text is dark and fixed because it is always
        // drawn on top of a map
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setTextSize(textSize - 2);
        view.setText("                                                              "); //clear first
        view.setText(String.format("State: Prev = %s,  Curr = %s", oldState, newState));

        // Kept so that updateOnOrientationChange can draw the same state line again.
        prevState = oldState;
        currState = newState;

    }

    @Override
    public void onSessionPaused() {
        // Marks the three info views red to show the pause, then lets the activity react;
        // onSessionResumed sets them back to white.
        Log.i(TAG, "SessionPaused");
        TextView view;

        view = (TextView) myActivity.findViewById(R.id.gpsinfo_posinfo);
        view.setTextColor(Color.RED);

        view = (TextView) myActivity.findViewById(R.id.gpsinfo_config_summary);
        view.setTextColor(Color.RED);

        view = (TextView) myActivity.findViewById(R.id.gpsinfo_signal_quality);
        view.setTextColor(Color.RED);
        myActivity.onSessionPaused();
    }

    @Override
    public void onSessionResumed() {
        Log.i(TAG, "SessionResumed");
        TextView view;

        view = (TextView) myActivity.findViewById(R.id.gpsinfo_posinfo);
        view.setTextColor(Color.WHITE);

        view = (TextView) myActivity.findViewById(R.id.gpsinfo_config_summary);
        view.setTextColor(Color.WHITE);

        view = (TextView) myActivity.findViewById(R.id.gpsinfo_signal_quality);
        view.setTextColor(Color.WHITE);
        myActivity.onSessionResumed();
    }

    @Override
    public void onSessionStart() {
        myActivity.setSessionInProgress(true);
        Log.i(TAG, "SessionStart");
        DLTApplication app = (DLTApplication) myActivity.getApplication();
        TextView view = (TextView) myActivity.findViewById(R.id.gpsinfo_signal_quality);
        view.setText("");
        // Static truth is loaded even when the init-position or dynamic mode is on; those modes
        // replace it per fix in onLocEvent.
        truthLat = app.getSessionConfigParams().getStaticTruthLat();
        truthLon = app.getSessionConfigParams().getStaticTruthLon();
        useStaticTruth = app.getSessionConfigParams().isUseStaticTruth();
        useDynamicTruth = app.getSessionConfigParams().isUseDynamicTruth();
        useInitPosTruth = app.getSessionConfigParams().isUseInitPosTruth();
        // Used only for the fixes-to-be-completed line; the progress bar reads getNumFixes again
        // on every final fix.
        totalFixesToBeCompleted = app.getSessionConfigParams().getNumFixes();


    }

    @Override
    public void onSessionEnd() {
        myActivity.setSessionInProgress(false);
        Log.i(TAG, "SessionEnd: Final Fixes (Pass/Fail/Complete): " + numSuccessfulFixesComplete + " / " + numUnsuccessfulFixesComplete + " / " +
                (numUnsuccessfulFixesComplete + numSuccessfulFixesComplete));

        TextView view = (TextView) myActivity.findViewById(R.id.gpsinfo_posinfo);
        // The final text overwrites the position view and is also written to summary.txt below.
        String eventText = GetSessionSummaryString(true /*session complete*/);
        view.setText(eventText);
        //Save all the fixes to a playback file
        if (!DLTApplication.getInstance().isSessionPlaybackMode()) {
            // In playback mode this step is skipped and only the summary file is written.
            String pathName = sessionDBMgr.getSessionPath() + "/playback.txt";
            sessionDBMgr.savePosReportsToFile(false, pathName);
        }

        WriteSessionSummaryFile(eventText);
    }

    /**
     * Writes the given text as summary.txt in the session folder. The old file is deleted first,
     * so opening the writer in append mode still leaves only this text; failures on write and on
     * close are logged and not rethrown.
     */
    public void WriteSessionSummaryFile(String strSummaryStr) {
        String summaryPathName = sessionDBMgr.getSessionPath() + "/summary.txt";
        BufferedWriter out = null;
        //Overwrite the summary file
        File f = new File(summaryPathName);
        if (f.exists()) {
            f.delete();
        }

        try {
            out = new BufferedWriter(new FileWriter(summaryPathName, true));
            out.write(strSummaryStr);
        } catch (Exception e) {
            Log.e(TAG, "Save summary file failed with exception: " + e.toString(), e);
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
                Log.e(TAG, "Save summary file failed with exception on close: " + e.toString(), e);
            }
        }

    }

    /**
     * Builds the session summary from the shared counters and TTF fields; the flag only chooses
     * the header. CEP lines are added only when a truth mode is on and at least one fix has
     * passed.
     */
    public String GetSessionSummaryString(boolean bSessionEnd) {
        String eventText = "";
        double yield = 0;

        if (bSessionEnd) {
            // Display total statistics as well
            eventText = "\n*** Session Complete ***\n\n";
        } else {
            // Display total statistics as well
            eventText = "\n*** Session Interrupted ***\n\n";
        }

        // Pass plus fail gives the final-fix total shown as Complete.
        eventText += "\nFinal Fixes (Pass/Fail/Complete):    " + numSuccessfulFixesComplete +
                " / " + numUnsuccessfulFixesComplete +
                " / " + (numUnsuccessfulFixesComplete +
                numSuccessfulFixesComplete) + "\n";

        if (totFixesComplete > 0) {
            // Example: 7 passes out of 8 final fixes gives 87.5, printed as 87.5%.
            yield = (float) numSuccessfulFixesComplete * 100.0 / (float) totFixesComplete;
            eventText += "\nYield: " + String.format("%4.1f", yield) + "%\n";
        } else {
            eventText += "\nYield: N/A\n";
        }

        // TTF figures are left out in playback mode and until a pass has set them.
        if (successfulFixReceived == true && !DLTApplication.getInstance().isSessionPlaybackMode()) {
            eventText += String.format("\nMin/Max/Avg/Med TTF: %4.1fs / %4.1fs / %4.1fs / %4.1fs\n", ((float) minTTFMsec) / 1000.0, ((float) maxTTFMsec) / 1000.0, ((float) avgTTFMsec) / 1000.0, ((float) medianTTFMsec) / 1000.0);
        } else {
            eventText += "\nTTF: N/A\n";
        }

        if (isUsingTruth() && successfulFixReceived == true) {
            horizErrs = sessionDBMgr.getHorizAbsoluteErrors();
            int horizErrCount = sessionDBMgr.getHorizAbsoluteErrorCount();
            if (horizErrCount > 0) {
                //Get the CEP from the sorted errors
                java.util.Collections.sort(horizErrs);
                eventText += String.format("\nCEP 50/68/95: %7.3f / %7.3f / %7.3f\n",
                        horizErrs.get((int) (horizErrCount * 0.5)),
                        horizErrs.get((int) (horizErrCount * 0.68)),
                        horizErrs.get((int) (horizErrCount * 0.95)));
            } else {
                eventText += "\nCEP - no data available";
            }
        }

        eventText += "\n";
        return eventText;
    }

    @Override
    public void onStartFix() {
        // Stamps the start of the fix; the next final position report takes its TTF from this
        // time.
        startFixTimeMsec = System.currentTimeMillis();
    }

    @Override
    public void onZPPInfo(ZPPInfo zppInfo) {
        // Stores the ZPP text for later position reports and shows it by itself only while no
        // position report has been drawn yet.
        if (null == zppInfo) {
            return;
        }

        zppInfoText = zppInfo.display();
        // posInfoOutputText holds its initial empty literal only until onLocEvent first assigns
        // it, and that text always starts with a newline, so this branch runs only before the
        // first position report.
        if (posInfoOutputText == "") {
            TextView view = (TextView) myActivity.findViewById(R.id.gpsinfo_posinfo);
            view.setText(zppInfoText);
        }
    }

    // Session status 0 is a successful final fix, 1 an intermediate fix, anything else a failure
    private boolean isFinalFix(long sessionStatus) {
        return sessionStatus != ParsedPositionLocEvent.SESSION_STATUS_IN_PROGRESS;
    }

    private boolean isSuccessfulFix(long sessionStatus) {
        return sessionStatus == ParsedPositionLocEvent.SESSION_STATUS_SUCCESS;
    }

    /**
     * Failure is any status that is neither success nor in-progress, which matches the No Fix
     * branch of onLocEvent.
     */
    private boolean isFailedFix(long sessionStatus) {
        return sessionStatus != ParsedPositionLocEvent.SESSION_STATUS_SUCCESS && sessionStatus != ParsedPositionLocEvent.SESSION_STATUS_IN_PROGRESS;
    }

    long gpsUtcTimeDiff;
    /**
     * 604,800,000 ms fits in an int, so the int product does not overflow before it is widened to
     * long.
     */
    static final long MSEC_IN_WEEK = 7 * 24 * 3600 * 1000;
    /**
     * Running counts of GNP and QNP network fixes by source, filled by AnalyzeNLPExtra and summed
     * over every report it recognises.
     */
    private int mnGNPWifi = 0;
    private int mnGNPCell = 0;
    private int mnQNPZpp = 0;
    private int mnQNPZppSat = 0;
    private int mnQNPZppCell = 0;
    private int mnQNPZppWifi = 0;
    private int mnQNPZppSns = 0;
    private int mnQNPZppRef = 0;
    private int mnQNPZppEPI = 0;
    private int mnQNPZppOther = 0;
    private int mnQNPWifi = 0;
    /**
     * Cap on stored samples per list. Once it is reached, new TTF, horizontal and heading samples
     * are dropped, while counters, min, max and average keep updating.
     */
    private static final int MAX_SAMPLE_COUNT = 172800;

    /**
     * Handles every event type the session sends. Satellite reports only refresh the DOPs. A
     * parsed position report rebuilds posInfoOutputText from scratch, updates counters, TTF and
     * truth errors, and puts the text on screen. Other event types are ignored.
     */
    @Override
    public void onLocEvent(LocEvent locEvent) {
        //Figure out what type of event we have - specifically if
        //there is a position report, update the location of the phone
        DLTApplication app = (DLTApplication) myActivity.getApplication();
        SessionConfigParams configParams = app.getSessionConfigParams();

        //Type 2: satellite report
        if (locEvent.getType() == LocEvent.EVENT_SATELLITE_REPORT) {
            SatelliteReportEvent svEvent = (SatelliteReportEvent) locEvent;
            setDops(svEvent);
        }

        //Type 1: parsed position report
        if (locEvent.getType() == LocEvent.EVENT_PARSED_POSITION_REPORT) {
            TextView view = (TextView) myActivity.findViewById(R.id.gpsinfo_posinfo);

            ParsedPositionLocEvent ppEvent = (ParsedPositionLocEvent) locEvent;
            if (false == textSizeInitialized) {
                textSize = (DLTApplication.getInstance()).getTextSize();
                view.setTextSize(textSize + 2);
                TextView stateView = (TextView) myActivity.findViewById(R.id.stateinfo);
                stateView.setTextSize(textSize - 2);
                stateView.setText(stateView.getText());
                textSizeInitialized = true;
            }

            posInfoOutputText = "\n";
            String ttfString = "";

            //Add the session looping status
            if (configParams.isSessionLoopingEnabled()) {
                posInfoOutputText += "Session#: " + myActivity.getCurrentSessionNum() + "/" + configParams.getSessionLoopingCount() + "\n";

            }


            // Only the success status counts as a pass, and a pass also ends any run of
            // consecutive failures.
            if (ppEvent.getSession_status() == ParsedPositionLocEvent.SESSION_STATUS_SUCCESS) {
                posInfoOutputText += "Fix Type: Final\n";
                numSuccessfulFixesComplete++;
                numConsecutiveUnsuccessfulFixes = 0;
                // A pass counts as sensor-aided only when its sensor data is valid and its aiding
                // mask is non-zero; every other pass counts as GPS-only.
                if (ppEvent.getSession_status() == ParsedPositionLocEvent.SESSION_STATUS_SUCCESS &&
                        ppEvent.isValidSensor_data() && (0 != ppEvent.getSensor_data_aiding_ind_mask())) {
                    numSuccessfulSensorAidedFixesComplete++;
                } else {
                    numSuccessfulGPSFixesComplete++;
                }
            } else if (ppEvent.getSession_status() == ParsedPositionLocEvent.SESSION_STATUS_IN_PROGRESS) {
                posInfoOutputText += "Fix Type: Intermediate\n";
            } else {
                posInfoOutputText += "Fix Type: No Fix\n";
                numUnsuccessfulFixesComplete++;
                numConsecutiveUnsuccessfulFixes++;
                // Example with a limit of 3: the alarm fires on the 3rd and again on the 6th
                // failure in a row, because the run restarts at zero after each alarm.
                if (numConsecutiveUnsuccessfulFixes >= app.getAppConfigParams().getConsecutiveNoFixes()) {
                    app.getAlarms().addAlarm(Alarms.ALARM_NUM_CONSECUTIVE_NO_FIXES, String.format("%d consecutive no-fixes reached", app.getAppConfigParams().getConsecutiveNoFixes()));
                    numConsecutiveUnsuccessfulFixes = 0;
                }


                // Under a truth mode a failed fix is stored as an invalid error entry, so the
                // per-fix error list keeps a slot for it; the cap is checked against the
                // absolute-error count.
                if (isUsingTruth()) {
                    HorizError hError = new HorizError();
                    hError.valid = false;
                    if (sessionDBMgr.getHorizAbsoluteErrorCount() < MAX_SAMPLE_COUNT) {
                        sessionDBMgr.addHorizError(hError);
                    }

                }
            }

            // Final means passed or failed. Intermediate reports skip counting and only repeat the
            // existing TTF statistics.
            if (isFinalFix(ppEvent.getSession_status())) {
                ProgressBar pBar = (ProgressBar) myActivity.findViewById(R.id.progressBar);
                //Add the time to first fix stuff for valid fixes
                totFixesComplete++;
                stopFixTimeMsec = System.currentTimeMillis();
                // Example: 3 of 10 configured fixes done gives 30% progress.
                pBar.setProgress((int) (((float) totFixesComplete / configParams.getNumFixes()) * 100));

                if (isSuccessfulFix(ppEvent.getSession_status()) == true) {
                    successfulFixReceived = true;
                    currentTTFMsec = stopFixTimeMsec - startFixTimeMsec;
                    totTTFMsec += currentTTFMsec;
                    // The mean uses long division before ttfCount is incremented, so the divisor
                    // already includes this fix: 1500 and 2001 ms total 3501, giving 1750.
                    avgTTFMsec = totTTFMsec / (ttfCount + 1);
                    // Past the cap the count still rises but no sample is added, so the median
                    // keeps its last value. After sorting, index size/2 picks the middle value, or
                    // the upper of the two middle values when the size is even.
                    if (++ttfCount < MAX_SAMPLE_COUNT) {
                        ttfArray.add(currentTTFMsec);
                        Collections.sort(ttfArray);
                        medianTTFMsec = ttfArray.get(ttfArray.size() / 2);
                    }
                    if (currentTTFMsec < minTTFMsec) {
                        minTTFMsec = currentTTFMsec;
                    }
                    if (currentTTFMsec > maxTTFMsec) {
                        maxTTFMsec = currentTTFMsec;
                    }
                    ttfString = String.format("\nCurrent TTF: %4.1fs\nMin/Max/Avg/Med: %4.1fs / %4.1fs / %4.1fs / %4.1fs\n", ((float) currentTTFMsec) / 1000.0, ((float) minTTFMsec) / 1000.0, ((float) maxTTFMsec) / 1000.0, ((float) avgTTFMsec) / 1000.0, ((float) medianTTFMsec) / 1000.0);
                } else {
                    // On a failed final fix the previous statistics are repeated once a pass
                    // exists; before that the TTF line stays empty.
                    if (successfulFixReceived == true) {
                        ttfString = String.format("\nCurrent TTF: N/A\nMin/Max/Avg/Med: %4.1fs / %4.1fs / %4.1fs / %4.1fs\n", ((float) minTTFMsec) / 1000.0, ((float) maxTTFMsec) / 1000.0, ((float) avgTTFMsec) / 1000.0, ((float) medianTTFMsec) / 1000.0);
                    }
                }
            } else {
                //Intermediate Event
                if (successfulFixReceived == true) {
                    ttfString = String.format("\nCurrent TTF: N/A\nMin/Max/Avg/Med: %4.1fs / %4.1fs / %4.1fs / %4.1fs\n", ((float) minTTFMsec) / 1000.0, ((float) maxTTFMsec) / 1000.0, ((float) avgTTFMsec) / 1000.0, ((float) medianTTFMsec) / 1000.0);
                }
            }


            //Add the total fixes to be completed
            posInfoOutputText += "\nFixes to be completed:    " + totalFixesToBeCompleted + "\n";
            // Pass and fail add up to the final-fix count shown as Tot.
            posInfoOutputText += "Final Fixes (Pass/Fail/Tot):    " + numSuccessfulFixesComplete + " / " + numUnsuccessfulFixesComplete + " / " + (numUnsuccessfulFixesComplete + numSuccessfulFixesComplete) + "\n";
            posInfoOutputText += ttfString;


            if (totFixesComplete > 0) {
                // The yield divides passes by all final fixes. For the QC API the passes are split
                // further, and both shares show 0% until there is a pass.
                double yield = (float) numSuccessfulFixesComplete * 100.0 / (float) totFixesComplete;
                posInfoOutputText += "Yield: " + String.format("%4.1f", yield) + "%\n";
                if (configParams.getApiType() == LocSession.LOC_API_QC) {
                    if (numSuccessfulFixesComplete > 0) {
                        posInfoOutputText += "   Non Sensor Aided: " + String.format("%4.1f", (float) numSuccessfulGPSFixesComplete * 100.0 / (float) numSuccessfulFixesComplete) + "%,  ";
                        posInfoOutputText += "Sensor Aided: " + String.format("%4.1f", (float) numSuccessfulSensorAidedFixesComplete * 100.0 / (float) numSuccessfulFixesComplete) + "%\n";
                    } else {
                        posInfoOutputText += "   Non Sensor Aided: 0%,  ";
                        posInfoOutputText += "Sensor Aided: 0%\n";
                    }
                }
            } else {
                posInfoOutputText += "Yield: N/A\n";
            }


            // The detail block runs for passed and intermediate reports; failed reports show only
            // the counters and the yield.
            if (!isFailedFix(ppEvent.getSession_status())) {
                if (ppEvent.isValidTimestamp_utc()) {
                    posInfoOutputText += "\nFix Time:  \n";

                    long lUTCtime = ppEvent.getTimestamp_utc();
                    Date date = new Date(lUTCtime);
                    // setTime overwrites the 1970 start date; the calendar only serves to split
                    // the UTC time into date and time fields.
                    GregorianCalendar calendar = new GregorianCalendar(1970, 1, 1);
                    calendar.setTime(date);
                    // Date.getMonth is zero-based and getYear counts from 1900, so the call
                    // receives a zero-based month and the full calendar year.
                    int leapSeconds = (int) GpsDateTime.getLeapSeconds(date.getMonth(), date.getYear() + 1900);

                    //Before doing utc stuff, if gpstime is included then use it.
                    if (ppEvent.isValidGPS_time()) {
                        posInfoOutputText += String.format("   GPS Week: %d,  Sec: %d\n", ppEvent.getGps_time_week(), ppEvent.getGps_time_msec_in_week() / 1000);
                    } else {
                        // utc-gps + leapsec*1000
                        long gpsMsec = lUTCtime - gpsUtcTimeDiff + (leapSeconds * 1000);
                        // Example: a GPS time of 3 weeks plus 5000 ms gives week 3, second 5.
                        long gpsWeek = gpsMsec / MSEC_IN_WEEK;
                        long gpsMsecInWeek = gpsMsec % MSEC_IN_WEEK;
                        posInfoOutputText += String.format("   GPS Week: %d,  Sec: %d\n", gpsWeek, gpsMsecInWeek / 1000);
                    }

                    // The calendar uses the device time zone by default. Switching it to UTC
                    // before reading the fields makes the printed date and time UTC, and MONTH is
                    // zero-based, hence the +1.
                    SimpleTimeZone date1 = new SimpleTimeZone(0, "UTC");
                    date1.setID("UTC");
                    calendar.setTimeZone(date1);
                    posInfoOutputText += "   " + (calendar.get(Calendar.MONTH) + 1)
                            + "/" + calendar.get(Calendar.DAY_OF_MONTH)
                            + "/" + calendar.get(Calendar.YEAR);
                    posInfoOutputText += ", " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" +
                            calendar.get(Calendar.SECOND) + ":" +
                            calendar.get(Calendar.MILLISECOND) + " (GMT)" + "\n";
                }
                if (ppEvent.isValidLatitude() && ppEvent.isValidLongitude()) {
                    posInfoOutputText += "\nPosition:\n";
                    boolean isLatNegative = false;
                    double lat = ppEvent.getLatitude();

                    posInfoOutputText += String.format("   Lat:       %9.7f", lat);
                    // Splits the value into degrees, minutes and seconds: 37.5 gives 37d, 30m, 0s.
                    // The cast truncates toward zero, so the remaining fraction carries the sign
                    // and is made positive here.
                    int deg = (int) lat;
                    double val = lat - deg;
                    if (val < 0) {
                        isLatNegative = true;
                        val = -1 * val;
                    }

                    val *= 60;
                    int min = (int) val;
                    int sec = (int) ((val - min) * 60);
                    // Between 0 and -1 the degree part is 0 and would print without a sign, so the
                    // minus is added by hand: -0.5 prints as (-0d, 30m, 0s), while -37.5 keeps its
                    // sign through deg.
                    if (isLatNegative && deg == 0) {
                        posInfoOutputText += String.format(",  (-%dd, %dm, %ds)\n", deg, min, sec);
                    } else {
                        posInfoOutputText += String.format(",  (%dd, %dm, %ds)\n", deg, min, sec);
                    }
                    boolean isLonNegative = false;
                    double lon = ppEvent.getLongitude();
                    posInfoOutputText += String.format("   Lon:     %9.7f", lon);
                    // Same split as for the latitude.
                    deg = (int) lon;
                    val = lon - deg;
                    if (val < 0) {
                        isLonNegative = true;
                        val = -1 * val;
                    }

                    val *= 60;
                    min = (int) val;
                    sec = (int) ((val - min) * 60);
                    if (isLonNegative && deg == 0) {
                        posInfoOutputText += String.format(",  (-%dd, %dm, %ds)\n", deg, min, sec);
                    } else {
                        posInfoOutputText += String.format(",  (%dd, %dm, %ds)\n", deg, min, sec);
                    }


                    // Truth errors are computed only for passed fixes that have a position.
                    if (isUsingTruth() && isSuccessfulFix(ppEvent.getSession_status())) {
                        //Use truth as applicable
                        if (numSuccessfulFixesComplete == 1 && useInitPosTruth) {
                            truthLat = lat;
                            truthLon = lon;
                        } else if (useDynamicTruth) {
                            // Dynamic truth looks up the entry for this fix's UTC time; if no
                            // entry matches, the truth falls back to 0,0.
                            if (configParams.getDynTruthEntries().size() > 0) {
                                //First get the the truth interpolated for the current position of this event
                                DynamicTruthEntry entry = DynamicTruthEntry.getEntry(ppEvent.getTimestamp_utc(), configParams.getDynTruthEntries());
                                if (null != entry) {
                                    truthLat = entry.getLat();
                                    truthLon = entry.getLon();
                                    truthHeading = entry.getHeading();
                                    truthSpeed = entry.getSpeed();
                                } else {
                                    truthLat = 0;
                                    truthLon = 0;
                                }
                            } else {
                                bUsePreFixAsDynamicTruth = false;
                                dCurLat = lat;
                                dCurLong = lon;
                                if (numSuccessfulFixesComplete == 1 && bUsePreFixAsDynamicTruth) {
                                    truthLat = dCurLat;
                                    truthLon = dCurLong;
                                    if (ppEvent.isValidHeading()) {
                                        truthHeading = ppEvent.getHeading();
                                    }
                                    if (ppEvent.isValidSpeed_horizontal()) {
                                        truthSpeed = ppEvent.getSpeed_horizontal();
                                    }
                                }
                            }
                        }


                        // Degree differences are scaled to the metres shown as HE, with the east
                        // part shrunk by the cosine of the truth latitude. Example at truth
                        // latitude 60: 0.0001 deg north is about 11.11 m and 0.0001 deg east about
                        // 5.56 m, for an error of about 12.42 m.
                        float errWrtTruthN = (float) ((lat - truthLat) * 111113.29);
                        float errWrtTruthE = (float) ((lon - truthLon) * 111113.29 * Math.cos(Math.toRadians(truthLat)));
                        horizontalError = (float) Math.sqrt(errWrtTruthE * errWrtTruthE + errWrtTruthN * errWrtTruthN);

                        HorizError hError = new HorizError();
                        hError.errNorth = errWrtTruthN;
                        hError.errEast = errWrtTruthE;
                        hError.errAbsolute = horizontalError;
                        hError.valid = true;
                        // Under the cap the absolute error is added, the list is sorted again and
                        // its last element is taken as the maximum so far.
                        if (isSuccessfulFix(ppEvent.getSession_status())) {
                            if (sessionDBMgr.getHorizAbsoluteErrorCount() < MAX_SAMPLE_COUNT) {
                                sessionDBMgr.addHorizAbsoluteError(hError.errAbsolute);
                                horizErrs = sessionDBMgr.getHorizAbsoluteErrors();
                                Collections.sort(horizErrs);
                                maxHE = horizErrs.get(horizErrs.size() - 1);
                                sessionDBMgr.addHorizError(hError);
                            }
                        }
                    }
                }
                // Only the flag of the ellipsoid altitude is checked; the MSL value is printed
                // next to it.
                if (ppEvent.isValidAltitude_wrt_ellipsoid()) {
                    posInfoOutputText += "   Alt:      " + String.format("%7.2f", ppEvent.getAltitude_wrt_ellipsoid()) + "m (HAE), " +
                            String.format("%7.2f", ppEvent.getAltitude_wrt_mean_sea_level()) + "m (MSL)\n";
                }

                if (DLTApplication.getInstance().GetIsRLEnabled()) {
                    float conformityIdx = ppEvent.getConformityIndex();
                    posInfoOutputText +=
                            String.format("   Conformity Index:     %9.7f\n", conformityIdx);
                }

                // DOPs, the technology mask, sensor data and reliability are shown only for the QC
                // API type.
                if (configParams.getApiType() == LocSession.LOC_API_QC) {
                    if (hdop != -999) {
                        posInfoOutputText += String.format("\nHDOP: %.2f,  PDOP: %.2f,  VDOP: %.2f\n", hdop, pdop, vdop);
                    }

                    // Each set bit adds its label, so one fix can list several technologies; a
                    // zero mask prints NA.
                    int techMask = ppEvent.getTechnology_mask();
                    posInfoOutputText += String.format("\nTech Mask (0x%x): ", techMask);
                    if (0 != techMask) {
                        if ((techMask & ParsedPositionLocEvent.TECHNOLOGY_SATELLITE) != 0) {
                            posInfoOutputText += "(GPS) ";
                        }
                        if ((techMask & ParsedPositionLocEvent.TECHNOLOGY_CELLID) != 0) {
                            posInfoOutputText += "(Cell ID) ";
                        }
                        if ((techMask & ParsedPositionLocEvent.TECHNOLOGY_WIFI) != 0) {
                            posInfoOutputText += "(WiFi)";
                        }
                        if ((techMask & ParsedPositionLocEvent.TECHNOLOGY_SENSORS) != 0) {
                            posInfoOutputText += "(Sensor)";
                        }
                        if ((techMask & ParsedPositionLocEvent.TECHNOLOGY_REFERENCE_LOCATION) != 0) {
                            posInfoOutputText += "(Reference)";
                        }
                        if ((techMask & ParsedPositionLocEvent.TECHNOLOGY_INJECTED_COARSE_POSITION) != 0) {
                            posInfoOutputText += "(CPI)";
                        }
                        if ((techMask & ParsedPositionLocEvent.TECHNOLOGY_AFLT) != 0) {
                            posInfoOutputText += "(AFLT)";
                        }
                        if ((techMask & ParsedPositionLocEvent.TECHNOLOGY_HYBRID) != 0) {
                            posInfoOutputText += "(Hybrid)";
                        }
                    } else {
                        posInfoOutputText += "NA";
                    }
                    posInfoOutputText += "\n";

                    posInfoOutputText += String.format("\nSensor Data: \n");
                    if (ppEvent.isValidSensor_data()) {
                        int usageMask = ppEvent.getSensor_data_usage_mask();
                        int aidMask = ppEvent.getSensor_data_aiding_ind_mask();

                        posInfoOutputText += String.format("  Usage: (0x%x) ", usageMask);
                        if ((usageMask & ParsedPositionLocEvent.SENSOR_USED_ACCEL) != 0) {
                            posInfoOutputText += String.format("  ACCEL ");
                        }
                        if ((usageMask & ParsedPositionLocEvent.SENSOR_USED_GYRO) != 0) {
                            posInfoOutputText += String.format("  GYRO ");
                        }
                        posInfoOutputText += "\n";


                        posInfoOutputText += String.format("  Aided: (0x%x) ", aidMask);
                        if ((aidMask & ParsedPositionLocEvent.SENSOR_AIDED_HEADING) != 0) {
                            posInfoOutputText += String.format("  HEADING ");
                        }
                        if ((aidMask & ParsedPositionLocEvent.SENSOR_AIDED_POSITION) != 0) {
                            posInfoOutputText += String.format("  POS ");
                        }
                        if ((aidMask & ParsedPositionLocEvent.SENSOR_AIDED_SPEED) != 0) {
                            posInfoOutputText += String.format("  SPEED ");
                        }
                        if ((aidMask & ParsedPositionLocEvent.SENSOR_AIDED_VELOCITY) != 0) {
                            posInfoOutputText += String.format("  VEL ");
                        }
                        posInfoOutputText += "\n";
                    } else {
                        posInfoOutputText += "NA";
                    }
                    posInfoOutputText += "\n";

                    posInfoOutputText += String.format("Reliability");
                    if (ppEvent.isValidHor_reliability() == false && ppEvent.isValidVert_reliability() == false) {
                        posInfoOutputText += String.format(" - NA");
                    }
                    if (ppEvent.isValidHor_reliability()) {
                        posInfoOutputText += String.format("\n  Horizontal (%d - ",
                                ppEvent.getHor_reliability());
                        // A code not in the list prints Unknown after the raw number.
                        switch (ppEvent.getHor_reliability()) {
                            case ParsedPositionLocEvent.LOC_RELIABILITY_NOT_SET_V02:
                                posInfoOutputText += "Not Set)";
                                break;
                            case ParsedPositionLocEvent.LOC_RELIABILITY_VERY_LOW_V02:
                                posInfoOutputText += "Very Low)";
                                break;
                            case ParsedPositionLocEvent.LOC_RELIABILITY_LOW_V02:
                                posInfoOutputText += "Low)";
                                break;
                            case ParsedPositionLocEvent.LOC_RELIABILITY_MEDIUM_V02:
                                posInfoOutputText += "Medium)";
                                break;
                            case ParsedPositionLocEvent.LOC_RELIABILITY_HIGH_V02:
                                posInfoOutputText += "High)";
                                break;
                            default:
                                posInfoOutputText += "Unknown)";
                                break;
                        }
                    }
                    if (ppEvent.isValidVert_reliability()) {
                        posInfoOutputText += String.format("\n  Vertical (%d - ",
                                ppEvent.getVert_reliability());
                        switch (ppEvent.getVert_reliability()) {
                            case ParsedPositionLocEvent.LOC_RELIABILITY_NOT_SET_V02:
                                posInfoOutputText += "Not Set)";
                                break;
                            case ParsedPositionLocEvent.LOC_RELIABILITY_VERY_LOW_V02:
                                posInfoOutputText += "Very Low)";
                                break;
                            case ParsedPositionLocEvent.LOC_RELIABILITY_LOW_V02:
                                posInfoOutputText += "Low)";
                                break;
                            case ParsedPositionLocEvent.LOC_RELIABILITY_MEDIUM_V02:
                                posInfoOutputText += "Medium)";
                                break;
                            case ParsedPositionLocEvent.LOC_RELIABILITY_HIGH_V02:
                                posInfoOutputText += "High)";
                                break;
                            default:
                                posInfoOutputText += "Unknown)";
                                break;
                        }
                    }
                    posInfoOutputText += "\n";
                }

                // A valid heading replaces the cache. Otherwise the last valid heading is shown
                // and, with dynamic truth, compared against truthHeading.
                if (ppEvent.isValidHeading()) {
                    cachedHeading = ppEvent.getHeading();
                    posInfoOutputText += String.format("\nHeading: %5.2fd   ", cachedHeading);
                } else {
                    if (cachedHeading != -1) {
                        posInfoOutputText += String.format("\nHeading (last known): %5.2fd   ", cachedHeading);
                        if (useDynamicTruth) {
                            // The error is folded into 0..180: heading 350 against truth 10 gives
                            // 340, reported as 20.
                            if (cachedHeading > truthHeading) {
                                headingError = cachedHeading - truthHeading;
                            } else {
                                headingError = truthHeading - cachedHeading;
                            }
                            if (headingError > 180) {
                                headingError = 360 - headingError;
                            }
                            if (isSuccessfulFix(ppEvent.getSession_status())) {
                                if (sessionDBMgr.getHeadingErrorCount() < MAX_SAMPLE_COUNT) {
                                    sessionDBMgr.addHeadingError(headingError);
                                    headingErrs = sessionDBMgr.getHeadingErrors();
                                    java.util.Collections.sort(headingErrs);
                                }
                            }
                        }
                    }
                }
                if (ppEvent.isValidUnc_heading()) {
                    posInfoOutputText += String.format("\nHeading Unc: %5.2fd   ", ppEvent.getHeading_unc());
                }
                if (ppEvent.isValidSpeed_horizontal()) {
                    posInfoOutputText += String.format("\nSpeed:  %.1f", ppEvent.getSpeed_horizontal()) + " m/s  ";
                    // Converts the horizontal speed from m/s for the mph figure.
                    posInfoOutputText += String.format("(%.2f mph)\n", ppEvent.getSpeed_horizontal() * 2.23693629);
                    if (useDynamicTruth) {
                        speedError = ppEvent.getSpeed_horizontal() - truthSpeed;
                    }
                }
                if (ppEvent.isValidUnc_speed()) {
                    posInfoOutputText += String.format("\nSpeed Unc: %5.2fd   ",
                            ppEvent.getSpeed_unc());
                }

                // The truth label follows the mode: init-position first, then dynamic, otherwise
                // static. HE shows the value from the last passed fix, because failed and
                // intermediate reports don't compute it again.
                if (isUsingTruth()) {
                    //Draw the truth lat/lon
                    if (useInitPosTruth) {
                        posInfoOutputText += String.format("\nInit Pos Truth Lat:   %9.7f", truthLat);
                        posInfoOutputText += String.format("\nInit Pos Truth Lon:   %9.7f", truthLon);
                    } else if (useDynamicTruth) {
                        posInfoOutputText += String.format("\nDynamic Truth Lat:   %9.7f", truthLat);
                        posInfoOutputText += String.format("\nDynamic Truth Lon:   %9.7f", truthLon);
                    } else {
                        posInfoOutputText += String.format("\nStatic Truth Lat:   %9.7f", truthLat);
                        posInfoOutputText += String.format("\nStatic Truth Lon:   %9.7f", truthLon);
                    }

                    posInfoOutputText += String.format("\nHE wrt truth: %7.3fm\n", horizontalError);
                    posInfoOutputText += String.format("Max HE wrt truth: %7.3fm\n", maxHE);
                    if (successfulFixReceived == true) {
                        int errCount = sessionDBMgr.getHorizAbsoluteErrorCount();

                        // horizErrs is set only where errors are added or the summary is built; if
                        // none of those has run, it is fetched here before indexing.
                        if (null == horizErrs) {
                            Log.w(TAG, "horizErrs is null.");
                            horizErrs = sessionDBMgr.getHorizAbsoluteErrors();
                        }
                        // Uses the same index rule as the summary: with 20 errors the CEP values
                        // sit at indices 10, 13 and 19 of the list, which was sorted when the last
                        // error was added.
                        if (errCount > 0) {
                            posInfoOutputText += String.format("\nHE CEP 50/68/95: %7.3f / %7.3f / %7.3f\n",
                                    horizErrs.get((int) (errCount * 0.5)),
                                    horizErrs.get((int) (errCount * 0.68)),
                                    horizErrs.get((int) (errCount * 0.95)));
                        }
                        if (useDynamicTruth) {
                            errCount = sessionDBMgr.getHeadingErrorCount();
                            //Heading errors are only collected while the heading is invalid
                            if (headingErrs != null && errCount > 0) {
                                posInfoOutputText += String.format("Heading CEP 50/68/95: %7.3f / %7.3f / %7.3f\n",
                                        headingErrs.get((int) (errCount * 0.5)),
                                        headingErrs.get((int) (errCount * 0.68)),
                                        headingErrs.get((int) (errCount * 0.95)));
                            }
                        }
                        if (bUsePreFixAsDynamicTruth) {
                            truthLat = dCurLat;
                            truthLon = dCurLong;
                            truthHeading = cachedHeading;
                            if (ppEvent.isValidSpeed_horizontal()) {
                                truthSpeed = ppEvent.getSpeed_horizontal();
                            }
                        }
                    }
                }

                posInfoOutputText += "\nError/Estimated Uncertainty\n";
                // The ellipse is printed only when all three of its fields are valid.
                if (ppEvent.isValidUnc_ellpise_semi_major() &&
                        ppEvent.isValidUnc_ellpise_semi_minor() &&
                        ppEvent.isValidUnc_ellipse_orient_azimuth()) {
                    posInfoOutputText += "   Semi Major: " + ppEvent.getHor_unc_ellipse_semi_major() + "\n";
                    posInfoOutputText += "   Semi Minor: " + ppEvent.getHor_unc_ellipse_semi_minor() + "\n";
                    posInfoOutputText += "   Azimuth: " + String.format("%5.2f",
                            ppEvent.getHor_unc_ellipse_orient_azimuth()) + "\n";
                }
                if (ppEvent.isValidHor_unc_circular()) {
                    posInfoOutputText += "   Circular Horizontal Unc:    " + ppEvent.getHor_unc_circular() + "m\n";
                }

                if (ppEvent.isValidConfidence_hor()) {
                    posInfoOutputText += "   Horizontal Conf:    " + (int) (ppEvent.getConfidence_horizontal()) + "%\n";
                }

                if (ppEvent.isValidUnc_vert()) {
                    posInfoOutputText += "   Vertical Unc:    " + ppEvent.getVert_unc() + "m\n";
                }
                if (ppEvent.isValidConfidence_vert()) {
                    posInfoOutputText += "   Vertical Conf:    " + (int) (ppEvent.getConfidence_vertical()) + "%\n";
                }
            }
            posInfoOutputText += "\n";

            // Show the extra string and the NLP fix statistics
            String strExtra = "";
            // The extra string is shown as received; its NLP statistics are added below only if
            // AnalyzeNLPExtra recognises it.
            if (ppEvent.isValidExtra()) {
                posInfoOutputText += "Extra:\n   ";
                strExtra = ppEvent.getExtra();
                posInfoOutputText += strExtra;
                posInfoOutputText += "\n";
            }

            String strExtraStat = "";
            if (ppEvent.isValidExtra() && strExtra.length() > 0) {
                if (AnalyzeNLPExtra(strExtra)) {
                    // The counters sum over every recognised report, so these lines show running
                    // totals, not counts for this fix alone.
                    if (mnGNPWifi + mnGNPCell > 0) {
                        strExtraStat += "  GNP\n";
                        if (mnGNPWifi > 0)
                            strExtraStat += "    # Wifi = " + mnGNPWifi + "\n";
                        if (mnGNPCell > 0)
                            strExtraStat += "    # Cell = " + mnGNPCell + "\n";
                    }

                    if (mnQNPZpp + mnQNPWifi > 0) {
                        strExtraStat += "  QNP\n";
                        if (mnQNPWifi > 0)
                            strExtraStat += "    # Wifi = " + mnQNPWifi + "\n";
                        if (mnQNPZpp > 0)
                            strExtraStat += "    # ZPP = " + mnQNPZpp + "\n";

                        if (mnQNPZppSat > 0)
                            strExtraStat += "        # ZPP Satellite = " + mnQNPZppSat + "\n";
                        if (mnQNPZppCell > 0)
                            strExtraStat += "        # ZPP Cell = " + mnQNPZppCell + "\n";
                        if (mnQNPZppWifi > 0)
                            strExtraStat += "        # ZPP Wifi = " + mnQNPZppWifi + "\n";
                        if (mnQNPZppSns > 0)
                            strExtraStat += "        # ZPP Sensor = " + mnQNPZppSns + "\n";
                        if (mnQNPZppRef > 0)
                            strExtraStat += "        # ZPP Ref Loc = " + mnQNPZppRef + "\n";
                        if (mnQNPZppEPI > 0)
                            strExtraStat += "        # ZPP EPI = " + mnQNPZppEPI + "\n";
                        if (mnQNPZppOther > 0)
                            strExtraStat += "        # ZPP Other = " + mnQNPZppOther + "\n";
                    }
                }
            }
            // strExtraStat stays the initial literal until something is appended, so this
            // reference test is true only when a statistics line was added.
            if (strExtraStat != "") {
                posInfoOutputText += strExtraStat;
                posInfoOutputText += "\n";
            }

            posInfoOutputText += "\n";

            //Append the latest ZPP info
            if (zppInfoText != "") {
                posInfoOutputText += "\n******* ZPP Info *******\n\n";
                posInfoOutputText += zppInfoText;
            }

            // posInfoOutputText stays in the field after display, for the orientation redraw.
            view.setText(posInfoOutputText);
        }


    }

    /**
     * Counts network fixes by source from an extra string of elements separated by ';'. It returns
     * false and counts nothing unless a GNP or QNP key appears after the first character;
     * otherwise it returns true, even when parsing stops partway.
     */
    boolean AnalyzeNLPExtra(String strExtra) {
        boolean bNLPExtra = false, bQNPZpp = false;
        long zppPosSourceBits = 0;

        // indexOf must be greater than 0, so a key at the very start of the string is not
        // detected.
        if (strExtra.indexOf("networkLocationType") > 0) {
            bNLPExtra = true;
            Log.d(TAG, "GNP extra found");
        } else if (strExtra.indexOf("com.qualcomm.location.nlp:source-technology") > 0) {
            bNLPExtra = true;
            Log.d(TAG, "QNP extra found");
        }
        if (false == bNLPExtra) {
            return bNLPExtra;
        }
        try {
            String[] elements = strExtra.split(";");
            for (String element : elements) {
                //Drop the first and last character of each element
                element = element.substring(1, element.length() - 1);
                if (element.startsWith("networkLocationType")) {
                    String strValue = extractValue(element);
                    Log.d(TAG, "GNP fix type:" + strValue);
                    if (strValue.contains("wifi")) {
                        mnGNPWifi++;
                    } else if (strValue.contains("cell")) {
                        mnGNPCell++;
                    }
                } else if (element.startsWith("com.qualcomm.location.nlp:source-technology")) {
                    String strValue = extractValue(element);
                    Log.d(TAG, "QNP fix type:" + strValue);
                    if (strValue.contains("ZPP")) {
                        mnQNPZpp++;
                        bQNPZpp = true;
                    } else if (strValue.contains("GTP-AP-WIFI")) {
                        mnQNPWifi++;
                    }
                } else if (element.startsWith("TECH_SOURCE_BITMASK")) {
                    String strValue = extractValue(element);
                    Log.d(TAG, "QNP ZPP fix source:" + strValue);
                    // Parsed as a decimal number; a value that is not numeric also ends the
                    // parsing through the catch.
                    zppPosSourceBits = Long.parseLong(strValue);
                }
            }

            // Source bits are counted only when the same string had a ZPP source technology and a
            // non-zero mask. Each of the six low bits has its own counter, and any higher bits
            // within 0xffc0 add one to Other. Example: 5 adds one to Sat and one to Wifi.
            if (bQNPZpp && zppPosSourceBits != 0) {
                if ((zppPosSourceBits & 0x1) != 0) {            //TARGET-SAT
                    mnQNPZppSat++;
                }
                if ((zppPosSourceBits & 0x2) != 0) {            //TARGET-CELL
                    mnQNPZppCell++;
                }
                if ((zppPosSourceBits & 0x4) != 0) {            //TARGET-WIFI
                    mnQNPZppWifi++;
                }
                if ((zppPosSourceBits & 0x8) != 0) {            //TARGET-SENSOR
                    mnQNPZppSns++;
                }
                if ((zppPosSourceBits & 0x10) != 0) {            //TARGET-REFLOC
                    mnQNPZppRef++;
                }
                if ((zppPosSourceBits & 0x20) != 0) {            //TARGET-EPI
                    mnQNPZppEPI++;
                }
                if ((zppPosSourceBits & 0xffc0) != 0) {            //TARGET-UNKNOWN
                    mnQNPZppOther++;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Extra string not valid." + strExtra);
        }

        return bNLPExtra;
    }

    /**
     * Returns the text after the last ':' with spaces trimmed. The QNP key itself contains a
     * colon, and taking the last field still yields only the value: x:source-technology: ZPP gives
     * ZPP. A string without ':' comes back whole, trimmed.
     */
    String extractValue(String strElement) {
        //Extract the value from string like "networkLocationType: ZPP"
        String strFields[] = strElement.split(":");
        int tempSize = strFields.length;
        if (tempSize > 0) {
            return strFields[tempSize - 1].trim();
        }

        return "";
    }

    /**
     * Error of one report against truth, with the same metre scaling as onLocEvent. With dynamic
     * truth it first refreshes all four truth fields from the matching entry, which later reports
     * then see. It returns 0 when no entry matches or when the error exceeds 100000.
     */
    public float getHorizontalError(ParsedPositionLocEvent ppEvent) {
        float errWrtTruthN;
        float errWrtTruthE;

        float horizError = 0;
        //With dynamic truth, use the truth interpolated for the time of this fix
        if (useDynamicTruth) {
            DynamicTruthEntry entry = DynamicTruthEntry.getEntry(ppEvent.getTimestamp_utc(),
                    DLTApplication.getInstance().getSessionConfigParams().getDynTruthEntries());
            if (null == entry)
                return 0;
            truthLat = entry.getLat();
            truthLon = entry.getLon();
            truthHeading = entry.getHeading();
            truthSpeed = entry.getSpeed();
        }

        errWrtTruthN = (float) ((ppEvent.getLatitude() - truthLat) * 111113.29);
        errWrtTruthE = (float) ((ppEvent.getLongitude() - truthLon) * 111113.29 * Math.cos(Math.toRadians(truthLat)));
        horizError = (float) Math.sqrt(errWrtTruthE * errWrtTruthE + errWrtTruthN * errWrtTruthN);

        if (horizError > 100000) {
            return 0;
        } else {
            return horizError;
        }
    }


    /**
     * Signed heading error in -180..180 against the dynamic truth; it returns 0 when dynamic truth
     * is off or no entry matches, and it updates truthHeading as a side effect. Example: estimate
     * 10 against truth 350 gives -340, wrapped to +20.
     */
    public float getHeadingError(ParsedPositionLocEvent ppEvent) {
        // get the truth heading by interpolation
        float headingErr = 0;
        if (useDynamicTruth) {
            DynamicTruthEntry entry = DynamicTruthEntry.getEntry(ppEvent.getTimestamp_utc(),
                    DLTApplication.getInstance().getSessionConfigParams().getDynTruthEntries());
            if (null != entry) {
                truthHeading = entry.getHeading();
            } else {
                return 0;
            }
        } else {
            return 0;
        }

        float estimHeading = 0;
        if (ppEvent.isValidHeading()) {
            estimHeading = ppEvent.getHeading();
        } else {
            // when estimated heading is not valid, use last cached information
            estimHeading = cachedHeading;
        }

        headingErr = estimHeading - truthHeading;
        if (headingErr > 180.0) {
            headingErr -= 360.0;
        } else if (headingErr < -180.0) {
            headingErr += 360.0;
        }

        return headingErr;
    }
}
