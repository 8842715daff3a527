/*
 * Holds one progress entry. It is Serializable so it can travel in a Bundle, and getText1 supplies
 * hoTen to AdapterItem.
 */
package vn.lanleno.vasc.work;

import java.io.Serializable;

import vn.lanleno.vasc.bean.AdapterItem;

public class WorkProcess extends AdapterItem implements Serializable {
	public String tyLeHoanThanh;
	public String hoTen;
	public String yKienXuLy;
	@Override
	public String getText1() {
		return hoTen;
	}

}
