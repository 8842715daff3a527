/*
 * Plain data holder of five public String fields, with no behaviour.
 */
package vn.lanleno.vasc.news;

public class ProcessNews {
	public String thaoTac;
	public String nguoiThaoTac;
	public String nguoiNhan;
	public String ghiChu;
	public String thoiGian;
}
