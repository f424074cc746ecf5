/*
 * Shows the bottom action buttons; ShowBackButtonTask posts it as its last step.
 */
package com.obritor.pixel.three;

class ShowButtonsTask implements Runnable {

        final ShowBackButtonTask task;

        ShowButtonsTask(ShowBackButtonTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.activity.showActionButtons();
        }
    }
