// Stands in for MPAndroidChart v2 (com.github.mikephil.charting.components.Legend): a plain replacement written from the app's calls.
package com.github.mikephil.charting.components;

/** The chart legend; every chart of the app switches it off, so it only keeps its enabled flag. */
public class Legend extends ComponentBase {
}
