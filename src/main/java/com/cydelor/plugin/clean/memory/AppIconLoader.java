/*
 * Picks random installed user apps and returns their icons. The installed package list is fetched
 * from PackageManager and kept in a static field, and it is fetched again only when that list is
 * empty. Packages with the system flag and the two listed package names are skipped.
 */
package com.cydelor.plugin.clean.memory;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppIconLoader {
    private static List<PackageInfo> installedPackages = new ArrayList<PackageInfo>();
    private static List<String> whitelistedPackages = new ArrayList<String>();

    static {
        whitelistedPackages.add("com.melnetor.selfie");
        whitelistedPackages.add("com.cydelor.justshot");
    }

    public static List<Drawable> loadAppIcons(Context context, int iconCount) {
        List<PackageInfo> candidates = new ArrayList<PackageInfo>();
        PackageManager packageManager = context.getPackageManager();
        if (installedPackages == null || installedPackages.isEmpty()) {
            installedPackages = packageManager.getInstalledPackages(0);
        }
        if (installedPackages != null && !installedPackages.isEmpty()) {
            candidates.addAll(installedPackages);
        }
        // With 20 packages, iconCount 5 and 2 listed names, 20 > 7 so 5 icons are sought; with 6
        // packages all of them are tried.
        int iconsNumberToLoad = candidates.size() <= whitelistedPackages.size() + iconCount ? candidates.size() : iconCount;

        List<Drawable> iconsForDisplay = new ArrayList<Drawable>();
        // Each pick removes its candidate whether used or not, so the loop ends when enough icons
        // are found or candidates run out, and fewer icons than asked can be returned.
        while (iconsNumberToLoad > 0 && candidates.size() > 0) {
            // The argument is size - 1, so picks fall in 0..size-2, or 0 when one candidate is
            // left.
            int index = randomIndex(candidates.size() - 1);
            if (index == -1) continue;
            PackageInfo packageInfo = candidates.get(index);
            if (isUserApp(packageInfo)) {
                iconsForDisplay.add(packageInfo.applicationInfo.loadIcon(packageManager));
                iconsNumberToLoad--;
            }
            candidates.remove(index);
        }
        return iconsForDisplay;
    }

    private static boolean isUserApp(PackageInfo packageInfo) {
        // True when the system flag bit is clear and the name is not in the list.
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) < 1 &&
                !whitelistedPackages.contains(packageInfo.packageName);
    }

    private static int randomIndex(int listSize) {
        // nextInt(0) would throw
        if (listSize > 0) {
            return new Random().nextInt(listSize);
        } else if (listSize == 0) {
            return 0;
        }
        return -1;
    }
}
