/*
 * Contract for views or screens that can reload their content on request.
 */
package com.ixbevo.widget;

public interface Refreshable {
	public void refresh();
}
