/*
 * Plain holder for one HBR_SEQRTPS row as filled by DBSeqRtp.readDB, with one field each for the
 * SEQID, ITEMNUM, RTPNAME and RTPVALUE columns.
 */
package com.brinera.hbr.db.ver35.beans;

public class SeqRtpBean {
    private String seqID;

    /**
     * Holds the ITEMNUM column.
     */
    private int seqIdx;

    private String rtpName;

    private String rtpValue;

    public String getRtpName() {
        return rtpName;
    }

    public void setRtpName(String aRtpName) {
        rtpName = aRtpName;
    }

    public String getRtpValue() {
        return rtpValue;
    }

    public void setRtpValue(String aRtpValue) {
        rtpValue = aRtpValue;
    }

    public String getSeqID() {
        return seqID;
    }

    public void setSeqID(String aSeqID) {
        seqID = aSeqID;
    }

    public int getSeqIdx() {
        return seqIdx;
    }

    public void setSeqIdx(int aSeqIdx) {
        seqIdx = aSeqIdx;
    }
}
