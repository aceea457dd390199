/*
 * Registers an IBallRechargeStatisService bean that declares no methods of its own.
 */
package com.evredor.nft.service.impl.admin;

import com.evredor.nft.service.admin.IBallRechargeStatisService;

import org.springframework.stereotype.Service;

@Service
public class BallRechargeStatisServiceImpl implements IBallRechargeStatisService {
}
