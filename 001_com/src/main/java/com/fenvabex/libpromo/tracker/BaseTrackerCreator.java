/*
 * Base for the tracker builders: start takes the bean filled by the subclass's createRequest,
 * rejects it with IllegalArgumentException when its action type or ad source is empty, then passes
 * it to PromoteTracker.request.
 */
package com.fenvabex.libpromo.tracker;

import android.text.TextUtils;

public abstract class BaseTrackerCreator {

    protected PromoteTracker tracker;

    BaseTrackerCreator(PromoteTracker tracker) {
        this.tracker = tracker;
    }

    protected abstract TrackerRequestBean createRequest();

    public void start() {
        TrackerRequestBean requestBean = createRequest();
        if(TextUtils.isEmpty(requestBean.getActionType())) {
            throw new IllegalArgumentException("Track error. Event type is null.");
        } else if (TextUtils.isEmpty(requestBean.getAdSource())) {
            throw new IllegalArgumentException("Track error. Ad type is null.");
        }
        tracker.request(requestBean);
    }
}
