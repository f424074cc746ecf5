package app.model;

/**
 * 空实体类
 */
public class DailyRewardRefreshEvent {
}
