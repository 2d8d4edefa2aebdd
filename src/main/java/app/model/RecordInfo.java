/*
 * Serializable holder for a file name, a duration, a record type, start and stop date strings and
 * two interval values, exposed through plain getters and setters.
 */
package app.model;

import java.io.Serializable;

public class RecordInfo implements Serializable {
    /**
     * Int fields default to 0 until set, so an unset duration or record type reads as 0 rather
     * than as absent.
     */
    private int duration;
    private String fileName;
    private int intervalTimeFile;
    private int intervalTimeRecord;
    private int recordType;
    private String videoStartDate;
    private String videoStopDate;

    public int getDuration() {
        return this.duration;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getIntervalTimeFile() {
        return this.intervalTimeFile;
    }

    public int getIntervalTimeRecord() {
        return this.intervalTimeRecord;
    }

    public int getRecordType() {
        return this.recordType;
    }

    public String getVideoStartDate() {
        return this.videoStartDate;
    }

    public String getVideoStopDate() {
        return this.videoStopDate;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setIntervalTimeFile(int intervalTimeFile) {
        this.intervalTimeFile = intervalTimeFile;
    }

    public void setIntervalTimeRecord(int intervalTimeRecord) {
        this.intervalTimeRecord = intervalTimeRecord;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setVideoStartDate(String videoStartDate) {
        this.videoStartDate = videoStartDate;
    }

    public void setVideoStopDate(String videoStopDate) {
        this.videoStopDate = videoStopDate;
    }

    public String toString() {
        // Only the name, duration and two dates are printed, with no separators: file "a" and
        // duration 30 give "fileName: aduration:30videoStartDate:...". The record type and both
        // intervals are left out.
        return "fileName: " + this.fileName + "duration:" + this.duration + "videoStartDate:" + this.videoStartDate + "videoStopDate:" + this.videoStopDate;
    }
}
