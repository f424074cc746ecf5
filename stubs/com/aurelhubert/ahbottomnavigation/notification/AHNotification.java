// Stand-in for AHBottomNavigation's AHNotification (com.aurelhubert:ahbottomnavigation, not
// served): the badge of one tab, its text and colours; 0 as a colour means "the bar's default".
package com.aurelhubert.ahbottomnavigation.notification;

import android.text.TextUtils;

public class AHNotification {

    private String text;
    private int textColor;
    private int backgroundColor;

    public boolean isEmpty() {
        return TextUtils.isEmpty(text);
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Unlike the library's builder, this one has no text-colour setter, so a built badge keeps 0
     * and the bar draws its text white.
     */
    public static class Builder {
        private String text;
        private int backgroundColor;

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public AHNotification build() {
            AHNotification notification = new AHNotification();
            notification.text = text;
            notification.backgroundColor = backgroundColor;
            return notification;
        }
    }
}
