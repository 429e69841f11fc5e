package com.oblaro.academiarru.Modules.Dashboard.Models;

import java.util.Comparator;

/**
 * One dashboard tile: the module's permission code, its colour (a resolved colour int, not a
 * resource id), its icon (a mipmap resource) and its translated title.
 */
public class ModuleData {

    int id;
    int color;
    int icon;
    String title;

    public ModuleData(int id, int color, int icon, String title) {
        this.id = id;
        this.color = color;
        this.icon = icon;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getColor() {
        return color;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    /** Orders tiles by module code, smallest first. */
    public static Comparator<ModuleData> sortModuleId = new Comparator<ModuleData>() {
        @Override
        public int compare(ModuleData m1, ModuleData m2) {
            // Integer.compare cannot overflow the way subtracting two codes of opposite sign
            // could; equal codes compare as 0 and keep no set order.
            return Integer.compare(m1.getId(), m2.getId());
        }
    };
}
