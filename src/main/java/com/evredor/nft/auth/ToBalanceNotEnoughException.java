package com.evredor.nft.auth;

/**
 * The balance to take money from holds less than the amount.
 */
public class ToBalanceNotEnoughException extends Exception {
}
