package vn.lanleno.vasc.bean;

public class AdapterItem {
    protected boolean checked;

    public AdapterItem() {

    }

    /**
     * Returns the text for list item primary line.
     * Override to customize.
     *
     * @return the text
     */
    public String getText1() {
        return "";
    }

    /**
     * Returns the text for list item secondary line.
     * Override to customize.
     *
     * @return the text
     */
    public String getText2() {
        return "";
    }

    /**
     * Returns the checked status for the list items.
     *
     * @return true if item is checked
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * Sets the checked flag. See {@link #isChecked()}
     *
     * @param checked the checked to set
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
