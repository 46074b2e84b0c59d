package com.code.youpos.common.bean;

/**
 * The resubmission of rejected onboarding material. No field of it is used yet.
 */
public class RejectIntoNet {
}
