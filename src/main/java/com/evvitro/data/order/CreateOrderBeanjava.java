/*
 * Serializable wrapper around one String field, data, which is null by default.
 */
package com.evvitro.data.order;

import java.io.Serializable;

public class CreateOrderBeanjava implements Serializable {

    public String data;
}
