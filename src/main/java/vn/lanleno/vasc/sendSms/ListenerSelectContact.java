package vn.lanleno.vasc.sendSms;

/**
 * Single-method callback; isSelect is the new state of the contact row just toggled.
 */
public interface ListenerSelectContact {
	public void Select(boolean isSelect);
}
