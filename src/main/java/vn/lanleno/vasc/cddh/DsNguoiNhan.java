/*
 * Holds one possible receiver: name, unit, position, a picture value, a receiver id, active and
 * group flags, a parent id and whether the unit should be shown. Three constructors fill more
 * fields in turn, and DonViNhanAdapter reads the name, unit, position and show-unit flag when
 * filtering and drawing rows.
 */
package vn.lanleno.vasc.cddh;

public class DsNguoiNhan {
    private String ten;
    private String donVi;
    private String chucVu;
    private int pic;
    private String idReceiver;
    private boolean active;
    private boolean inGroup;
    /**
     * The first two constructors leave this as the empty string, not null.
     */
    private String parentID = "";
    /**
     * Defaults to true, so DonViNhanAdapter shows the unit line unless the full constructor or
     * setIsShownDept passes false.
     */
    private boolean hienDonVi = true;

    /**
     * active and inGroup stay false with this constructor.
     */
    public DsNguoiNhan(String ten, String donVi, String chucVu, int pic, String idReceiver) {
        this.ten = ten;
        this.donVi = donVi;
        this.chucVu = chucVu;
        this.pic = pic;
        this.idReceiver = idReceiver;
    }

    public DsNguoiNhan(String ten, String donVi, String chucVu, int pic, String idReceiver, boolean active, boolean inGroup) {
        this.ten = ten;
        this.donVi = donVi;
        this.chucVu = chucVu;
        this.pic = pic;
        this.idReceiver = idReceiver;
        this.active = active;
        this.inGroup = inGroup;
    }

    public DsNguoiNhan(String ten, String donVi, String chucVu, int pic, String idReceiver,
                       boolean active, boolean inGroup, String parentID, boolean hienDonVi) {
        this.ten = ten;
        this.donVi = donVi;
        this.chucVu = chucVu;
        this.pic = pic;
        this.idReceiver = idReceiver;
        this.active = active;
        this.inGroup = inGroup;
        this.parentID = parentID;
        this.hienDonVi = hienDonVi;
    }

    public String getTen() {
        return ten;
    }

    public String getDonVi() {
        return donVi;
    }

    public String getChucVu() {
        return chucVu;
    }

    public int getPic() {
        return pic;
    }

    public String getIdReceiver() {
        return idReceiver;
    }

    public boolean getInGroup() {
        return inGroup;
    }

    public String getParentID() {
        return parentID;
    }

    public boolean isShownDept() {
        return hienDonVi;
    }

    public void setIsShownDept(boolean hienDonVi) {
        this.hienDonVi = hienDonVi;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String toString () {
        // Prints the name followed by the position in brackets, for example "Lan (Truong phong)".
        return ten + " (" + chucVu + ")";
    }
}
