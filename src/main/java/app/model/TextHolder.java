/*
 * Mutable box for one String, held in a public field.
 */
package app.model;

/**
 * 封装单个字符串的实体
 */
public class TextHolder {
    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
