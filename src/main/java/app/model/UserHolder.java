/*
 * Immutable box for a YearMonth stored in the field user; both the class and its constructor are
 * deprecated.
 */
package app.model;

import org.threeten.bp.YearMonth;

/**
 * @deprecated 封装用户对象的实体
 */
@Deprecated
public class UserHolder {
    public final YearMonth user;

    @Deprecated
    public UserHolder(YearMonth user) {
        this.user = user;
    }
}
