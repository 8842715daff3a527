/*
 * Value object for a receiving unit, holding a code, a name, an active flag and a processing
 * status given as a name and a numeric code.
 */
package vn.lanleno.vasc.cddh;

public class DsDonViNhan {
    String madinhdanh;
    String tendonvi;
    String TEN_TRANG_THAI;
    int MA_TRANG_THAI;
    boolean active;

    /**
     * Leaves madinhdanh null and active false; only the unit name and status are set.
     */
    public DsDonViNhan(String tendonvi, String TEN_TRANG_THAI, int MA_TRANG_THAI) {
        this.tendonvi = tendonvi;
        this.TEN_TRANG_THAI = TEN_TRANG_THAI;
        this.MA_TRANG_THAI = MA_TRANG_THAI;
    }

    public String getTEN_TRANG_THAI() {
        return TEN_TRANG_THAI;
    }

    public void setTEN_TRANG_THAI(String TEN_TRANG_THAI) {
        this.TEN_TRANG_THAI = TEN_TRANG_THAI;
    }

    public int getMA_TRANG_THAI() {
        return MA_TRANG_THAI;
    }

    public void setMA_TRANG_THAI(int MA_TRANG_THAI) {
        this.MA_TRANG_THAI = MA_TRANG_THAI;
    }

    /**
     * This constructor and the next one leave the status name null and the status code 0.
     */
    public DsDonViNhan(String madinhdanh, String tendonvi) {
        this.madinhdanh = madinhdanh;
        this.tendonvi = tendonvi;
    }

    public DsDonViNhan(String madinhdanh, String tendonvi, boolean active) {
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
        // Prints the code and the name in brackets, for example "01 (Phong A)"; after the status
        // constructor the code part prints as "null".
        return madinhdanh + " ("+tendonvi+")";
    }
}
