/*
 * Box for one String, readable through getText and fixed after construction.
 */
package app.model;

/**
 * 封装String文本的实体
 */
public class StringHolder {
    private String text;

    public StringHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
