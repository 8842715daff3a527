/*
 * Plain data holder for one document, read and written through getters and setters; the two field
 * constructors differ only in also setting the urgency code and name.
 */
package vn.lanleno.vasc.vanban;

public class Vanban1{
    private String sokyhieu;
    private String ngaybanhanh;
    private String macongvan;
    private String cqbh="";
    private String trichyeu;
    private String nguoiky;
    private String link;
    private String ngayden;
    /**
     * Defaults to 1, kept by the five-argument and empty constructors since only the
     * seven-argument one sets it.
     */
    private int maCapDoKhan = 1;
    /**
     * Starts as an empty string, not null, unless the seven-argument constructor replaces it.
     */
    private String tenCapDoKhan = "";

    public Vanban1(String sokyhieu, String trichyeu, String nguoiky, String link,String ngayden) {
        this.sokyhieu = sokyhieu;
        this.trichyeu = trichyeu;
        this.nguoiky = nguoiky;
        this.link=link;
        this.ngayden=ngayden;
    }
    public Vanban1(String sokyhieu, String trichyeu, String nguoiky, String link,String ngayden, int maCapDoKhan, String tenCapDoKhan) {
        this.sokyhieu = sokyhieu;
        this.trichyeu = trichyeu;
        this.nguoiky = nguoiky;
        this.link=link;
        this.ngayden=ngayden;
        this.maCapDoKhan = maCapDoKhan;
        this.tenCapDoKhan = tenCapDoKhan;
    }
    /**
     * Leaves every String field null except cqbh and tenCapDoKhan, which start as empty strings,
     * and maCapDoKhan at 1.
     */
    public Vanban1() {
    }

    public String getSokyhieu() {
        return sokyhieu;
    }

    public String getNgaybanhanh() {
        return ngaybanhanh;
    }

    public String getMacongvan() {
        return macongvan;
    }

    public String getCqbh() {
        return cqbh;
    }

    public void setSokyhieu(String sokyhieu) {
        this.sokyhieu = sokyhieu;
    }

    public String getTrichyeu() {
        return trichyeu;
    }

    public void setTrichyeu(String trichyeu) {
        this.trichyeu = trichyeu;
    }

    public String getNguoiky() {
        return nguoiky;
    }

    public void setNguoiky(String nguoiky) {
        this.nguoiky = nguoiky;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getNgayden() {
        return ngayden;
    }

    public void setNgayden(String ngayden) {
        this.ngayden = ngayden;
    }

    public int getMaCapDoKhan() {
        return maCapDoKhan;
    }

    public void setMaCapDoKhan(int maCapDoKhan) {
        this.maCapDoKhan = maCapDoKhan;
    }

    public String getTenCapDoKhan() {
        return tenCapDoKhan;
    }

    public void setTenCapDoKhan(String tenCapDoKhan) {
        this.tenCapDoKhan = tenCapDoKhan;
    }
}
