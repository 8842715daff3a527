package vn.lanleno.vasc.meeting;

/**
 * A document or related link of a meeting: the name shown and the link it downloads from.
 */
public class RelativeDocument {
    private int id;
    private String name;
    private String link;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
