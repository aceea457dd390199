package com.evredor.nft.service.admin;

/**
 * VIP levels. Its users inject it and call no method on it, so it declares none.
 */
public interface IBallVipService {
}
