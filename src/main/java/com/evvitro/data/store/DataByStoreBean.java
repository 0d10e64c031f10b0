/*
 * Adds a DataBean and a goods list to the code-and-message base. DataBean maps product id strings
 * to ProductBean, keeps a list of ids, and holds tabs. Each tab has type fields, int flags
 * isDefault and isOther, and named groups of product id strings.
 */
package com.evvitro.data.store;

import com.evvitro.data.ProductBean;
import com.evvitro.data.base.UStoreData;
import com.evvitro.data.kafei.GoodsOfYouKa;

import java.util.List;
import java.util.Map;

public class DataByStoreBean extends UStoreData {

    private DataBean data;

    public List<GoodsOfYouKa> goodslist;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        public Map<String, ProductBean> pList;
        public List<String> pIds;
        public List<PTabsBean> pTabs;

        public static class PTabsBean {
            public String typeId;
            /**
             * Unlike the other strings, typeDesc starts as an empty string, not null.
             */
            public String typeDesc = "";
            public String url;
            public int isDefault;
            public int isOther;
            public List<ProductGroupsBean> productGroups;

            public static class ProductGroupsBean {

                public String groupName;
                public List<String> productIds;
            }
        }
    }
}
