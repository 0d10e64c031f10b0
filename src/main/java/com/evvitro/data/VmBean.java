/*
 * Serializable record of a store id, a code, a name and a type, read and written through plain
 * getters and setters that store and return each value unchanged.
 */
package com.evvitro.data;

import java.io.Serializable;

public class VmBean implements Serializable {
    /**
     * The int fields read as 0 and the String fields as null until their setters run.
     */
    private int store_id;
    private int vm_code;
    private String vm_name;
    private String vm_type;

    public int getStore_id() {
        return store_id;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public int getVm_code() {
        return vm_code;
    }

    public void setVm_code(int vm_code) {
        this.vm_code = vm_code;
    }

    public String getVm_name() {
        return vm_name;
    }

    public void setVm_name(String vm_name) {
        this.vm_name = vm_name;
    }

    public String getVm_type() {
        return vm_type;
    }

    public void setVm_type(String vm_type) {
        this.vm_type = vm_type;
    }
}
