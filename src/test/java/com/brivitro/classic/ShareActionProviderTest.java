/*
 * Tests the chooser view that ShareActionProvider creates, against a package manager that knows
 * two ACTION_SEND activities for text/plain. Every chooser is built by chooserFor with the same
 * history file name and the same share intent. Because of that, a choice made through one chooser
 * shows up as the default of the next one. The first test picks from the expanded list, then
 * checks the started intent and that a fresh chooser ranks the pick first. The second test
 * long-clicks the default button to choose another default without starting anything, then checks
 * that the button launches the new default.
 */
package com.brivitro.classic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {
    /**
     * The two targets live in different packages, so the tests tell them apart by package name
     * alone.
     */
    private static final ComponentName MAIL = new ComponentName("org.example.mail", "org.example.mail.Send");
    private static final ComponentName CHAT = new ComponentName("org.example.chat", "org.example.chat.Send");

    /**
     * JUnit builds a new instance for each test, so each test gets its own activity and package
     * manager setup.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Before
    public void registerTwoShareTargets() throws Exception {
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        for (ComponentName target : new ComponentName[] {MAIL, CHAT}) {
            // The activity is registered first and then given an ACTION_SEND filter for
            // text/plain, so a query for the share intent resolves to it.
            packageManager.addActivityIfNotPresent(target);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("text/plain");
            packageManager.addIntentFilterForActivity(target, filter);
        }
    }

    @Test
    public void chooserListsShareTargetsStartsThePickedOneAndRanksItFirstNextTime() throws Exception {

        ActivityChooserView chooser = chooserFor(activity);
        activity.setContentView(chooser);
        // Clicking the expand button shows the popup that lists the targets.
        chooser.expandActivityButton.performClick();
        ListView list = chooser.getListPopupWindow().getListView();
        assertEquals(2, list.getCount());
        String first = packageAt(list.getAdapter(), 0);
        String second = packageAt(list.getAdapter(), 1);
        // Compared as sets because the test fixes no order before any choice has been made.
        assertEquals(new HashSet<>(Arrays.asList(MAIL.getPackageName(), CHAT.getPackageName())),
                new HashSet<>(Arrays.asList(first, second)));

        // Position 1 with id 1 picks the second row; no row view is needed.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(second, started.getComponent().getPackageName());
        assertEquals("Now playing", started.getStringExtra(Intent.EXTRA_TEXT));

        // A new chooser with the same history file shows that the pick was recorded and ranked
        // first.
        ActivityChooserView next = chooserFor(activity);
        assertEquals(second, next.adapter.getDefaultActivity().activityInfo.packageName);
        // The default button is visible once a default activity exists.
        assertEquals(View.VISIBLE, next.defaultActivityButton.getVisibility());
    }

    @Test
    public void longClickOnTheDefaultPicksAnotherDefaultWhichItsButtonThenStarts() throws Exception {
        ActivityChooserView chooser = chooserFor(activity);
        activity.setContentView(chooser);
        // Choosing row 0 through the data model makes it the default before the long-click; row 1
        // then holds the other target.
        chooser.adapter.getDataModel().createIntent(0);
        String other = packageAt(chooser.adapter, 1);

        // A long-click on the default button opens the list to choose a new default instead of
        // sharing.
        chooser.defaultActivityButton.performLongClick();
        ListView list = chooser.getListPopupWindow().getListView();
        list.performItemClick(null, 1, 1);
        // Picking in this mode starts nothing; it only moves the picked target to position 0.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(other, packageAt(chooser.adapter, 0));

        // A plain click now launches the new default.
        chooser.defaultActivityButton.performClick();
        assertEquals(other, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    private static String packageAt(Adapter adapter, int position) {
        // The adapter's items are ResolveInfo; a different item type would fail this cast.
        return ((ResolveInfo) adapter.getItem(position)).activityInfo.packageName;
    }

    /** Creates the provider as the menu inflater does and sets it up as a station's menu does. */
    private static ActivityChooserView chooserFor(Context context) throws Exception {
        // getConstructor fails unless the provider has a public constructor taking a Context.
        ShareActionProvider provider = ShareActionProvider.class.getConstructor(Context.class).newInstance(context);
        provider.setShareHistoryFileName("share_history.xml");
        provider.setShareIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Now playing"));
        return (ActivityChooserView) provider.onCreateActionView();
    }
}
