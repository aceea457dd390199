/*
 * Registers IBallTeamIncentiveService as a Spring bean with no methods, so injecting it yields an
 * empty service.
 */
package com.evredor.nft.service.incentive.impl;

import com.evredor.nft.service.incentive.IBallTeamIncentiveService;

import org.springframework.stereotype.Service;

@Service
public class BallTeamIncentiveServiceImpl implements IBallTeamIncentiveService {
}
