/*
 * A Spring bean for IBallVipService that adds no methods of its own.
 */
package com.evredor.nft.service.impl.admin;

import com.evredor.nft.service.admin.IBallVipService;

import org.springframework.stereotype.Service;

@Service
public class BallVipServiceImpl implements IBallVipService {
}
