package vn.lanleno.vasc.work;

import vn.lanleno.vasc.bean.AdapterItem;

public class WorkProcess extends AdapterItem {
	public String tyLeHoanThanh;
	public String hoTen;
	public String yKienXuLy;
	@Override
	public String getText1() {
		return hoTen;
	}

}
