package com.code.youpos.common.bean;

/**
 * The channel rule for binding a card of a given bank: whether an SMS code step is needed.
 */
public class BankChannelRules {

    /**
     * 0 when the card binds without an SMS code; any other value asks for one. Callers read it
     * both as the property isNeedThHandle and as the call isNeedThHandle(), so the field is public
     * next to a method of the same name.
     */
    public int isNeedThHandle;

    public int isNeedThHandle() {
        return isNeedThHandle;
    }
}
