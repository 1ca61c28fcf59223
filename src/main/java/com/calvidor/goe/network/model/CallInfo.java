/*
 * Plain public fields, carried as the info field of both CallResult and AcceptResult.
 */
package com.calvidor.goe.network.model;

/**
 * The call that chat/call or chat/accept set up: its id, the peer's status, whether it starts at
 * once (1) and the seconds already spent.
 */
public class CallInfo {
    public String chatId;
    public String status;
    public int immediate;
    public long elapsed;
}
