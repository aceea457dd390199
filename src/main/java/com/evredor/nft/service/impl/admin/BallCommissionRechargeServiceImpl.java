/*
 * Registers an IBallCommissionRechargeService Spring bean; the class adds no members of its own.
 */
package com.evredor.nft.service.impl.admin;

import com.evredor.nft.service.admin.IBallCommissionRechargeService;

import org.springframework.stereotype.Service;

@Service
public class BallCommissionRechargeServiceImpl implements IBallCommissionRechargeService {
}
