/*
 * Registers IBallLoggerTeamService as a Spring bean that adds no behaviour of its own.
 */
package com.evredor.nft.service.incentive.impl;

import com.evredor.nft.service.incentive.IBallLoggerTeamService;

import org.springframework.stereotype.Service;

@Service
public class BallLoggerTeamServiceImpl implements IBallLoggerTeamService {
}
