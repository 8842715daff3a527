/*
 * Holds one news item as public strings; it is Serializable so it can be stored in a fragment's
 * arguments Bundle and read back from there.
 */
package vn.lanleno.vasc.news;

public class News implements java.io.Serializable {
    public String tieuDe;
    public String noiDung;
    public String tenFile;
    public String linkFile;
    public String ngayTao;
    public String ngayChuyen;
    public String ngaySua;
    public String ngayDuyet;
    public String ngayDang;
    public String ngayHuy;
    public String nguoiTao;
    public String nguoiChuyen;
    public String maTinBai;
    public String trangThai;
}
