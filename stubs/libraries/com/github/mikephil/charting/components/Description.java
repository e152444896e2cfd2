// Stand-in for the MPAndroidChart library, which is not served here: the description text of a chart (this plain
// renderer does not draw it).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
