/*
 * Value object for a unit, holding a code, a name and an active flag.
 */
package vn.lanleno.vasc.cddh;

public class DsChiTietDonVi {
    String madinhdanh;
    String tendonvi;
    boolean active;

    /**
     * active is left false with this constructor.
     */
    public DsChiTietDonVi(String madinhdanh, String tendonvi) {
        this.madinhdanh = madinhdanh;
        this.tendonvi = tendonvi;
    }

    public DsChiTietDonVi(String madinhdanh, String tendonvi, boolean active) {
        this.madinhdanh = madinhdanh;
        this.tendonvi = tendonvi;
        this.active = active;
    }

    public String getMadinhdanh() {
        return madinhdanh;
    }

    public void setMadinhdanh(String madinhdanh) {
        this.madinhdanh = madinhdanh;
    }

    public String getTendonvi() {
        return tendonvi;
    }

    public void setTendonvi(String tendonvi) {
        this.tendonvi = tendonvi;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String toString () {
        // Prints the code followed by the name in brackets, such as "01 (Phong A)"; a null field
        // prints as "null".
        return madinhdanh + " ("+tendonvi+")";
    }
}
