// Stands in for the BR class the data binding compiler generates: the ids of the bindable
// properties the layouts use (0 = every property).
package com.evvitro;

public class BR {
    /**
     * 0 reports every bindable property at once; each other id names one property.
     */
    public static final int _all = 0;

    public static final int user = 1;
}
