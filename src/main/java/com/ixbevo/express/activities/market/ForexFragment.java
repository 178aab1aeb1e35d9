/*
 * Builds a ForexFragment bound to a section, using the shared MarketFragment behaviour unchanged.
 */
package com.ixbevo.express.activities.market;

import com.ixbevo.express.model.Section;

public class ForexFragment extends MarketFragment {

    public static ForexFragment create(Section section) {
        ForexFragment ret = new ForexFragment();
        ret.setArguments(section);
        return ret;
    }
}
