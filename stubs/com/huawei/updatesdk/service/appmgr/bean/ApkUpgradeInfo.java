// Stand-in for Huawei AppGallery's update description (the store is not available here); the
// stand-in update check never makes one.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
