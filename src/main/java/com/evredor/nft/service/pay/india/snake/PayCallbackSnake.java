package com.evredor.nft.service.pay.india.snake;

import com.evredor.nft.service.pay.india.seven.PayCallbackSeven;

/**
 * SNAKE pay notice, as SEVEN sends it; ext holds the sender's IP.
 */
public class PayCallbackSnake extends PayCallbackSeven {
}
