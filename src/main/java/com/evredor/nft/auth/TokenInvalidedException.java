package com.evredor.nft.auth;

/**
 * The request's token names no logged-in player.
 */
public class TokenInvalidedException extends Exception {
}
