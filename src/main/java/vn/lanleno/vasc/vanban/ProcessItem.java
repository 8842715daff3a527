/*
 * Holds one process entry as string fields on an AdapterItem; getText1 and getText2 put fixed
 * labels before ngay and nguoiGui, and a null field prints as "null".
 */
package vn.lanleno.vasc.vanban;

import vn.lanleno.vasc.bean.AdapterItem;

public class ProcessItem extends AdapterItem {
	public  String ngay;
    public  String noiDung;
    public  String ghiChu;
    public  String nguoiGui;
    public  String maNguoiGui;
    public  String congVan;
    public  String nguoiNhan;
    public  String maVanBan;

    @Override
    public String getText1(){
        return String.format("Ngày: %s", ngay);
    }

    @Override
    public String getText2() {
        return String.format("Người gửi: %s", nguoiGui);
    }
}
