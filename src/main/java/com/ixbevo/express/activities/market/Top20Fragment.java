/*
 * Supplies a factory that builds this fragment and passes it the given section through
 * setArguments.
 */
package com.ixbevo.express.activities.market;

import com.ixbevo.express.model.Section;

public class Top20Fragment extends MarketFragment {
    public static Top20Fragment create(Section section) {
        Top20Fragment ret = new Top20Fragment();
        ret.setArguments(section);

        return ret;
    }
}
