/*
 * Builds an IndexFragment bound to a section, using the shared MarketFragment behaviour unchanged.
 */
package com.ixbevo.express.activities.market;

import com.ixbevo.express.model.Section;

public class IndexFragment extends MarketFragment {

    public static IndexFragment create(Section section) {
        IndexFragment ret = new IndexFragment();
        ret.setArguments(section);
        return ret;
    }
}
