/*
 * Holds one activity entry's fields, exposed through getters, and turns its post time into a
 * relative date label for display.
 */
package com.minovex.sandbox.model.activities;

import com.minovex.sandbox.App;

import java.util.Date;

import dates.DateUtils2;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ActivitiesItem {

    private String id;

    private String link;

    private String figure;

    private String description;

    private String buttonText;

    private String android_url;

    private long postTime;

    private String title;

    public String getDateStr() {
        // postTime is treated as seconds; multiplying by 1000 gives milliseconds comparable with
        // the system clock.
        long timeMillis = postTime * 1000;
        long dateInterval = System.currentTimeMillis() - (timeMillis);
        // Under one hour (3,600,000 ms) reads as just now, and so does a post time in the future,
        // whose interval is negative; under a day shows whole hours, e.g. 5,400,000 ms gives h =
        // 1.
        if (dateInterval < 1000 * 60 * 60) {
            return App.context.getString(R.string.activities_date_just_now);
        } else if (dateInterval < 1000 * 60 * 60 * 24) {
            long h = dateInterval / (1000 * 60 * 60);
            return App.context.getString(R.string.activities_date_hours, h);
        } else if (dateInterval < 1000 * 60 * 60 * 24 * 2) {
            return App.context.getString(R.string.activities_date_yesterday);
        } else {
            // Two days or more shows the post date as month and day only.
            return DateUtils2.format(new Date(timeMillis), "MMM d");
        }
    }

    public String getAndroidUrl() {
        return android_url;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getDescription() {
        return description;
    }

    public String getFigure() {
        return figure;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
