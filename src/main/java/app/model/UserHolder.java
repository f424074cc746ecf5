package app.model;

import af.p_2;

/**
 * @deprecated 封装用户对象的实体
 */
@Deprecated
public class UserHolder {
    /**
     * Deprecated holder; the final reference is stored exactly as passed in.
     */
    public final p_2 user;

    @Deprecated
    public UserHolder(p_2 user) {
        this.user = user;
    }
}
