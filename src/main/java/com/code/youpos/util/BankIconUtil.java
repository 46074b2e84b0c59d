package com.code.youpos.util;

import android.content.Context;

import com.code.youpos.common.base.ChanJetApplication;

/**
 * Bank logos and limit amounts for display. A logo is the drawable or mipmap named
 * "icon_bank_" + the bank's short code (icon_bank_icbc, icon_bank_ccb, ...), falling back to
 * "icon_bank_default"; 0 (no image) when neither exists.
 */
public class BankIconUtil {

    /** Name fragments and the short codes of their logos, checked in this order. */
    private static final String[][] BANKS = {
            {"工商", "icbc"}, {"农业", "abc"}, {"中国银行", "boc"}, {"建设", "ccb"}, {"交通", "bocom"},
            {"招商", "cmb"}, {"邮政", "psbc"}, {"邮储", "psbc"}, {"兴业", "cib"}, {"中信", "citic"},
            {"光大", "ceb"}, {"民生", "cmbc"}, {"浦发", "spdb"}, {"浦东发展", "spdb"}, {"广发", "gdb"},
            {"平安", "pab"}, {"华夏", "hxb"}, {"北京银行", "bob"}, {"上海银行", "bos"},
    };

    private BankIconUtil() {
    }

    public static int getBankIcon(String bankName) {
        String code = "default";
        if (bankName != null) {
            for (String[] bank : BANKS) {
                if (bankName.contains(bank[0])) {
                    code = bank[1];
                    break;
                }
            }
        }
        int icon = findIcon("icon_bank_" + code);
        return icon != 0 ? icon : findIcon("icon_bank_default");
    }

    private static int findIcon(String name) {
        Context context = ChanJetApplication.getInstance();
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        return id;
    }

    /** A limit in yuan with two decimals, e.g. "50000" gives "50000.00"; empty gives "0.00". */
    public static String formatLimit(String limit) {
        return StringUtils.formatAmount(limit);
    }
}
