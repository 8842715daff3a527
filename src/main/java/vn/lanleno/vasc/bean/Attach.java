package vn.lanleno.vasc.bean;

public class Attach extends AdapterItem {
    public String name = "";
    public String source = "";

    @Override
    public String getText1() {
        return name;
    }

}
