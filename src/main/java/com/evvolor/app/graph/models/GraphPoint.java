/*
 * One plotted point. Its data x, data y and tooltip come from a Triple at construction, while the
 * x and y coordinates are set later through setters. A zero is raised to 1 both for the data y and
 * for the y coordinate.
 */
package com.evvolor.app.graph.models;

import kotlin.Triple;

public class GraphPoint {

    float xValue;

    public float yValue;

    float x;

    float y;

    public String getToolTipMessage() {
        return toolTipMessage;
    }

    String toolTipMessage;

    int spanPos;

    public GraphPoint(Integer spanPos, Triple<Float, Float, String> diamondData) {
        this.spanPos = spanPos;
        xValue = diamondData.getFirst();
        toolTipMessage = diamondData.getThird();
        // The Float is unboxed for this comparison. For example (2f, 0f, "t") stores yValue 1,
        // while (2f, 0.5f, "t") keeps 0.5.
        if (diamondData.getSecond() == 0) {
            yValue = 1;
        } else {
            yValue = diamondData.getSecond();
        }
    }

    public float getXValue() {
        return xValue;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        if (y == 0) {
            this.y = 1; //in order to see the mark in the axis
        } else {
            this.y = y;
        }
    }

}
