/*
 * Serializable base giving subclasses a numeric code and a message string.
 */
package com.evvitro.data.base;

import java.io.Serializable;

public class UStoreData implements Serializable {
    public int code;
    public String msg;
}
