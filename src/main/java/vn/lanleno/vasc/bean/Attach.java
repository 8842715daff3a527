/*
 * Serializable list item that shows name as primary text; name and source start empty.
 */
package vn.lanleno.vasc.bean;

import java.io.Serializable;

public class Attach extends AdapterItem implements Serializable {
    public String name = "";
    public String source = "";

    @Override
    public String getText1() {
        return name;
    }

}
