/*
 * Set of allowed collect types. The list is kept by reference and checked with equals, and an
 * empty list allows nothing.
 */
package com.jaltatia.tpcrashreport.collector;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class CollectTypeFilter {
    private ArrayList<CollectType> types;

    public CollectTypeFilter(@NonNull ArrayList<CollectType> types) {
        this.types = types;
    }

    public boolean contains(CollectType type) {
        return types.contains(type);
    }
}
