/*
 * Lists the sketch pad drawing tools, each tied to two integer style codes and the icon drawable
 * for its button. What the codes mean is up to the code that reads getDrawType and getMetricType.
 * DEFAULT and BOLD share the codes 1 and 0 and differ only by icon, while CIRCLE and RECTANGLE
 * share draw code 5 and differ by metric code, 2 against 3.
 */
package com.belterix.cloudclassroom.sketchpadview;

import com.belterix.cloudclassroom.R;

public enum DrawType {
    DEFAULT(1, 0, R.drawable.icon_bb_btn_draw), BOLD(1, 0, R.drawable.icon_bb_btn_draw_bold), CIRCLE(5, 2, R.drawable.icon_bb_btn_circle), RECTANGLE(
            5, 3, R.drawable.icon_bb_btn_rectangle), LINE(5, 0, R.drawable.icon_bb_btn_line), WORD(4, 0,
            R.drawable.icon_bb_btn_word);

    private int drawType;// 画笔Style
    private int metricType;// 图形style
    private int backgroundRecource;

    private DrawType(int drawType, int metricType, int backgrounddRecource) {
        this.drawType = drawType;
        this.metricType = metricType;
        this.backgroundRecource = backgrounddRecource;
    }

    public int getBackgroundRecource() {
        return backgroundRecource;
    }

    public void setBackgroundRecource(int backgroundRecource) {
        this.backgroundRecource = backgroundRecource;
    }

    public int getDrawType() {
        return drawType;
    }

    /**
     * The setters change the shared enum constant, so a new value is seen everywhere that constant
     * is used.
     */
    public void setDrawType(int drawType) {
        this.drawType = drawType;
    }

    public int getMetricType() {
        return metricType;
    }

    public void setMetricType(int metricType) {
        this.metricType = metricType;
    }

}
