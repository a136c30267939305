/*
 * Binder IPC contract for two callbacks: a UI message carrying a ParamsToUi, and a sound sample
 * with a max, a min and an int buffer. A caller gets the interface from Stub.asInterface. In the
 * same process that is the Stub itself; otherwise it is a Proxy that writes the arguments into a
 * Parcel and calls transact. On the receiving side, Stub.onTransact reads the Parcel in exactly
 * the order the Proxy wrote it and invokes the abstract method the implementer supplies. Both ends
 * must agree on the descriptor string and the two transaction codes.
 */
package com.huawei.ziri.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.ziri.params.ParamsToUi;

public interface IUIInterfaceAdapterCallback extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IUIInterfaceAdapterCallback {
        /**
         * Interface token written first by every Proxy call and checked by enforceInterface in
         * onTransact. If it differs between the two sides, the receiving side rejects the call.
         */
        private static final String DESCRIPTOR = "com.huawei.ziri.service.IUIInterfaceAdapterCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it and callers in the same process skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IUIInterfaceAdapterCallback interface,
         * generating a proxy if needed.
         */
        public static IUIInterfaceAdapterCallback asInterface(IBinder obj) {
            // A null binder gives a null interface rather than a Proxy.
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached with the same
            // descriptor. In that case the object is returned directly and calls are plain method
            // calls.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IUIInterfaceAdapterCallback))) {
                return ((IUIInterfaceAdapterCallback) iin);
            }
            // Remote binder: it is wrapped so that each call is marshalled through transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            // Standard descriptor query: the reply carries the descriptor so the caller can check
            // which interface this binder implements.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onNotifyUIMessage: {
                data.enforceInterface(DESCRIPTOR);
                ParamsToUi paramsToUi;
                // The leading int is the null marker the Proxy writes: 0 means null was sent, and
                // any other value means a ParamsToUi follows and is read with its CREATOR.
                if ((0 != data.readInt())) {
                    paramsToUi = ParamsToUi.CREATOR.createFromParcel(data);
                } else {
                    paramsToUi = null;
                }
                this.onNotifyUIMessage(paramsToUi);
                // The reply holds only the no-exception header, which readException on the Proxy
                // side consumes.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onNotifySoundReceived: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                int _arg1;
                _arg1 = data.readInt();
                int[] _arg2;
                // createIntArray reads the length-prefixed array written by writeIntArray, so a
                // null buffer sent by the Proxy arrives as null.
                _arg2 = data.createIntArray();
                this.onNotifySoundReceived(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            }
            // Codes this stub does not handle fall through to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUIInterfaceAdapterCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onNotifyUIMessage(ParamsToUi paramsToUi) throws RemoteException {
                // Both parcels come from the pool and are returned in the finally block, even when
                // transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((paramsToUi != null)) {
                        _data.writeInt(1);
                        paramsToUi.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a synchronous call: transact blocks until the remote
                    // onTransact returns, and readException rethrows any exception the remote side
                    // wrote.
                    mRemote.transact(Stub.TRANSACTION_onNotifyUIMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onNotifySoundReceived(int maxValue, int minValue, int[] soundBuffer)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(maxValue);
                    _data.writeInt(minValue);
                    // The argument order here must match the read order in onTransact: max, then
                    // min, then the buffer.
                    _data.writeIntArray(soundBuffer);
                    mRemote.transact(Stub.TRANSACTION_onNotifySoundReceived, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION, and both ends use these
         * constants. Changing the numbers breaks calls with any peer that still uses the old ones.
         */
        static final int TRANSACTION_onNotifyUIMessage = IBinder.FIRST_CALL_TRANSACTION + 0;

        static final int TRANSACTION_onNotifySoundReceived = IBinder.FIRST_CALL_TRANSACTION + 1;
    }

    public void onNotifyUIMessage(ParamsToUi paramsToUi) throws RemoteException;

    public void onNotifySoundReceived(int maxValue, int minValue, int[] soundBuffer)
            throws RemoteException;
}
