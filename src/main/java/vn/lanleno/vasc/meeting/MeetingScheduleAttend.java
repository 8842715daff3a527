/*
 * Holds one attendee as plain fields: the attendee's name, role and status, plus the name of the
 * document they bring and, kept apart from it, the link it is fetched from.
 */
package vn.lanleno.vasc.meeting;

/**
 * One attendee of a meeting, with the document that attendee brings.
 */
public class MeetingScheduleAttend {
    private int id;
    private String name;
    private String role;
    private String status;
    /**
     * document holds the shown name and documentLink the address; either stays null when its
     * setter is never called.
     */
    private String document;
    private String documentLink;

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

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getDocumentLink() {
        return documentLink;
    }

    public void setDocumentLink(String documentLink) {
        this.documentLink = documentLink;
    }
}
