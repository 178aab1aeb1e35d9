/*
 * Supplies a factory that builds this fragment and passes it the given section through
 * setArguments.
 */
package com.ixbevo.express.activities.market;

import com.ixbevo.express.model.Section;

public class NoteFragment extends MarketFragment {
    public static NoteFragment create(Section section) {
        NoteFragment ret = new NoteFragment();
        ret.setArguments(section);

        return ret;
    }
}
