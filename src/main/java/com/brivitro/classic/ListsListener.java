/*
 * Callback that receives a list as it was before a change and as it is after, both as raw List
 * values.
 */
package com.brivitro.classic;

import java.util.List;

@SuppressWarnings({"unchecked"})
public interface ListsListener
{
    public abstract void onListsChanged( List beforeList, List afterList );
}
