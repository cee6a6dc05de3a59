/*
 * Ranks resolved activities by recent usage. Each call zeroes every entry's weight and indexes the
 * entries by package name. It then adds weights from the usage list, walked from its end, with
 * each matched usage counting a little less than the one before. Finally it sorts the ranked list
 * in place. The map is kept between calls and cleared at the start of each one.
 */
package com.brivitro.classic;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageRankingSorter implements ListsListener {

    private final Map scoresByPackage;
    final AppResolverAdapter host;

    private PackageRankingSorter(AppResolverAdapter h) {
        host = h;
        scoresByPackage = new HashMap();
    }

    PackageRankingSorter(AppResolverAdapter h, byte unused) {
        this(h);
    }

    @Override
    public final void onListsChanged(List packageRanks, List usageRanks) {
        Map packageScores = scoresByPackage;

        // Cleared first, so entries from an earlier call can never receive weight from this call's
        // usages.
        packageScores.clear();

        int packageCount = packageRanks.size();
        for (int index = 0; index < packageCount; index++) {
            WeightedResolveInfo entry = (WeightedResolveInfo) packageRanks.get(index);
            entry.weight = 0.0F;
            // With duplicate package names only the last entry stays in the map, so the earlier
            // entries keep a weight of 0.
            packageScores.put(entry.resolveInfo.activityInfo.packageName, entry);
        }

        float decay = 1.0F;
        // The loop runs from the end of the usage list. The first matched usage adds its weight
        // times 1.0, the next times 0.95, then 0.9025, and so on. Usages with no matching package
        // do not advance the decay.
        for (int index = usageRanks.size() - 1; index >= 0; index--) {
            ActivityTimeWeight usage = (ActivityTimeWeight) usageRanks.get(index);
            WeightedResolveInfo entry = (WeightedResolveInfo) packageScores.get(usage.activity.getPackageName());
            if (entry != null) {
                entry.weight += usage.weight * decay;
                decay *= 0.95F;
            }
        }

        // The sort uses the entries' natural ordering, so the new weights affect the order only
        // through that comparison.
        Collections.sort(packageRanks);
    }

}
