package com.evredor.nft.service.incentive;

/**
 * Team records. Its users inject it and call no method on it, so it declares none.
 */
public interface IBallLoggerTeamService {
}
