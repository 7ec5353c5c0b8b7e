/*
 * Stand-in for LitePal (org.litepal), which no registry here serves: a where() query; the first
 * condition is the selection, the others its "?" arguments.
 */
package org.litepal.crud;

import java.util.Arrays;
import java.util.List;

public class ClusterQuery {
    private final String[] mConditions;

    ClusterQuery(String[] conditions) {
        mConditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, mConditions[0], Arrays.copyOfRange(mConditions, 1, mConditions.length));
    }
}
