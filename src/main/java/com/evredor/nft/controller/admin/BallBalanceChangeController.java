/*
 * Maps the /ball/ballBalanceChange path as a REST controller that has no handler methods.
 */
package com.evredor.nft.controller.admin;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ball/ballBalanceChange")
public class BallBalanceChangeController {
}
