package com.brivitro.classic;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's action provider, created by the menu from its (Context) constructor. Its
 * action view is an ActivityChooserView over the activities that take the share intent, ranked by
 * the choices kept in the share history file.
 */
public class ShareActionProvider extends ActionProvider {
    private final Context context;
    private final AppResolverAdapter dataModel;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
        dataModel = new AppResolverAdapter(context);
    }

    public void setShareHistoryFileName(String shareHistoryFileName) {
        dataModel.setHistoryFileName(shareHistoryFileName);
    }

    public void setShareIntent(Intent shareIntent) {
        dataModel.setIntent(shareIntent);
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserView chooser = new ActivityChooserView(context);
        chooser.provider = this;
        chooser.adapter.setDataModel(dataModel);
        return chooser;
    }
}
