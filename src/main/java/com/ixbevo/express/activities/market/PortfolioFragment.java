/*
 * Supplies a factory that builds this fragment and hands it the given section through
 * setArguments.
 */
package com.ixbevo.express.activities.market;

import com.ixbevo.express.model.Section;

public class PortfolioFragment extends MarketFragment {
    public static PortfolioFragment create(Section section) {
        PortfolioFragment ret = new PortfolioFragment();
        ret.setArguments(section);

        return ret;
    }
}
