/*
 * Plain holder for one menu entry: title, descript, int icon, nameItem.
 */
package vn.lanleno.vasc.bean;

public class MenuItem {
    public String title, descript;
    public int icon;
    public String nameItem = "";

}
