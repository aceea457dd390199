/*
 * Declares parameterless update steps, each named by a number; only updateOn43 can throw a checked
 * ParseException, so its callers must handle or declare it.
 */
package com.evredor.nft.service;

import java.text.ParseException;

public interface IBallVersionUpdateService {

    public void updateOn11();

    public void updateOn16();

    public void updateOn21();

    public void updateOn34();

    public void updateOn41();

    public void updateOn43() throws ParseException;

    public void updateOn69();

    public void updateOn84();

    public void updateOn182();

    public void updateOn188();

    public void updateOn193();

    public void updateOn246();
}
