package com.oblaro.academiarru.Modules.Dashboard;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.oblaro.academiarru.Modules.Dashboard.Models.ModuleData;
import com.oblaro.academiarru.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Puts the granted dashboard tiles in the app's order.
 */
public class DashboardSort {

    /** The module colours in the order of the tiles in DashboardActivity.allModules. */
    private static final int[] MODULE_COLORS = {
            R.color.colorMyCourse,
            R.color.colorAttendance,
            R.color.colorFees,
            R.color.colorAssignment,
            R.color.colorResults,
            R.color.colorEvents,
            R.color.colorTimetable,
            R.color.colorCircular,
            R.color.colorDrive,
            R.color.colorServices,
            R.color.colorGroups
    };

    /**
     * The granted tiles in the order of allModules, each tile once (a code granted twice, or by
     * two academy locations, still gives one tile). A null list gives an empty list.
     */
    public static ArrayList<ModuleData> sortColors(Context context, ArrayList<ModuleData> allModules,
                                                   ArrayList<ModuleData> granted) {
        ArrayList<ModuleData> sorted = new ArrayList<>();
        if (allModules == null || granted == null) {
            return sorted;
        }
        for (ModuleData module : allModules) {
            for (ModuleData grantedModule : granted) {
                // The first granted match is taken and the loop breaks, so a duplicate code adds
                // one tile. Granted tiles whose id is not in allModules are dropped.
                if (grantedModule.getId() == module.getId()) {
                    sorted.add(grantedModule);
                    break;
                }
            }
        }
        return sorted;
    }

    /**
     * The tiles ordered by the app's colour sequence. The sort is stable: tiles of the same
     * colour keep their order, and tiles of a colour outside the sequence go last, in their order.
     * A null list gives an empty list.
     */
    public static ArrayList<ModuleData> sortColors(Context context, ArrayList<ModuleData> modules) {
        ArrayList<ModuleData> sorted = new ArrayList<>();
        if (modules == null) {
            return sorted;
        }
        // Resolves the colour resources once to the ints the tiles hold, so the comparison is by
        // value.
        final int[] colors = new int[MODULE_COLORS.length];
        for (int i = 0; i < MODULE_COLORS.length; i++) {
            colors[i] = ContextCompat.getColor(context, MODULE_COLORS[i]);
        }
        // Sorts a copy, so the caller's list keeps its order.
        sorted.addAll(modules);
        // Collections.sort is a stable merge sort.
        Collections.sort(sorted, new Comparator<ModuleData>() {
            @Override
            public int compare(ModuleData m1, ModuleData m2) {
                return Integer.compare(colorRank(colors, m1.getColor()), colorRank(colors, m2.getColor()));
            }
        });
        return sorted;
    }

    /**
     * The rank is the index in the sequence: colorFees gives 2. A colour outside it gives
     * colors.length, 11, which sorts after every known colour.
     */
    private static int colorRank(int[] colors, int color) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                return i;
            }
        }
        return colors.length;
    }
}
