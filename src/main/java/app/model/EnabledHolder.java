/*
 * Box for an enabled flag that is readable through getEnabled and fixed after construction.
 */
package app.model;

/**
 * 封装enabled状态的实体
 */
public class EnabledHolder {
    private boolean enabled;

    public EnabledHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
