package com.evredor.nft.service.admin;

/**
 * Recharge statistics. Its users inject it and call no method on it, so it declares none.
 */
public interface IBallRechargeStatisService {
}
