// Stand-in for the MPAndroidChart library (a locally modified copy), which is not served for
// this build: plain charts that keep their data and draw it simply.
// The legend: each labelled data set's colour and label along the chart's foot.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
