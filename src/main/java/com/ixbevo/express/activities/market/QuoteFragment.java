/*
 * Supplies a factory that builds this fragment and passes it the given section through
 * setArguments.
 */
package com.ixbevo.express.activities.market;

import com.ixbevo.express.model.Section;

public class QuoteFragment extends MarketFragment {
    public static QuoteFragment create(Section section) {
        QuoteFragment ret = new QuoteFragment();
        ret.setArguments(section);

        return ret;
    }
}
