package model;

/**
 * EventBus event: the offline data was refreshed with the same categories, so the "new" category
 * page reloads its pending list and scrolls back to the top.
 */
public class CategoryRefreshEvent {
}
