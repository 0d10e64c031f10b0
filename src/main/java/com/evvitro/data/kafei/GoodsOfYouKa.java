/*
 * Serializable goods record. The number fields are boxed Integers that may be null, and the price
 * is a String.
 */
package com.evvitro.data.kafei;

import java.io.Serializable;

public class GoodsOfYouKa implements Serializable {
    public String goodsname;
    public Integer goodsno;
    public Integer goodsnum;
    public String goodspic;
    public String goodsprice;
    public String goodsdesc;
}
