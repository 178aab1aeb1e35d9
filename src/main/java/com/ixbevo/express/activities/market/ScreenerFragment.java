/*
 * Supplies a factory that builds this fragment and hands it the given section through
 * setArguments.
 */
package com.ixbevo.express.activities.market;

import com.ixbevo.express.model.Section;

public class ScreenerFragment extends MarketFragment {
    public static ScreenerFragment create(Section section) {
        ScreenerFragment ret = new ScreenerFragment();
        ret.setArguments(section);

        return ret;
    }
}
