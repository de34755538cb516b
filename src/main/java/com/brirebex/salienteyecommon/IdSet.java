/*
 * Holds a set of integer ids, each wrapped in an inner Id whose equality and hash are its value,
 * so adding the same number twice keeps one entry; the set can be summed or exported as a JSON
 * array.
 */
package com.brirebex.salienteyecommon;

import org.json.JSONArray;

import java.util.HashSet;
import java.util.Set;

public class IdSet {
    private static final String LOG_TAG = "r";

    public Set<Id> ids;

    {
        ids = new HashSet<>();
    }

    /**
     * Sums the values, so ids 2 and 5 give 7; an empty set gives 0, and a large total can overflow
     * int.
     */
    public final int getTotal() {
        int total = 0;
        for (Id id : ids) {
            total += id.value;
        }

        return total;
    }

    public final JSONArray toJsonArray() {
        JSONArray array = new JSONArray();
        for (Id id : ids) {
            array.put(id.value);
        }

        return array;
    }

    public final class Id {
        int value;

        public Id(int value) {
            this.value = value;
        }

        @Override
        public final boolean equals(Object comparable) {
            if (!(comparable instanceof Id))
                return false;

            return ((Id)comparable).value == value;
        }

        @Override
        public final int hashCode() {
            return value;
        }
    }
}
