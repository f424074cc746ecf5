/*
 * Plain mutable bean; Gson sets the private fields directly, so any field absent from the answer
 * stays null, including the list itself, which callers must check before iterating.
 */
package com.minovex.sandbox.model.push;

import java.util.List;

/**
 * The push texts the server answers for /push_text; read with Gson, so the field names are the
 * JSON keys.
 */
public class PushData {
    private List<PushItemData> pushItemDataList;

    /**
     * Null, not empty, when the answer has no list; the stored list itself is returned, not a
     * copy.
     */
    public List<PushItemData> getPushItemDataList() {
        return pushItemDataList;
    }

    public void setPushItemDataList(List<PushItemData> pushItemDataList) {
        this.pushItemDataList = pushItemDataList;
    }

    /**
     * One notification text. pushType is the deep link the notification opens, e.g.
     * "bitcolor://home"; pushTime is "HH:mm:ss".
     */
    public static class PushItemData {
        /**
         * Every field is a string, including id and the time, so no numeric or time parsing
         * happens on read.
         */
        private String id;
        private String title;
        private String content;
        private String pushType;
        private String pushTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPushType() {
            return pushType;
        }

        public void setPushType(String pushType) {
            this.pushType = pushType;
        }

        public String getPushTime() {
            return pushTime;
        }

        /**
         * No format check on set; a malformed time only surfaces where the text is parsed.
         */
        public void setPushTime(String pushTime) {
            this.pushTime = pushTime;
        }
    }
}
