/*
 * Gives the home-screen widget's list one row per news item. The Dart side stores the items with
 * shared_preferences, in the preferences file "FlutterSharedPreferences" under "flutter.widgetNews",
 * as a JSON array of objects with a "title"; onDataSetChanged reads them again.
 */
package com.belnedex.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.belnedex.android.res.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves the widget list's rows from titles, which only onDataSetChanged fills; getCount and
 * getViewAt read that same list, so rows show whatever the last reload left there.
 */
public class DataProvider implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private final List<String> titles = new ArrayList<>();

    DataProvider(Context context, Intent intent) {
        this.context = context;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Cleared first so that a reload replaces the old rows instead of adding to them.
        titles.clear();
        String news = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getString("flutter.widgetNews", null);
        // With nothing stored under the key, the list stays empty and getCount answers 0.
        if (news == null) {
            return;
        }
        try {
            JSONArray items = new JSONArray(news);
            for (int i = 0; i < items.length(); i++) {
                // optString yields an empty string for an item without "title", so such an item
                // still gets a row, with empty text.
                titles.add(items.getJSONObject(i).optString("title"));
            }
        } catch (JSONException e) {
            // The error is only logged: titles added before the bad element stay, so for
            // [{"title":"A"}, 5] the widget shows one row, "A".
            Log.e("DataProvider", "widgetNews JSON error: " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        titles.clear();
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_item);
        row.setTextViewText(R.id.widget_item_title, titles.get(position));
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
