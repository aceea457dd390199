package com.evredor.nft.service.admin;

/**
 * Rebate records. Its users inject it and call no method on it, so it declares none.
 */
public interface IBallLoggerRebateService {
}
