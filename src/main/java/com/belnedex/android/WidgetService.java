/*
 * Each factory request gets a new DataProvider built from this service and the intent that asked
 * for it.
 */
package com.belnedex.android;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * RemoteViewsService that hands out a DataProvider as the view factory.
 */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new DataProvider(this, intent);
    }
}
