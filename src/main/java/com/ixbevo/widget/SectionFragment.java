/*
 * Contract for fragments asked to select a chain of descendant sections.
 */
package com.ixbevo.widget;

import com.ixbevo.express.model.Section;

import java.util.List;

public interface SectionFragment {
	public boolean selectDescendants(List<Section> descendants);
}
