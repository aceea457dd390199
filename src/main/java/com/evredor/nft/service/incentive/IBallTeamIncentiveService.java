package com.evredor.nft.service.incentive;

/**
 * Team incentives. Its users inject it and call no method on it, so it declares none.
 */
public interface IBallTeamIncentiveService {
}
