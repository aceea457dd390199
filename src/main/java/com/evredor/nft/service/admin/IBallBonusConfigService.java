package com.evredor.nft.service.admin;

/**
 * Bonus settings. Its users inject it and call no method on it, so it declares none.
 */
public interface IBallBonusConfigService {
}
