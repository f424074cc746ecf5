/*
 * Main-thread runnable that passes an OfflineCategoryTask's filled category to its callback,
 * skipping a null callback.
 */
package app.core;

class CategoryCallbackPost implements Runnable {
    final OfflineCategoryTask task;

    @Override
    public void run() {
        if (task.callback != null) {
            task.callback.onResult(task.category);
        }
    }

    CategoryCallbackPost(OfflineCategoryTask task) {
        this.task = task;
    }
}
