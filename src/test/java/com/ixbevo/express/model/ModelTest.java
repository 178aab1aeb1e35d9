package com.ixbevo.express.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    @Test
    public void hueBarWrapsByAFullTurnAndHasNoColorsForOneSample() {
        // Green (hue 120, bright) and dark blue (hue 240, half bright): hue 0 lies halfway across
        // the wrap from 240 to 120, so its brightness is halfway too.
        HueBar bar = new HueBar("#00FF00,#000080");
        assertEquals(0.75f, bar.getColorAtHue(0).getBrightness(), 0.01f);
        assertNull(new HueBar("#00FF00").getColorInts(true));
    }

    @Test
    public void siblingsAreTheParentsOtherSections() {
        List<String> codes = new ArrayList<>();
        for (Section s : AppConfig.getDefault().getMenu().dfsForCode("markets").getSiblings()) {
            codes.add(s.getCode());
        }
        assertEquals(List.of("series"), codes);
    }
}
