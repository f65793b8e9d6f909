/*
 * Answers to a two-button alert; id tells which alert was answered.
 */
package it.weblink.alert;

public interface TwoOptionsAlertListener {
	void alertButtonOkPressed(String id);
	void alertButtonNoPressed(String id);
}
