/*
 * Serializable product model that Gson fills from the product list. The same object then moves
 * through the cart, carrying its cart quantity and selection flag beside the catalogue fields.
 * Because it is Serializable, it can go into intent extras or into ListCacheFactory's file cache,
 * and every field is written with it, the public checked flag included.
 */
package com.evvitro.data;

import java.io.Serializable;
import java.util.List;

/**
 * 商品：由 Gson 从货道商品列表解析（或由咖啡机商品转换），也是购物车里的条目；
 * 价格为元，discountPrice 无折扣时为空，num 为库存，shopCount 为加入购物车的数量。
 */
public class ProductBean implements Serializable {
    private Integer productId;
    private String shortName;
    private String fullName;
    private String description;
    private String retailPrice;
    private String discountPrice;
    /**
     * May be null when the JSON has no pictures.
     */
    private List<String> picMap;
    /**
     * This is a primitive, so a product whose JSON has no num reads as 0 in stock.
     */
    private int num;
    private String vm_id;
    private String vmTypeId;
    /**
     * Gson builds the bean through its no-argument constructor, so this 0 stays when the JSON has
     * no shopCount. An explicit null in the JSON still replaces it.
     */
    private Integer shopCount = 0;
    /**
     * The field is public and is also reachable through isChecked and setChecked; both paths touch
     * the same field.
     */
    public boolean checked;

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(String retailPrice) {
        this.retailPrice = retailPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public List<String> getPicMap() {
        return picMap;
    }

    public void setPicMap(List<String> picMap) {
        this.picMap = picMap;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getVm_id() {
        return vm_id;
    }

    public void setVm_id(String vm_id) {
        this.vm_id = vm_id;
    }

    public String getVmTypeId() {
        return vmTypeId;
    }

    public void setVmTypeId(String vmTypeId) {
        this.vmTypeId = vmTypeId;
    }

    public Integer getShopCount() {
        return shopCount;
    }

    public void setShopCount(Integer shopCount) {
        this.shopCount = shopCount;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
