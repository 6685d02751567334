/*
 * Plain data holder for one pie chart slice. The constructor sets id, percent and color. Angle,
 * startAngle and order stay zero until their setters are called.
 */
package com.chaychan.viewlib.piechartview;

/**
 * Name: FanItem.
 *
 * <p>Description: 扇形实体类.
 */
public class FanItem {
    private int id;
    private float percent;
    private int index;
    private int color;
    private float angle;
    private float startAngle;
    private int order;
    /**
     * Only id, percent and color are set here. Code that needs angle, startAngle or order must
     * call their setters afterwards, or it reads zero.
     */
    public FanItem(int id, float percent, int color) {
        super();
        setId(id);
        setPercent(percent);
        setColor(color);
    }

    @Override
    public String toString() {
        // Prints only id, angle and startAngle, so percent, color and order never appear in log
        // output.
        return "FanItem{" +
                "id=" + getId() +
                ", angle=" + getAngle() +
                ", startAngle=" + getStartAngle() +
                '}';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public int getIndex() {
        return index;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
