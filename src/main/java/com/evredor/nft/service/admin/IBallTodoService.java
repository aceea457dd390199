package com.evredor.nft.service.admin;

/**
 * Admin to-do items. Its users inject it and call no method on it, so it declares none.
 */
public interface IBallTodoService {
}
