/*
 * Shared constants: a player query step, and payment-edit labels looked up by index.
 */
package com.evredor.nft.contant;

public class CommonContant {

    public static int PLAYER_QUERY_STEP = 4;

    public static String[] EDIT_PAY_STRING = {"", "phone", "email", "USDT", "bank card", "wallet"};

    public static String getEditPayString(int i) {
        // Indexes 1 to 5 give a label, for example 3 gives "USDT"; an index outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        return EDIT_PAY_STRING[i];
    }

}
