/*
 * Holds one sent message as plain strings filled from the server's JSON. It is Serializable so a
 * whole item can travel in a Bundle through putSerializable.
 */
package vn.lanleno.vasc.sendSms;

import java.io.Serializable;

public class SmsSentItem implements Serializable {
    /**
     * The fields keep the JSON key names, and each is set from the key of the same name. NGAY_GUI
     * stays unparsed text and is shown as it arrives.
     */
    private String MA_TIN_NHAN;
    private String TRANG_THAI;
    private String TIEU_DE;
    private String NGAY_GUI;
    private String NOI_DUNG;

    public String getMA_TIN_NHAN() {
        return MA_TIN_NHAN;
    }

    public void setMA_TIN_NHAN(String MA_TIN_NHAN) {
        this.MA_TIN_NHAN = MA_TIN_NHAN;
    }

    public String getTRANG_THAI() {
        return TRANG_THAI;
    }

    public void setTRANG_THAI(String TRANG_THAI) {
        this.TRANG_THAI = TRANG_THAI;
    }

    public String getTIEU_DE() {
        return TIEU_DE;
    }

    public void setTIEU_DE(String TIEU_DE) {
        this.TIEU_DE = TIEU_DE;
    }

    public String getNGAY_GUI() {
        return NGAY_GUI;
    }

    public void setNGAY_GUI(String NGAY_GUI) {
        this.NGAY_GUI = NGAY_GUI;
    }

    public String getNOI_DUNG() {
        return NOI_DUNG;
    }

    public void setNOI_DUNG(String NOI_DUNG) {
        this.NOI_DUNG = NOI_DUNG;
    }
}
