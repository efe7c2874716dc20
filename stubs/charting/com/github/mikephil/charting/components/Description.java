// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which cannot be used in
// this build. Written from this app's callers only: the chart's description. The stand-in has no
// description text, so only enabling and disabling it is offered.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
