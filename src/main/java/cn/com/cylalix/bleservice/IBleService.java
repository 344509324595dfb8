/*
 * This file is the Java that the AIDL tool generates from IBleService.aidl:
 * interface IBleService { int getBleState(); int getBleSwitch(); int connect(String sAddress); void disconnect();
 *   boolean registerCallback(IBleCallback cb); boolean unregisterCallback(IBleCallback cb);
 *   boolean enableCharac(String sSvrUuid, String sReadUuid);
 *   boolean sendData(String sSvrUuid, String sWriUuid, in byte[] arrData); byte[] getResp(); void cleanResp(); }
 */
package cn.com.cylalix.bleservice;

/**
 * BLE服务接口, implemented by BleService.BleServiceImpl.
 */
public interface IBleService extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements cn.com.cylalix.bleservice.IBleService {
        /**
         * Token for this interface: the Proxy writes it first into every call and onTransact
         * checks it. Client and service must carry the same string, or each call is refused with a
         * SecurityException.
         */
        private static final java.lang.String DESCRIPTOR = "cn.com.cylalix.bleservice.IBleService";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers the stub under DESCRIPTOR, so a client in the service's own process gets
            // the implementation back from asInterface and calls it directly, without Parcels.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an cn.com.cylalix.bleservice.IBleService interface,
         * generating a proxy if needed.
         */
        public static cn.com.cylalix.bleservice.IBleService asInterface(android.os.IBinder obj) {
            // A null binder gives null, not a Proxy, so the caller must check before use.
            if ((obj == null)) {
                return null;
            }
            // Finds the stub itself when the binder is local. For a binder from another process
            // this is null, and a Proxy is built around the binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof cn.com.cylalix.bleservice.IBleService))) {
                return ((cn.com.cylalix.bleservice.IBleService) iin);
            }
            return new cn.com.cylalix.bleservice.IBleService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Server side for calls from other processes. Each case checks the token, reads the
         * arguments in the order the Proxy wrote them, calls the implementation, then writes the
         * no-exception header followed by any result; the Proxy reads them in that same order.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                // The result goes after writeNoException because the Proxy reads the header first
                // and the int second.
                case TRANSACTION_getBleState: {
                    data.enforceInterface(descriptor);
                    int _result = this.getBleState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getBleSwitch: {
                    data.enforceInterface(descriptor);
                    int _result = this.getBleSwitch();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_connect: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    // A null address written by the Proxy arrives here as null and is passed on to
                    // connect unchanged.
                    _arg0 = data.readString();
                    int _result = this.connect(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_disconnect: {
                    data.enforceInterface(descriptor);
                    this.disconnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(descriptor);
                    cn.com.cylalix.bleservice.IBleCallback _arg0;
                    // The callback travels as a binder. asInterface gives a Proxy when the
                    // callback object lives in the client's process, or the object itself when it
                    // is local; a null binder becomes a null callback handed to registerCallback.
                    _arg0 = cn.com.cylalix.bleservice.IBleCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.registerCallback(_arg0);
                    reply.writeNoException();
                    // Booleans travel as ints: true is written as 1 and false as 0, and the Proxy
                    // turns any non-zero value back into true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(descriptor);
                    cn.com.cylalix.bleservice.IBleCallback _arg0;
                    _arg0 = cn.com.cylalix.bleservice.IBleCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                // The two strings are read in the order written: first the service UUID, then the
                // characteristic UUID. Swapping the order on one side alone would swap the
                // arguments.
                case TRANSACTION_enableCharac: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    boolean _result = this.enableCharac(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_sendData: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    byte[] _arg2;
                    // createByteArray reads a length and then that many bytes. A length of -1,
                    // which writeByteArray uses for a null array, gives null, so sendData can
                    // receive a null array.
                    _arg2 = data.createByteArray();
                    boolean _result = this.sendData(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getResp: {
                    data.enforceInterface(descriptor);
                    byte[] _result = this.getResp();
                    reply.writeNoException();
                    // For example, {0x01, 0x02} is written as length 2 followed by the two bytes;
                    // a null result is written as -1 and reaches the client as null.
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_cleanResp: {
                    data.enforceInterface(descriptor);
                    this.cleanResp();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Framework codes such as dump get Binder's default handling; any unknown code
                    // returns false.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side, used when the service lives in another process. Every call passes flags 0,
         * so it blocks until the service's onTransact has finished and the reply has come back.
         */
        private static class Proxy implements cn.com.cylalix.bleservice.IBleService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getBleState() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getBleState, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, because the stub wrote the header before the
                    // int.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getBleSwitch() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getBleSwitch, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int connect(java.lang.String sAddress) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sAddress);
                    mRemote.transact(Stub.TRANSACTION_connect, _data, _reply, 0);
                    _reply.readException();
                    // The int is returned exactly as the implementation's connect produced it.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void disconnect() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_disconnect, _data, _reply, 0);
                    // A call with no result still waits for the reply, so it returns only after
                    // the implementation's disconnect has returned.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerCallback(cn.com.cylalix.bleservice.IBleCallback cb) throws android.os.RemoteException {
                return transactCallback(Stub.TRANSACTION_registerCallback, cb);
            }

            @Override
            public boolean unregisterCallback(cn.com.cylalix.bleservice.IBleCallback cb) throws android.os.RemoteException {
                return transactCallback(Stub.TRANSACTION_unregisterCallback, cb);
            }

            /**
             * Shared body of registerCallback and unregisterCallback, which differ only in the
             * code. The same callback object sends the same binder each time, because a Stub's
             * asBinder returns itself and a Proxy's returns its fixed remote binder.
             */
            private boolean transactCallback(int code, cn.com.cylalix.bleservice.IBleCallback cb)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // cb.asBinder() is the Stub itself for a local callback, or the wrapped remote
                    // binder for a Proxy. A null cb sends a null binder rather than failing here.
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    // Worked case: the stub writes 1 for true, so 0 != 1 gives true; a 0 gives
                    // false.
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean enableCharac(java.lang.String sSvrUuid, java.lang.String sReadUuid)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sSvrUuid);
                    _data.writeString(sReadUuid);
                    mRemote.transact(Stub.TRANSACTION_enableCharac, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean sendData(java.lang.String sSvrUuid, java.lang.String sWriUuid, byte[] arrData)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sSvrUuid);
                    _data.writeString(sWriUuid);
                    // The bytes go whole into this one Parcel after the two strings, and a null
                    // array is written as length -1. A very large array can make transact throw,
                    // because a binder transaction has a limited buffer.
                    _data.writeByteArray(arrData);
                    mRemote.transact(Stub.TRANSACTION_sendData, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] getResp() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getResp, _data, _reply, 0);
                    _reply.readException();
                    // Gives null when the stub wrote a null array, so callers of getResp must
                    // handle null.
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cleanResp() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, and nothing but the exception header is read back.
                    mRemote.transact(Stub.TRANSACTION_cleanResp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * FIRST_CALL_TRANSACTION is 1, so getBleState is code 1 and cleanResp is 1 + 9 = 10. The
         * Proxy and onTransact use these same values, so reordering the entries changes which
         * method a code reaches.
         */
        static final int TRANSACTION_getBleState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getBleSwitch = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_connect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_disconnect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_enableCharac = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_sendData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getResp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_cleanResp = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    }

    public int getBleState() throws android.os.RemoteException;

    public int getBleSwitch() throws android.os.RemoteException;

    public int connect(java.lang.String sAddress) throws android.os.RemoteException;

    public void disconnect() throws android.os.RemoteException;

    /**
     * A null cb is sent as a null binder and reaches the implementation as null.
     */
    public boolean registerCallback(cn.com.cylalix.bleservice.IBleCallback cb) throws android.os.RemoteException;

    public boolean unregisterCallback(cn.com.cylalix.bleservice.IBleCallback cb) throws android.os.RemoteException;

    /**
     * The strings go in order, sSvrUuid first and then sReadUuid, matching the order in which
     * onTransact reads them.
     */
    public boolean enableCharac(java.lang.String sSvrUuid, java.lang.String sReadUuid) throws android.os.RemoteException;

    public boolean sendData(java.lang.String sSvrUuid, java.lang.String sWriUuid, byte[] arrData)
            throws android.os.RemoteException;

    /**
     * Can return null when the implementation returns null.
     */
    public byte[] getResp() throws android.os.RemoteException;

    public void cleanResp() throws android.os.RemoteException;
}
