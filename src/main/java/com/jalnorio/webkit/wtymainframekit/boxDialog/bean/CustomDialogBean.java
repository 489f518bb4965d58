package com.jalnorio.webkit.wtymainframekit.boxDialog.bean;

/** openWin's popup window: its rect and the page it loads. */
public class CustomDialogBean {
    private RectBean rectBean;
    private String webURL;

    public RectBean getRectBean() {
        return rectBean;
    }

    public void setRectBean(RectBean rectBean) {
        this.rectBean = rectBean;
    }

    public String getWebURL() {
        return webURL;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    /** The page's rect JSON {x, y, w, h}, in px; fractions are rounded. */
    public static class RectBean {
        private double x;
        private double y;
        private double w;
        private double h;

        public int getX() {
            return (int) Math.round(x);
        }

        public int getY() {
            return (int) Math.round(y);
        }

        public int getW() {
            return (int) Math.round(w);
        }

        public int getH() {
            return (int) Math.round(h);
        }
    }
}
