// Stand-in for com.squareup.timessquare.FunctionModes of the customised times-square calendar fork
// (written from this project's callers).
package com.squareup.timessquare;

public final class FunctionModes {
    /** FM = full mode, UT = user tasks, UA = user absences, UE = user expenses, and their pairs. */
    public enum Type { FM, UT, UA, UE, UT_UA, UT_UE, UA_UE }

    private FunctionModes() {
    }
}
