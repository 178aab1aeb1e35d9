/*
 * Builds a MetalFragment bound to a section, using the shared MarketFragment behaviour unchanged.
 */
package com.ixbevo.express.activities.market;

import com.ixbevo.express.model.Section;

public class MetalFragment extends MarketFragment {
    public static MetalFragment create(Section section) {
        MetalFragment ret = new MetalFragment();
        ret.setArguments(section);
        return ret;
    }
}
