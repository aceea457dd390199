package com.evredor.nft.auth;

/**
 * The request's player is disabled.
 */
public class PlayerDisabledException extends Exception {
}
