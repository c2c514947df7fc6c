/*
 * Defines a Binder IPC contract with three boolean queries, one string query and one call that
 * maps a string to a string. Stub is the service side: it decodes each transaction code, checks
 * the interface token, calls the matching abstract method and writes the result into the reply.
 * Proxy is the client side: each method writes the token and any argument into a Parcel, sends the
 * matching code and reads back either an exception or the result. asInterface picks between the
 * two, and both sides must agree on the descriptor and the code numbering.
 */
package com.fenvabex.libiitestserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGameTestAidlInterface extends IInterface {

    boolean enableAdmobTestId() throws RemoteException;
    boolean enableAdIdsDialog() throws RemoteException;
    boolean enableHuaweiIapTest() throws RemoteException;
    String getHuaweiAmount() throws RemoteException;
    String getSign(String content) throws RemoteException;

    abstract class Stub extends Binder implements IGameTestAidlInterface {
        /**
         * Every proxy call writes this token, and enforceInterface on the stub side throws if the
         * token in the data differs.
         */
        private static final String DESCRIPTOR = "com.fenvabex.libiitestserver.IGameTestAidlInterface";

        // 各方法对应的事务 id
        static final int TRANSACTION_enableAdmobTestId = (IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * Codes are numbered in sequence from FIRST_CALL_TRANSACTION, and both sides must match;
         * inserting or reordering an entry changes which method a code reaches.
         */
        static final int TRANSACTION_enableAdIdsDialog = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_enableHuaweiIapTest = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getHuaweiAmount = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getSign = (IBinder.FIRST_CALL_TRANSACTION + 4);

        public Stub(){
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGameTestAidlInterface asInterface(IBinder obj){
            // A null binder yields a null interface.
            if ((obj==null)){
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the stub itself is returned and calls are plain Java calls;
            // across processes a Proxy marshals each call.
            if (((iin!=null)&&(iin instanceof IGameTestAidlInterface))){
                return ((IGameTestAidlInterface)iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder(){
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code)
            {
                // Descriptor queries are answered without checking a token.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_enableAdmobTestId:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.enableAdmobTestId();
                    // The no-exception marker must come before the result, because the proxy calls
                    // readException before reading the value.
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false; the proxy reads any
                    // nonzero value as true.
                    reply.writeInt(((result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_enableAdIdsDialog:{
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.enableAdIdsDialog();
                    reply.writeNoException();
                    reply.writeInt(((result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_enableHuaweiIapTest:{
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.enableHuaweiIapTest();
                    reply.writeNoException();
                    reply.writeInt(((result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_getHuaweiAmount:{
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getHuaweiAmount();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getSign:{
                    data.enforceInterface(DESCRIPTOR);
                    // The argument is read after the token, in the same order the proxy wrote it.
                    String input = data.readString();
                    String result = this.getSign(input);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
            }
            // Codes not listed here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGameTestAidlInterface {
            /**
             * The remote binder that every proxied call is sent through.
             */
            private IBinder mRemote;

            Proxy(IBinder remote){
                mRemote = remote;
            }

            @Override
            public IBinder asBinder(){
                return mRemote;
            }

            public String getInterfaceDescriptor(){
                return DESCRIPTOR;
            }

            @Override
            public boolean enableAdmobTestId() throws RemoteException {
                // Parcels come from a pool and are recycled in the finally block even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_enableAdmobTestId, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply before any result is
                    // read.
                    reply.readException();
                    result = (0!=reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean enableAdIdsDialog() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_enableAdIdsDialog, data, reply, 0);
                    reply.readException();
                    result = (0!=reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean enableHuaweiIapTest() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_enableHuaweiIapTest, data, reply, 0);
                    reply.readException();
                    result = (0!=reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getHuaweiAmount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getHuaweiAmount, data, reply, 0);
                    reply.readException();
                    // A null string returned by the service arrives here as null.
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getSign(String content) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    // content follows the token, matching the order in which the stub reads; null
                    // content arrives as null.
                    data.writeString(content);
                    mRemote.transact(Stub.TRANSACTION_getSign, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
