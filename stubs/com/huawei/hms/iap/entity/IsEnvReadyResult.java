// Stand-in for Huawei HMS In-App Purchases (billing service, not available here): billing can
// be used (nothing is read from it).
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
