package com.jalnorio.webkit.wtymainframekit.view.camera_model;

/**
 * The arguments of creatCamera: the camera view's rect, parsed with Gson from the page's
 * {"x", "y", "w", "h"}. The module parses x and y with Integer.parseInt and casts h to int.
 */
public class CameraItemModel {
    private RectBean rect;

    public RectBean getRect() {
        return rect;
    }

    public void setRect(RectBean rect) {
        this.rect = rect;
    }

    public static class RectBean {
        private String x;
        private String y;
        private int w;
        private double h;

        public String getX() {
            return x;
        }

        public void setX(String x) {
            this.x = x;
        }

        public String getY() {
            return y;
        }

        public void setY(String y) {
            this.y = y;
        }

        public int getW() {
            return w;
        }

        public void setW(int w) {
            this.w = w;
        }

        public double getH() {
            return h;
        }

        public void setH(double h) {
            this.h = h;
        }
    }
}
