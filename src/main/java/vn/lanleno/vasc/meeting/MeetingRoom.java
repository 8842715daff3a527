package vn.lanleno.vasc.meeting;

/**
 * A meeting room of the search form's room list; id "0" stands for all rooms.
 */
public class MeetingRoom {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
