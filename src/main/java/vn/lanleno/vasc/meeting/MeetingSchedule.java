/*
 * Holds one meeting as plain fields filled by whoever parses the meeting list; date and startTime
 * stay strings in whatever form the setter was given, and fields never set keep Java's defaults of
 * 0, null or false.
 */
package vn.lanleno.vasc.meeting;

/**
 * One meeting of the meeting list.
 */
public class MeetingSchedule {
    private int id;
    private String name;
    private String date;
    private String startTime;
    private String room;
    private String status;
    /**
     * statusMeeting is a number kept apart from the string status; it and haveFile can be set here
     * but this class gives them no getter.
     */
    private int statusMeeting;
    private boolean haveFile;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusMeeting(int statusMeeting) {
        this.statusMeeting = statusMeeting;
    }

    public void setHaveFile(boolean haveFile) {
        this.haveFile = haveFile;
    }
}
