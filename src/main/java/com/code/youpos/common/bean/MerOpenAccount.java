package com.code.youpos.common.bean;

/**
 * The reply to the basic-information submit of personal onboarding; no field of it is read.
 */
public class MerOpenAccount {
}
