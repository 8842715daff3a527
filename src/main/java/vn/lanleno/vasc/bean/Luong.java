/*
 * Named group with an ID and its Person list; toString returns name.
 */
package vn.lanleno.vasc.bean;

import java.util.ArrayList;
import java.util.List;

public class Luong {

    public String name, ID;
    public List<Person> listPerson = new ArrayList<>();

    @Override
    public String toString() {
        return name;
    }
}
