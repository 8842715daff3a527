package vn.lanleno.vasc.bean;

import java.util.List;

/**
 * A code and its name, as the lookup lists and the status spinners give them. subItems holds the
 * children of a unit (units or staff) where the list is a tree.
 */
public class Status extends AdapterItem {
    public String ma, ten, tenKhongDau, parentId;
    public List subItems;

    public Status() {
    }

    public Status(String ten, String ma) {
        this.ten = ten;
        this.ma = ma;
    }

    public String getMa() {
        return ma;
    }

    public void setMa(String ma) {
        this.ma = ma;
    }

    public void setTen(String ten) {
        this.ten = ten;
    }

    @Override
    public String getText1() {
        return ten;
    }

    @Override
    public String toString() {
        return ten;
    }
}
