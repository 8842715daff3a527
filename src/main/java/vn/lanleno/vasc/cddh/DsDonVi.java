package vn.lanleno.vasc.cddh;

/**
 * A group, unit or team of the receiver pickers: its name, its numeric code and, for units,
 * its order. Spinners show the name.
 */
public class DsDonVi {
    String tennhom;
    int manhom;
    int stt;

    public DsDonVi(String tennhom, int manhom) {
        this.tennhom = tennhom;
        this.manhom = manhom;
    }

    public DsDonVi(String tennhom, int manhom, int stt) {
        this.tennhom = tennhom;
        this.manhom = manhom;
        this.stt = stt;
    }

    public int getManhom() {
        return manhom;
    }

    @Override
    public String toString() {
        return tennhom;
    }
}
