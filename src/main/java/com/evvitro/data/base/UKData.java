/*
 * Empty Serializable type with no fields; subclasses supply all data.
 */
package com.evvitro.data.base;

import java.io.Serializable;

public class UKData implements Serializable {
}
