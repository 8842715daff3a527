package vn.lanleno.vasc.sendSms;

/**
 * Single-method callback; what the load flag signals is left to implementers.
 */
public interface ListenerSelectContact {
	public void Select(boolean load);
}
