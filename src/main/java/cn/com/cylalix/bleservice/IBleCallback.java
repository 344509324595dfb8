/*
 * This file is the Java that the AIDL tool generates from IBleCallback.aidl:
 * interface IBleCallback { void setBleSwitch(int power); void setBleState(int type); void onServicesDiscovered();
 *   void onCharacteristicWrite(String uuid); void onDescriptorWrite(String uuid); void onCharacteristicChanged(String uuid); }
 */
package cn.com.cylalix.bleservice;

/**
 * BLE服务回调: adapter switch, connection state and GATT events, passed on by BleService.
 */
public interface IBleCallback extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements cn.com.cylalix.bleservice.IBleCallback {
        /**
         * Interface token: the Proxy writes it first into every call's Parcel and onTransact
         * checks it with enforceInterface. attachInterface also registers the stub under this
         * string. Both processes must use exactly this string, or every call is refused.
         */
        private static final java.lang.String DESCRIPTOR = "cn.com.cylalix.bleservice.IBleCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR. queryLocalInterface on this binder, in the
            // same process, then returns the object itself, and asInterface skips the Proxy and
            // all parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an cn.com.cylalix.bleservice.IBleCallback interface,
         * generating a proxy if needed.
         */
        public static cn.com.cylalix.bleservice.IBleCallback asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers of asInterface must check
            // the result.
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder belongs to this process and was attached with
            // DESCRIPTOR. A binder from another process gives null and falls through to the Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof cn.com.cylalix.bleservice.IBleCallback))) {
                return ((cn.com.cylalix.bleservice.IBleCallback) iin);
            }
            return new cn.com.cylalix.bleservice.IBleCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * For calls from another process, each case checks the token, reads the arguments in the
         * order the Proxy wrote them, calls the implementation and writes the no-exception header.
         * Returning true marks the code as handled.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // A descriptor query from the binder framework, answered without reading a token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_setBleSwitch: {
                    // Throws SecurityException when the token read from data differs from
                    // DESCRIPTOR, so a Parcel meant for another interface never reaches the
                    // implementation.
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.setBleSwitch(_arg0);
                    // Reply header that the Proxy's readException consumes. It is written only
                    // when setBleSwitch returned normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setBleState: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.setBleState(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onServicesDiscovered: {
                    data.enforceInterface(descriptor);
                    this.onServicesDiscovered();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCharacteristicWrite: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    // readString returns null when the Proxy wrote null, and that null is passed
                    // on to onCharacteristicWrite unchanged.
                    _arg0 = data.readString();
                    this.onCharacteristicWrite(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDescriptorWrite: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.onDescriptorWrite(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCharacteristicChanged: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.onCharacteristicChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes outside this interface, such as the framework's dump request, get
                    // Binder's default handling; an unknown code returns false.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side, used when the callback object lives in another process. Each method packs
         * its arguments behind the token and blocks in transact until the owner's onTransact has
         * run, because every call passes flags 0.
         */
        private static class Proxy implements cn.com.cylalix.bleservice.IBleCallback {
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
            public void setBleSwitch(int power) throws android.os.RemoteException {
                // Sent as code FIRST_CALL_TRANSACTION + 0, which is 1, with power as one int after
                // the token.
                transactInt(Stub.TRANSACTION_setBleSwitch, power);
            }

            @Override
            public void setBleState(int type) throws android.os.RemoteException {
                transactInt(Stub.TRANSACTION_setBleState, type);
            }

            @Override
            public void onServicesDiscovered() throws android.os.RemoteException {
                // Written out here rather than through a helper because there is no argument; the
                // Parcel holds only the token.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call. If the other process has died, transact
                    // throws a RemoteException here.
                    mRemote.transact(Stub.TRANSACTION_onServicesDiscovered, _data, _reply, 0);
                    // Consumes the no-exception header, or rethrows here an exception the stub
                    // wrote into the reply.
                    _reply.readException();
                } finally {
                    // Placed in finally so both Parcels go back to the pool even when transact or
                    // readException throws. A recycled Parcel must not be used again.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCharacteristicWrite(java.lang.String uuid) throws android.os.RemoteException {
                transactString(Stub.TRANSACTION_onCharacteristicWrite, uuid);
            }

            @Override
            public void onDescriptorWrite(java.lang.String uuid) throws android.os.RemoteException {
                transactString(Stub.TRANSACTION_onDescriptorWrite, uuid);
            }

            @Override
            public void onCharacteristicChanged(java.lang.String uuid) throws android.os.RemoteException {
                transactString(Stub.TRANSACTION_onCharacteristicChanged, uuid);
            }

            /**
             * Shared body of setBleSwitch and setBleState: the token, then one int, which is the
             * layout the matching onTransact case reads with readInt.
             */
            private void transactInt(int code, int value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(value);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Shared body of the three uuid callbacks: the token, then one string. A null value is
             * written as such and reaches the stub as null.
             */
            private void transactString(int code, java.lang.String value) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(value);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow the method order. The Proxy sends these
         * values and onTransact switches on them, so both sides must share this table; reordering
         * the entries changes which method a code runs.
         */
        static final int TRANSACTION_setBleSwitch = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setBleState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onServicesDiscovered = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onCharacteristicWrite = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onDescriptorWrite = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onCharacteristicChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    }

    public void setBleSwitch(int power) throws android.os.RemoteException;

    public void setBleState(int type) throws android.os.RemoteException;

    public void onServicesDiscovered() throws android.os.RemoteException;

    public void onCharacteristicWrite(java.lang.String uuid) throws android.os.RemoteException;

    public void onDescriptorWrite(java.lang.String uuid) throws android.os.RemoteException;

    public void onCharacteristicChanged(java.lang.String uuid) throws android.os.RemoteException;
}
