/*
 * Empty Spring service bean in the cj package, with no fields or methods.
 */
package com.evredor.nft.service.cj;

import org.springframework.stereotype.Service;

@Service
public class NftCjService {

}
