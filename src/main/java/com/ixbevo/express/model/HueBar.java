/*
 * Builds a lookup table of 361 colors, one for each whole hue degree from 0 to 360, by
 * interpolating between sample colors. Samples come from a comma-separated color string or an int
 * array. setSampleColors orders them with HSBColor's own ordering, pads both ends so hues 0 and
 * 360 are covered, and rebuilds the table at once. Lookups by hue wrap any integer into 0..359.
 * With fewer than two samples the table is null, and every lookup returns null.
 */
package com.ixbevo.express.model;

import com.ixbevo.util.UIUtil;

import java.util.Arrays;

/**
 * Model for the colors samples in hue bar.
 */
public class HueBar {
    private HSBColor[] colors;
    private HSBColor[] samples;

    public HueBar() {
    }

    public HueBar(String sampleCsv) {
        setSamples(sampleCsv);
    }

    /**
     * Finds the first sample whose hue is at or above the requested hue. Hues below the first
     * sample or above the last are clamped to that end sample. Example: with samples at 0, 30, 120
     * and 360, hue 45 stops at i = 2, so it interpolates samples[1] (30) and samples[2] (120).
     */
    protected HSBColor calculateColor(float hue) {
        HSBColor ret = null;
        if (samples != null) {
            int i;
            for (i = 0; i < samples.length; ++i) {
                if (hue <= samples[i].hue) {
                    break;
                }
            }
            if (i == 0) {
                ret = samples[0];
            } else if (i >= samples.length) {
                ret = samples[samples.length - 1];
            } else {
                HSBColor hsb0 = samples[i - 1];
                HSBColor hsb2 = samples[i];
                ret = HSBColor.interpolate(hsb0, hsb2, hue);
            }
        }
        return ret;
    }

    protected void calculateColors() {
        // 361 entries so that hue 360 gets its own slot as well as hue 0.
        int n = 361;
        HSBColor[] colors = new HSBColor[n];
        for (int i = 0; i < n; ++i) {
            colors[i] = calculateColor(i);
        }

        // Without samples there are no colors.
        this.colors = samples == null ? null : colors;
    }

    public HSBColor getColorAtHue(int hue) {
        HSBColor ret = null;
        if (colors != null) {
            // Wraps into 0..359, e.g. -30 % 360 = -30, then +360 gives 330; index 360 is never
            // returned here.
            for (hue = hue % 360; hue < 0; hue += 360) {
            }
            ret = colors[hue];
        }
        return ret;
    }

    /**
     * Returns one packed color per table entry, 361 values including hue 360, or null when there
     * is no table.
     */
    public int[] getColorInts(boolean saturated) {
        int[] ret = null;
        if (colors != null) {
            ret = new int[colors.length];
            for (int i = 0; i < colors.length; ++i) {
                ret[i] = saturated ? colors[i].saturatedColor : colors[i].color;
            }
        }
        return ret;
    }

    /**
     * Expresses the color's hue as a fraction of the full 360-degree circle.
     */
    public float getProgress(int color) {
        return new HSBColor(color).hue / 360f;
    }

    public void setSampleColors(int[] sampleColors) {
        HSBColor[] samples = null;
        // A single sample or none leaves samples null, which also clears the table.
        if (sampleColors != null && sampleColors.length > 1) {
            HSBColor[] hsbs = new HSBColor[sampleColors.length];
            for (int i = 0; i < sampleColors.length; ++i) {
                hsbs[i] = new HSBColor(sampleColors[i]);
            }

            Arrays.sort(hsbs);
            HSBColor firstSample = hsbs[0];
            HSBColor lastSample = hsbs[hsbs.length - 1];

            // One extra slot for each end that needs padding, e.g. sorted hues 30, 120, 240 give 3
            // + 1 + 1 = 5.
            int n = hsbs.length + (firstSample.hue > 0 ? 1 : 0) + (lastSample.hue < 360f ? 1 : 0);
            samples = new HSBColor[n];

            int j = 0;
            if (firstSample.hue > 0) {
                // Synthesizes the hue-0 sample from the first and last real samples.
                samples[j++] = HSBColor.interpolate(firstSample, lastSample, 0f);
            }
            for (int i = 0; i < hsbs.length; ++i) {
                samples[j++] = hsbs[i];
            }
            if (lastSample.hue < 360f) {
                // The hue-360 end copies samples[0], which is the synthesized hue-0 sample when
                // one was added, so both ends of the bar match.
                HSBColor lastColor = samples[0].copy();
                lastColor.hue = 360f;
                samples[j++] = lastColor;
            }
        }
        this.samples = samples;
        calculateColors();
    }

    public void setSamples(String sampleCsv) {
        int[] sampleColors = null;
        if (sampleCsv != null) {
            String[] samples = sampleCsv.split(",");
            sampleColors = new int[samples.length];
            for (int i = 0; i < samples.length; ++i) {
                // Unparsable entries fall back to color 0 rather than being dropped.
                int color = UIUtil.parseColor(samples[i], 0);
                sampleColors[i] = color;
            }
        }
        setSampleColors(sampleColors);
    }
}
