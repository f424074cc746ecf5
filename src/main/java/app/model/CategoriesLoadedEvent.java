package app.model;

/**
 * EventBus event: CategoryRepository has new categories and daily data waiting to be taken.
 */
public class CategoriesLoadedEvent {
}
