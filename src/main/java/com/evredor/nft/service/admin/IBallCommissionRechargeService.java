package com.evredor.nft.service.admin;

/**
 * Commissions on recharges. Its users inject it and call no method on it, so it declares none.
 */
public interface IBallCommissionRechargeService {
}
