package com.code.youpos.common.bean;

/**
 * The body of the merchant information commit / update calls. No caller fills it yet.
 */
public class ModifyMerchantAddInfo {
}
