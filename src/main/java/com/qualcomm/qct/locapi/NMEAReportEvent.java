package com.qualcomm.qct.locapi;

/**
 * Individual NMEA sentence(s), requested by the client based on registered data fields.
 */
public class NMEAReportEvent extends  LocEvent{

    /**
     * Null until setSentences is called. The constructor fixes the type to
     * EVENT_NMEA_POSITION_REPORT, but setType can still change it.
     */
    protected String sentences;

    public NMEAReportEvent() {
        super(LocEvent.EVENT_NMEA_POSITION_REPORT);
    }

    public String getSentences() {
        return sentences;
    }

    public void setSentences(String sentences) {
        this.sentences = sentences;
    }

}
