/*
 * A Spring bean for IBallTodoService that adds no methods of its own.
 */
package com.evredor.nft.service.impl.admin;

import com.evredor.nft.service.admin.IBallTodoService;

import org.springframework.stereotype.Service;

@Service
public class BallTodoServiceImpl implements IBallTodoService {
}
