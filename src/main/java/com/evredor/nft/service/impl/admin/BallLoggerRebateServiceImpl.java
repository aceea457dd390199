/*
 * Registers an IBallLoggerRebateService Spring bean; the class adds no members of its own.
 */
package com.evredor.nft.service.impl.admin;

import com.evredor.nft.service.admin.IBallLoggerRebateService;

import org.springframework.stereotype.Service;

@Service
public class BallLoggerRebateServiceImpl implements IBallLoggerRebateService {
}
