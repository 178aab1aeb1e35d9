/*
 * A function of one P argument returning R, used as the menu visitor.
 */
package com.ixbevo.util;

public interface Callback<R, P> {
	R invoke(P param);
}
