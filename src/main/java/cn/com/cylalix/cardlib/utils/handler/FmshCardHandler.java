package cn.com.cylalix.cardlib.utils.handler;

import cn.com.melrevik.nfcos.communication.external.ApduExternalHandler;

/**
 * Base of the app's secure-element channels handed to SHReader: a subclass powers the SE on and off
 * and carries each APDU to it.
 */
public abstract class FmshCardHandler implements ApduExternalHandler {

    @Override
    public abstract boolean connect();

    @Override
    public abstract boolean isConnect();

    @Override
    public abstract byte[] handle(byte[] cApdu);

    @Override
    public abstract void disConnect();
}
