package com.brivitro.classic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The chooser's data model: the activities that resolve the share intent, ranked by
 * PackageRankingSorter from the history of choices kept in the share history file (a private file
 * of the app). Observers hear of every change of the list or its order.
 */
final class AppResolverAdapter extends DataSetObservable {
    private static final String TAG = "AppResolverAdapter";

    private final Context context;
    private final List<WeightedResolveInfo> activities = new ArrayList<WeightedResolveInfo>();
    private final List<ActivityTimeWeight> history = new ArrayList<ActivityTimeWeight>();
    private final ListsListener sorter = new PackageRankingSorter(this, (byte) 0);
    private String historyFileName;
    private Intent intent;

    AppResolverAdapter(Context context) {
        this.context = context;
    }

    /** Reads the history kept in the named file; later choices are written back to it. */
    void setHistoryFileName(String historyFileName) {
        this.historyFileName = historyFileName;
        history.clear();
        readHistory();
        sortActivities();
    }

    /** Lists the activities that resolve the intent. */
    void setIntent(Intent intent) {
        this.intent = intent;
        activities.clear();
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, 0)) {
            activities.add(new WeightedResolveInfo(this, resolveInfo));
        }
        sortActivities();
    }

    /** The first ranked activity, or null when none resolves the intent. */
    ResolveInfo getDefaultActivity() {
        return activities.isEmpty() ? null : activities.get(0).resolveInfo;
    }

    int getActivityCount() {
        return activities.size();
    }

    ResolveInfo getActivity(int index) {
        return activities.get(index).resolveInfo;
    }

    int getActivityIndex(ResolveInfo resolveInfo) {
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).resolveInfo == resolveInfo) {
                return i;
            }
        }
        return -1;
    }

    int getHistorySize() {
        return history.size();
    }

    /**
     * Records the choice of the activity at index and returns the share intent aimed at it, or
     * null while there is no share intent.
     */
    Intent createIntent(int index) {
        if (intent == null) {
            return null;
        }
        ComponentName component = componentAt(index);
        addHistory(new ActivityTimeWeight(component, System.currentTimeMillis(), 1.0F));
        return new Intent(intent).setComponent(component);
    }

    /**
     * Makes the activity at index the default: its record outweighs the current first activity,
     * whose older records decay by 0.95 under the new one.
     */
    void chooseActivity(int index) {
        float weight = activities.get(0).weight - activities.get(index).weight + 1.0F;
        addHistory(new ActivityTimeWeight(componentAt(index), System.currentTimeMillis(), weight));
    }

    private ComponentName componentAt(int index) {
        ActivityInfo activityInfo = activities.get(index).resolveInfo.activityInfo;
        return new ComponentName(activityInfo.packageName, activityInfo.name);
    }

    private void addHistory(ActivityTimeWeight record) {
        history.add(record);
        writeHistory();
        sortActivities();
    }

    private void sortActivities() {
        sorter.onListsChanged(activities, history);
        notifyChanged();
    }

    /** The file holds &lt;history&gt; with one &lt;record activity time weight/&gt; a choice. */
    private void readHistory() {
        if (historyFileName == null) {
            return;
        }
        try {
            InputStream in = context.openFileInput(historyFileName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                    if (type == XmlPullParser.START_TAG && "record".equals(parser.getName())) {
                        history.add(new ActivityTimeWeight(parser.getAttributeValue(null, "activity"),
                                Long.parseLong(parser.getAttributeValue(null, "time")),
                                Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                    }
                }
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // No choice made yet.
        } catch (IOException | XmlPullParserException e) {
            Log.e(TAG, "Cannot read share history " + historyFileName, e);
        }
    }

    private void writeHistory() {
        if (historyFileName == null) {
            return;
        }
        try {
            OutputStream out = context.openFileOutput(historyFileName, Context.MODE_PRIVATE);
            try {
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(out, "UTF-8");
                serializer.startDocument("UTF-8", true);
                serializer.startTag(null, "history");
                for (ActivityTimeWeight record : history) {
                    serializer.startTag(null, "record");
                    serializer.attribute(null, "activity", record.activity.flattenToString());
                    serializer.attribute(null, "time", String.valueOf(record.time));
                    serializer.attribute(null, "weight", String.valueOf(record.weight));
                    serializer.endTag(null, "record");
                }
                serializer.endTag(null, "history");
                serializer.endDocument();
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot write share history " + historyFileName, e);
        }
    }
}
